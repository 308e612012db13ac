/*
 * One link of the group refresh chain: the activity keeps a single instance as refreshTask and
 * refreshGroup reposts that same object, so removeCallbacks(refreshTask) cancels the chain.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Keeps the activity reachable while queued; each run calls IpsMapActivity.refreshGroup on it.
 */
final class GroupRefreshTask implements Runnable {
    private final IpsMapActivity activity;

    private GroupRefreshTask(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(IpsMapActivity activity) {
        return new GroupRefreshTask(activity);
    }

    @Override
    public void run() {
        IpsMapActivity.refreshGroup(activity);
    }
}
