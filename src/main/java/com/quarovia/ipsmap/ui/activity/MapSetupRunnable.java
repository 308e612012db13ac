/*
 * Posted by MapLoadProgressListener.onProgress after it has dismissed the loading dialog, so
 * running it performs only initMap and onMapReady on the UI thread.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Holds only its owner; each run forwards to setUpLoadedMap with that same owner.
 */
final class MapSetupRunnable implements Runnable {

    private final MapLoadProgressListener owner;

    private MapSetupRunnable(MapLoadProgressListener owner) {
        this.owner = owner;
    }

    public static Runnable create(MapLoadProgressListener owner) {
        return new MapSetupRunnable(owner);
    }

    @Override
    public void run() {
        MapLoadProgressListener.setUpLoadedMap(owner);
    }
}
