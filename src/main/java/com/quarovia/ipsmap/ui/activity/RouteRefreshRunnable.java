/*
 * Packages the activity's route-refresh step as a Runnable so it can be posted or delayed; the
 * private constructor leaves create() as the only way to bind an owner.
 */
package com.quarovia.ipsmap.ui.activity;

final class RouteRefreshRunnable implements Runnable {

    private final IpsMapActivity owner;

    private RouteRefreshRunnable(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity owner) {
        return new RouteRefreshRunnable(owner);
    }

    /**
     * Each run calls routeRefreshDue on the owner fixed at creation; no other state is kept.
     */
    @Override
    public void run() {
        IpsMapActivity.routeRefreshDue(owner);
    }
}
