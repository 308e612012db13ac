/*
 * Wraps a RouteGuidanceListener so its static zoomOutOffRegion can be queued or run later as a
 * plain Runnable. Instances come only from create.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Forwards each run to zoomOutOffRegion for the owner given to create(); holds no other state.
 */
final class ZoomOutRunnable implements Runnable {

    private final RouteGuidanceListener owner;

    private ZoomOutRunnable(RouteGuidanceListener owner) {
        this.owner = owner;
    }

    public static Runnable create(RouteGuidanceListener owner) {
        return new ZoomOutRunnable(owner);
    }

    @Override
    public void run() {
        RouteGuidanceListener.zoomOutOffRegion(owner);
    }
}
