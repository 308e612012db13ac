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
     * Each run calls startLoadingMap on the owner; the runnable holds no other state.
     */
    @Override
    public void run() {
        IpsMapActivity.startLoadingMap(owner);
    }
}
