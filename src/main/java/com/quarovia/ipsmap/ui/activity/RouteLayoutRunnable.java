/*
 * Lets a Handler delay route layout: onRoutingStart posts one of these 100 ms ahead, and when it
 * runs it calls the static layOutRoute for its listener.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Runs layOutRoute on its RouteGuidanceListener owner; the owner is final and never changes after
 * create().
 */
final class RouteLayoutRunnable implements Runnable {

    private final RouteGuidanceListener owner;

    private RouteLayoutRunnable(RouteGuidanceListener owner) {
        this.owner = owner;
    }

    public static Runnable create(RouteGuidanceListener owner) {
        return new RouteLayoutRunnable(owner);
    }

    @Override
    public void run() {
        RouteGuidanceListener.layOutRoute(owner);
    }
}
