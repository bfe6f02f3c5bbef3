/*
 * Provides a shared ThreadPoolExecutor built once when the class loads. execute hands a task to
 * Utils.rL rather than to the executor directly.
 */
package app.util;

import com.netease.nis.sdkwrapper.Utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    /**
     * These are read only in the static block below, so changing them later does not resize the
     * existing executor.
     */
    public static int CORE_POOL_SIZE = 2;
    public static int MAX_POOL_SIZE = 5;
    public static int KEEP_ALIVE_MS = 5000;
    public static BlockingQueue workQueue = new ArrayBlockingQueue(3);
    public static ThreadFactory threadFactory = new ThreadFactory() {
        // Starts at zero, so the first thread is named "myThreadPool thread:0". getAndIncrement
        // keeps names unique across threads.
        public final AtomicInteger threadNumber = new AtomicInteger();
        
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "myThreadPool thread:" + this.threadNumber.getAndIncrement());
        }
    };//创建线程的工厂，可以给每个线程取名字
    public static ThreadPoolExecutor executor;
    
    public TaskExecutor() {
    }
    
    public static void execute(Runnable task) {
        Utils.rL(new Object[]{null, task, 137, 1606976968609L});
    }
    
    static {
        // Runs after the field initializers above, so workQueue and threadFactory are already set.
        // With nothing finishing, tasks 1–2 start core threads, 3–5 queue, and 6–8 add threads up
        // to 5. Task 9 is refused by the default handler with RejectedExecutionException. Extra
        // threads idle for 5000 ms exit.
        executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, (long)KEEP_ALIVE_MS, TimeUnit.MILLISECONDS, workQueue, threadFactory);
    }
}
