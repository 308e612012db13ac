/*
 * Wraps a positioning restart as a Runnable so it can be queued or delayed; create() fixes the
 * target activity, and every run delegates to the static restartPositioning.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Keeps the activity reachable while queued; each run calls IpsMapActivity.restartPositioning on it.
 */
final class PositioningRestartTask implements Runnable {
    private final IpsMapActivity activity;

    private PositioningRestartTask(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new PositioningRestartTask(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.restartPositioning(activity);
    }
}
