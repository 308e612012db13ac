/*
 * Runnable posted by MapLoadProgressListener.onLoaded through runOnUiThread, so dialog dismissal
 * and map setup in finishLoading happen on the UI thread.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Each run forwards to finishLoading on the owner fixed at construction and carries no other state.
 */
final class MapLoadedRunnable implements Runnable {

    private final MapLoadProgressListener owner;

    private MapLoadedRunnable(MapLoadProgressListener owner) {
        this.owner = owner;
    }

    public static Runnable create(MapLoadProgressListener owner) {
        return new MapLoadedRunnable(owner);
    }

    @Override
    public void run() {
        MapLoadProgressListener.finishLoading(owner);
    }
}
