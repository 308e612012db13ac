/*
 * Runs a daemon worker thread that waits on this object's monitor until hasPendingWork is true,
 * calls onTick, and repeats until finish or an interrupt stops it, then calls onStop on that
 * thread. Code that adds work must call notify on this object, because a waiting loop only
 * rechecks hasPendingWork after a wake-up.
 */
package com.fenrovia.engine;

/**
 * A worker thread that waits until it is notified and has pending work, then runs one tick.
 */
public abstract class BackgroundTask implements Runnable {
    public enum Priority {
        /**
         * One step under Thread.NORM_PRIORITY, or equal to it.
         */
        BELOW_NORMAL(Thread.NORM_PRIORITY - 1), NORMAL(Thread.NORM_PRIORITY);

        final int value;

        Priority(int value) {
            this.value = value;
        }
    }

    private volatile boolean stopped = false;
    private Thread thread;

    /**
     * Does nothing while a thread is set; finish clears it, so start then creates a new thread.
     */
    public synchronized void start() {
        if (thread != null)
            return;
        stopped = false;
        thread = new Thread(this, getThreadName());
        thread.setPriority(getThreadPriority().value);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public final void run() {
        while (!stopped) {
            synchronized (this) {
                // The condition is rechecked after every wake-up, so a spurious or early notify
                // just waits again; an interrupt ends the task.
                while (!stopped && !hasPendingWork()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        stopped = true;
                    }
                }
            }
            if (stopped)
                break;
            onTick();
        }
        // Runs on the worker thread, once, after the loop ends for any reason.
        onStop();
    }

    public void finish() {
        // The flag is set before notify runs under the monitor, so a waiting loop wakes and sees
        // it; a tick already in progress finishes first.
        stopped = true;
        synchronized (this) {
            notify();
        }
        thread = null;
    }

    protected void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }

    protected abstract void onTick();

    protected abstract void onStop();

    protected abstract String getThreadName();

    protected abstract Priority getThreadPriority();

    protected abstract boolean hasPendingWork();
}
