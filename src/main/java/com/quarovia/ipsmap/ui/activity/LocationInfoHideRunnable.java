/*
 * Runnable bound to one map activity. Its only job is to call IpsMapActivity.hideLocationInfo when
 * a handler or the UI thread runs it.
 */
package com.quarovia.ipsmap.ui.activity;

final class LocationInfoHideRunnable implements Runnable {

    private final IpsMapActivity owner;

    private LocationInfoHideRunnable(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity owner) {
        return new LocationInfoHideRunnable(owner);
    }

    /**
     * Each run triggers hideLocationInfo on the owner; nothing else is captured.
     */
    @Override
    public void run() {
        IpsMapActivity.hideLocationInfo(owner);
    }
}
