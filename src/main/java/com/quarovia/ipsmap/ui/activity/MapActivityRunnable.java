package com.quarovia.ipsmap.ui.activity;

/**
 * Calls IpsMapActivity.Worker.access$2500, not an accessor on IpsMapActivity itself, passing the
 * owner fixed at creation.
 */
final class MapActivityRunnable implements Runnable {

    private final IpsMapActivity owner;

    private MapActivityRunnable(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static Runnable create(IpsMapActivity owner) {
        return new MapActivityRunnable(owner);
    }

    @Override
    public void run() {
        IpsMapActivity.Worker.access$2500(owner);
    }
}
