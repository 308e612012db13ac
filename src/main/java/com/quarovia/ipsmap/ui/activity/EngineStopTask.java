/*
 * Lets the engine stop be queued on a Handler; onDestroy posts it after clearing all other pending
 * callbacks, and stopEngine does nothing when the engine is not running.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Keeps the activity reachable while queued; each run calls IpsMapActivity.stopEngine on it.
 */
final class EngineStopTask implements Runnable {
    private final IpsMapActivity activity;

    private EngineStopTask(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new EngineStopTask(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.stopEngine(activity);
    }
}
