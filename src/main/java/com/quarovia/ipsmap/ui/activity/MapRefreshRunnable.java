package com.quarovia.ipsmap.ui.activity;

final class MapRefreshRunnable implements Runnable {

    private final IpsMapActivity owner;

    private MapRefreshRunnable(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity owner) {
        return new MapRefreshRunnable(owner);
    }

    /**
     * Each run calls access$17100 on the owner fixed at creation; no other state is kept.
     */
    @Override
    public void run() {
        IpsMapActivity.access$17100(owner);
    }
}
