/*
 * A Runnable that another thread can stop before it runs. Cancelling after run has passed its
 * check has no effect.
 */
package com.talrator.mysdk.core.util;

/**
 * Runs its runnable unless it was cancelled first.
 */
public class CancelableRunnable implements Runnable {
    private final Runnable runnable;
    /**
     * Volatile, so a cancel from another thread is seen by run.
     */
    private volatile boolean cancelled = false;

    public CancelableRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        if (!cancelled) {
            runnable.run();
        }
    }
}
