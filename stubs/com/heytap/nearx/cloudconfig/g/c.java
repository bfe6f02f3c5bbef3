/* Stand-in for the maker's cloud-config SDK (its server is not reached here): the config modules come from the app's cloud_config.json asset. */
package com.heytap.nearx.cloudconfig.g;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A config value to observe: read on the given scheduler, handed to the consumer. */
public class c<T> {
    private final Callable<T> source;
    private final Executor executor;

    public c(Callable<T> source) {
        this(source, Runnable::run);
    }

    private c(Callable<T> source, Executor executor) {
        this.source = source;
        this.executor = executor;
    }

    public c<T> a(g scheduler) {
        return new c<>(source, scheduler.executor);
    }

    public void b(Function1<T, Unit> consumer) {
        executor.execute(() -> {
            try {
                consumer.invoke(source.call());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
