package com.quarovia.ipsmap.ui.activity;

final class MapLoadRunnable implements Runnable {

    private final IpsMapActivity owner;

    private MapLoadRunnable(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity owner) {
        return new MapLoadRunnable(owner);
    }

    /**
     * Each run calls access$19900 on the owner; the runnable holds no other state.
     */
    @Override
    public void run() {
        IpsMapActivity.access$19900(owner);
    }
}
