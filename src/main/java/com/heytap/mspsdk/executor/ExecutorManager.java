/*
 * Supplies one shared thread pool that runs posted tasks on non-daemon threads, all named
 * MSP-ThreadPool.
 */
package com.heytap.mspsdk.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理类
 */
public class ExecutorManager implements TaskExecutor {
    public static TaskExecutor sInstance;

    /**
     * Two threads per available processor, e.g. 8 on a 4-core device. Because workQueue is an
     * unbounded LinkedBlockingQueue, the pool does not grow past this size and extra tasks wait in
     * the queue.
     */
    public static final int CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2;

    public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

    public Executor executor = new ThreadPoolExecutor(
            CORE_POOL_SIZE,
            Integer.MAX_VALUE,
            60L,
            KEEP_ALIVE_UNIT,
            workQueue,
            createThreadFactory("MSP-ThreadPool", false));

    public static TaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new ExecutorManager();
        }
        return sInstance;
    }

    @Override
    public void execute(Runnable command) {
        // If executor has been set to null, the command is dropped without running and without an
        // error.
        if (null != executor) {
            executor.execute(command);
        }
    }

    public final ThreadFactory createThreadFactory(final String name, final boolean isDaemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread result = new Thread(r, name);
                result.setDaemon(isDaemon);
                return result;
            }
        };
    }
}
