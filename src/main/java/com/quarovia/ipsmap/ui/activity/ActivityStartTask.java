package com.quarovia.ipsmap.ui.activity;

/**
 * Keeps the activity reachable while queued; each run calls IpsMapActivity.access$19100 on it.
 */
final class ActivityStartTask implements Runnable {
    private final IpsMapActivity activity;

    private ActivityStartTask(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new ActivityStartTask(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.access$19100(activity);
    }
}
