/*
 * Decides whether a map tap belongs to a guidance marker before the map view handles it.
 * onMapClick converts the tap to center-relative coordinates, then tests the look-over marker,
 * then each start marker paired by index with firstRouteStates, then each end marker paired with
 * lastRouteStates. A hit on a leg marker selects and shows that state's floor and posts a task for
 * 500 ms later; frameRoute holds the framing steps. Marker lists and route states are activity
 * fields, read fresh on every tap.
 */
package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import com.quarovia.ipsmap.service.RouteState;
import com.quarovia.location.ipsmap.utils.ScreenUtils;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.fenrovia.engine.SAILSMapView;

/**
 * Map tap handler. It returns true, consuming the tap, when the look-over marker or a start or end
 * marker of a route leg is hit. Otherwise it returns false so the map handles the tap.
 */
class RouteMarkerTapListener implements SAILSMapView.MapClickListener {
    /**
     * Package-visible; the static framing methods reach the activity through it.
     */
    final IpsMapActivity activity;

    RouteMarkerTapListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    // Frames the route below the panel once the floor switch has had its 500 ms.
    static void frameRoute(RouteMarkerTapListener listener) {
                        // Besides the MODE_NONE and fit steps of route layout, this also restores
                        // the rotation angle from the map data.
                        listener.activity.mapView.setMode(SAILSMapView.MODE_NONE);
                        int offset = ScreenUtils.getScreenHeight(listener.activity.context)
                                - ScreenUtils.dpToPx(listener.activity.context, 240.0F);
                        listener.activity.mapView.fitPointsInView(listener.activity.routingManager.getRouteGeoPoints(), offset);
                        listener.activity.mapView.setRotationAngle((float) listener.activity.ipsMapData.getRotationAngle());
    }

    /**
     * Framing from an end marker is identical to frameRoute, so a change to frameRoute affects
     * both.
     */
    static void frameRouteFromEndMarker(RouteMarkerTapListener listener) {
        frameRoute(listener);
    }

    @Override
    public boolean onMapClick(int x, int y) {
        // tap position relative to the center of the map view
        int tapped_x = x - activity.mapView.getWidth() / 2;
        // Example: on a 1080x1920 view a tap at (540, 960) gives (0, 0).
        int tapped_y = y - activity.mapView.getHeight() / 2;
        activity.mapView.getCurrentBrowseFloorName();
        // The look-over marker is tested first and takes priority over route markers.
        if (activity.lookOverMarker != null && activity.lookOverMarker.contains(tapped_x, tapped_y)) {
            activity.toggleLockMode();
            return true;
        }
        // Lists are searched only when both exist and have equal size, because index i pairs a
        // route state with its marker.
        if (activity.firstRouteStates == null || activity.firstMarkers == null || activity.firstRouteStates.size() != activity.firstMarkers.size()) {
        } else {
            // The equal-size check above keeps get(i) within firstMarkers.
            for (int i = 0; i < activity.firstRouteStates.size(); i++) {
                RouteState state = activity.firstRouteStates.get(i);
                // A state without a start floor is skipped even if its marker was hit.
                if (state != null && state.getFloorId() != null && activity.firstMarkers.get(i).contains(tapped_x, tapped_y)) {
                    LogUtils.warn("ddd", "marker First");
                    // findFloorIndex turns the floor id into the picker position, so the picker
                    // and the shown floor agree.
                    activity.floorPicker.setSelectedItemPosition(activity.findFloorIndex(state.getFloorId()));
                    activity.mapView.showFloor(state.getFloorId());
                    // The floor switch gets 500 ms before mode, position and rotation are set. The
                    // offset is screen height minus 240 dp, e.g. 1920 - 720 = 1200 px at 3x
                    // density.
                    Handler handler = new Handler();
                    // Only the first hit is acted on: returning here skips later start states and
                    // all end markers.
                    handler.postDelayed(StartMarkerFrameRunnable.create(this), 500);
                    return true;
                }
            }
        }

        // End markers follow the same rules, using the target floor.
        if (activity.lastRouteStates == null || activity.lastMarkers == null || activity.lastRouteStates.size() != activity.lastMarkers.size()) {
        } else {
            // End markers are searched only when no start marker was hit.
            for (int i = 0; i < activity.lastRouteStates.size(); i++) {
                RouteState state = activity.lastRouteStates.get(i);
                if (state != null && state.getFloorId() != null && activity.lastMarkers.get(i).contains(tapped_x, tapped_y)) {
                    LogUtils.warn("ddd", "marker last");
                    activity.floorPicker.setSelectedItemPosition(activity.findFloorIndex(state.getFloorId()));
                    activity.mapView.showFloor(state.getFloorId());
                    Handler handler = new Handler();
                    handler.postDelayed(EndMarkerFrameRunnable.create(this), 500);
                    return true;
                }
            }
        }
        // Returning false lets the map handle the tap, for example a tap away from every marker or
        // one on a marker whose state has no floor id.
        return false;
    }
}
