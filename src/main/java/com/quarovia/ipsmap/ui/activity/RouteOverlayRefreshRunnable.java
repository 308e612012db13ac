/*
 * Posted 500 ms after routing starts by RouteGuidanceListener, it reads uiState through that
 * listener's activity field at run time, not at posting time.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Delayed task that refreshes floor overlays only if uiState is not 0 when it runs.
 */
class RouteOverlayRefreshRunnable implements Runnable {
    final RouteGuidanceListener parent;

    RouteOverlayRefreshRunnable(RouteGuidanceListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.activity.uiState != 0) {
            parent.activity.refreshFloorOverlays();
        }
    }
}
