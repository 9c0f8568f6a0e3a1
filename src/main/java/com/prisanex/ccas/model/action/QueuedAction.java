package com.prisanex.ccas.model.action;

import com.prisanex.ccas.util.ThreadPool;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background job that may be asked for often (also from the UI thread): asking while a run is
 * already queued adds nothing, and runs never overlap.
 */
abstract class QueuedAction {

    /**
     * True while a run is queued but not started; a request after the start queues the next run.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    protected void request() {
        if (pending.compareAndSet(false, true)) {
            ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    // Cleared before execute starts, so a request made during the run queues one
                    // more run and no change is missed.
                    pending.set(false);
                    // The lock keeps a queued run from overlapping a running one on another pool
                    // thread.
                    synchronized (QueuedAction.this) {
                        execute();
                    }
                }
            });
        }
    }

    /**
     * Runs on a pool thread while holding the instance lock.
     */
    protected abstract void execute();
}
