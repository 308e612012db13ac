package com.quarovia.ipsmap.ui.activity;

/**
 * Keeps the activity reachable while queued; each run calls IpsMapActivity.access$22700 on it.
 */
final class ActivityRefreshTask implements Runnable {
    private final IpsMapActivity activity;

    private ActivityRefreshTask(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new ActivityRefreshTask(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.access$22700(activity);
    }
}
