/*
 * Keeps the activity in step with the floor the map view shows: each loaded floor moves the floor
 * picker, becomes currentFloorId, and decides whether the user's marker shows, then the car marker
 * is refreshed or a route redraw is scheduled, depending on uiState.
 */
package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import com.quarovia.location.ipsmap.utils.LogUtils;
import com.fenrovia.engine.SAILSMapView;

/**
 * Floor-change listener. Only the callback after the change acts; the other only logs.
 */
class FloorChangeListener implements SAILSMapView.FloorChangedListener {
    final IpsMapActivity activity;

    FloorChangeListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    static void redrawRoute(FloorChangeListener listener) {
        listener.activity.refreshRoute();
    }

    @Override
    public void onFloorChanged(String floorId) {
        LogUtils.warn("change", "s =" + floorId);
    }

    @Override
    public void onFloorLoaded(String floorId) {
        activity.floorPicker.setSelectedItemPosition(activity.findFloorIndex(floorId));
        LogUtils.warn("change", "sails.onFloorChangedAfter");
        activity.currentFloorId = floorId;
        activity.updateEyeLocation();
        // The car marker is refreshed in states 0 and 1. In states 3 to 5 the route is redrawn 500
        // ms later, but only if both regions are set.
        if (activity.uiState == 0 || activity.uiState == 1) {
            activity.refreshCarMarker();
        }
        if ((activity.uiState == 3 || activity.uiState == 4 || activity.uiState == 5) &&
                activity.startRegion != null && activity.targetRegion != null) {
            // new Handler() binds to the looper of the calling thread, so onFloorLoaded must
            // arrive on a looper thread; every qualifying load queues its own redraw.
            new Handler().postDelayed(RouteRedrawRunnable.create(this), 500);
        }
    }
}
