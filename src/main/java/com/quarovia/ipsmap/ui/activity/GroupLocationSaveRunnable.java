/*
 * Queued by refreshGroup on each cycle to update the user's own share row:
 * saveGroupLocation(false) keeps the quit flag false and writes the position only when the engine
 * has a fix.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Calls IpsMapActivity.LocationSharing.saveOwnLocation, not a method on IpsMapActivity itself,
 * passing the owner fixed at creation.
 */
final class GroupLocationSaveRunnable implements Runnable {

    private final IpsMapActivity owner;

    private GroupLocationSaveRunnable(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity owner) {
        return new GroupLocationSaveRunnable(owner);
    }

    @Override
    public void run() {
        IpsMapActivity.LocationSharing.saveOwnLocation(owner);
    }
}
