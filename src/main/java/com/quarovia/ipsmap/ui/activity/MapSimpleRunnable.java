package com.quarovia.ipsmap.ui.activity;

final class MapSimpleRunnable implements Runnable {

    private final IpsMapActivity owner;

    private MapSimpleRunnable(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity owner) {
        return new MapSimpleRunnable(owner);
    }

    /**
     * Each run triggers access$9400 on the owner; nothing else is captured.
     */
    @Override
    public void run() {
        IpsMapActivity.access$9400(owner);
    }
}
