/*
 * Runs a Runnable; the choice of thread is left to the implementation.
 */
package com.heytap.mspsdk.executor;

public interface TaskExecutor {
    void execute(Runnable command);
}
