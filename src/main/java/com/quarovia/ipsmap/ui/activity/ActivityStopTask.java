package com.quarovia.ipsmap.ui.activity;

/**
 * Keeps the activity reachable while queued; each run calls IpsMapActivity.access$21500 on it.
 */
final class ActivityStopTask implements Runnable {
    private final IpsMapActivity activity;

    private ActivityStopTask(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new ActivityStopTask(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.access$21500(activity);
    }
}
