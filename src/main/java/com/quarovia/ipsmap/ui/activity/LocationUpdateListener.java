/*
 * Reacts to each location update from the map engine for IpsMapActivity, reading and writing its
 * fields directly (floorSyncPending, stepCounter, uiState, navigationType, shareInfoPanel,
 * trackingEnabled). When the user is located, it shows zone-change hints, runs a car check every
 * 29th update, keeps a center-locked map on the engine's floor, reports in-map changes and runs a
 * one-time setup while floorSyncPending is set. When not located and a sync is pending, it shows
 * the signal view and posts a 10 s LocateTimeoutRunnable. Small listener classes created here call
 * back in through the static forwarders.
 */
package com.quarovia.ipsmap.ui.activity;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;

import com.quarovia.ipsmap.IpsMap;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.BottomSheetPanel;
import com.quarovia.ipsmap.ui.widget.ConfirmCenterDialog;
import com.quarovia.ipsmap.ui.widget.SharePopup;
import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.location.ipsmap.utils.AnalyticsTracker;
import com.quarovia.location.ipsmap.utils.AppUtils;
import com.quarovia.location.ipsmap.utils.DistanceUtils;
import com.quarovia.location.ipsmap.utils.ToastUtils;
import com.fenrovia.engine.SAILSMapView;

/**
 * Location-update listener. It keeps the last non-null zone so the arrival hint shows only when
 * the zone changes. It runs the one-off setup on the first located update after floorSyncPending
 * is set.
 */
class LocationUpdateListener implements com.fenrovia.engine.MapController.RoutingListener {
    final IpsMapActivity activity;
    /**
     * Compared by its name field only, so a new Region object with the same name as the last one
     * does not count as a zone change.
     */
    com.fenrovia.engine.Region lastLocation;

    LocationUpdateListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs 10 s after the signal view was shown, and does nothing if a fix arrived in between.
     * Clearing the flag makes later located updates skip the first-fix setup.
     */
    static void locateTimeout(LocationUpdateListener listener) {
        listener.onLocateTimeout();
    }

    /**
     * These package-level static entry points let the factory-built listeners reach the private
     * handlers: LocateTimeoutRunnable, MyLocationSheetStateListener and the click listeners
     * created in this class.
     */
    static void sheetStateChanged(LocationUpdateListener listener, int state) {
        listener.onSheetStateChanged(state);
    }

    static void routeFromHereClick(LocationUpdateListener listener, View view) {
        listener.onRouteClick(view);
    }

    static void shareMyLocationClick(LocationUpdateListener listener, View view) {
        listener.onShareLocationClick(view);
    }

    static void shareClosed(LocationUpdateListener listener, View view) {
        listener.onSharePanelClosed(view);
    }

    private void onLocateTimeout() {
        if (activity.isLocatedInMap()) {
            return;
        }
        // Hiding the layout and clearing the flag together means the waiting branch in
        // onLocationChanged posts no new timeout until floorSyncPending is set again.
        activity.signalStrengthLayout.setVisibility(View.GONE);
        activity.floorSyncPending = false;
        activity.showTip(activity.notLocatedTip);
    }

    /**
     * States 3 and 4 both restore the bottom views. Every other state is ignored.
     */
    private void onSheetStateChanged(int state) {
        switch (state) {
            case 3:
            case 4:
                activity.resetBottomViews();
                break;
            default:
                break;
        }
    }

    /**
     * Route and share both stop with a toast when the user is outside this building, before any
     * panel is touched.
     */
    private void onRouteClick(View view) {
        if (!activity.isLocatedInMap()) {
            ToastUtils.show(R.string.ipsmap_not_in_this_building);
            return;
        }
        activity.shareInfoPanel.hide();
        activity.resetBottomViews();
        activity.routeFromMyLocation();
    }

    private void onShareLocationClick(View view) {
        if (!activity.isLocatedInMap()) {
            ToastUtils.show(R.string.ipsmap_not_in_this_building);
            return;
        }
        // Analytics are recorded only after the located check passes, so clicks from outside the
        // building are not tracked.
        AnalyticsTracker.trackShareLocation();
        activity.shareInfoPanel.hide();
        activity.resetBottomViews();
        String title = activity.getString(R.string.ipsmap_firend_lcoation);
        // The share text is the map name followed by the location name in parentheses, e.g.
        // "Mall(Gate A)".
        String content = activity.ipsMapData.getName() + "("
                + DistanceUtils.getLocationName(activity.sailsEngine, activity.sailsEngine.getCurrentFloorId()) + ")";
        // The query parameters carry the map object id, the title string, the current floor id,
        // latitude, longitude, app name, package name and scheme.
        String shareUrl = "https://links.example/share?map_id=" + activity.ipsMapData.getObjectId() + "&loc_name=" + title
                + "&loc_floor=" + activity.sailsEngine.getCurrentFloorId() + "&lat=" + activity.sailsEngine.getLatitude() + "&lng="
                + activity.sailsEngine.getLongitude() + "&app_name=" + AppUtils.getAppName(activity.context) + "&pkg_name="
                + activity.getPackageName() + "&scheme=" + IpsMapSdk.Config.getScheme();
        // Closing the share panel goes through onSharePanelClosed, which returns the UI to state
        // 0.
        activity.sharePanel = new SharePopup(activity.context, title, content, shareUrl, null, "myLocation",
                ShareCloseClickListener.create(this));
        // The toolbar animation below starts from the current translationY rather than 0, so an
        // already offset toolbar does not jump. With a 400 px popup it ends at -400.
        activity.sharePanel.show(activity.rootView);
        // slide the bottom toolbar up by the height of the share panel
        ObjectAnimator.ofFloat(activity.bottomToolbar, "translationY",
                new float[]{activity.bottomToolbar.getTranslationY(), -activity.sharePanel.getPopupHeight()})
                .setDuration(300L).start();
    }

    /**
     * Resets to state 0 before restoring the default layout, so the restored views match the idle
     * state.
     */
    private void onSharePanelClosed(View view) {
        activity.uiState = 0;
        activity.restoreDefaultState();
    }

    /**
     * Called on every location update. All work that needs a fix is guarded by isLocatedInMap().
     * The final else branch only covers waiting for a first fix.
     */
    @Override
    public void onLocationChanged() {
        if (activity.isLocatedInMap()) {
            com.fenrovia.engine.Region zone = activity.sailsEngine.getCurrentRegion();
            // The hint fires for a pending floor sync, for a zone id that differs from the last
            // one, or for the first zone seen. A null zone never fires it and never replaces
            // lastLocation.
            if (activity.floorSyncPending && zone != null ||
                    lastLocation != null && zone != null && !lastLocation.name.equals(zone.name) ||
                    lastLocation == null && zone != null) {
                // Example: with lastLocation named A, a zone named B shows the hint and becomes
                // lastLocation. A later zone named A shows it again, while a repeat of B does not
                // unless floorSyncPending is set.
                activity.showArrivalHint();
            }
            if (zone != null) {
                lastLocation = zone;
            }
            // The counter is incremented before the comparison, so starting from 0 the 29th
            // located update runs the car check and sets the counter back to 0 for the next cycle.
            activity.stepCounter++;
            // the parking state is checked once every 29 location updates
            if (activity.stepCounter == 29) {
                // Resetting to 0 makes the check repeat every 29 located updates. The counter
                // never grows while the user is not located.
                activity.stepCounter = 0;
                // The car checks run only with car data present, in state 0 and outside a group
                // session. Without a parked car, the park button appears only when the engine
                // returns a result for the current position. With one, the find-car and re-punch
                // buttons show and the marker is refreshed.
                if (activity.carRecord.getProject() != null && !activity.carRecord.isHasStop() && activity.uiState == 0 && !activity.isGroupSession) {
                    // Longitude is passed before latitude here. Any non-null result shows the park
                    // button, and a null result leaves the buttons unchanged.
                    if (activity.sailsEngine.getRegionsAt(activity.sailsEngine.getLongitude(), activity.sailsEngine.getLatitude(),
                            activity.sailsEngine.getCurrentFloorId()) != null) {
                        activity.findCarButton.setImageResource(R.drawable.ipsmap_stop_car);
                        activity.repunchClockButton.setVisibility(View.GONE);
                        activity.findCarButton.setVisibility(View.VISIBLE);
                    }
                } else if (activity.carRecord.getProject() != null && activity.carRecord.isHasStop() && activity.uiState == 0 && !activity.isGroupSession) {
                    activity.findCarButton.setImageResource(R.drawable.ipsmap_iv_findcar);
                    activity.repunchClockButton.setVisibility(View.VISIBLE);
                    activity.findCarButton.setVisibility(View.VISIBLE);
                    // While parked, the marker is refreshed on every 29th located update, not just
                    // once.
                    activity.refreshCarMarker();
                }
            }
        }
        // The map goes back to its default floor and default zoom only when center lock is on, the
        // user is located and the engine's floor id differs from the browsed floor. Without center
        // lock, browsing another floor is left alone.
        if (activity.mapView.isCenterLocked() && activity.isLocatedInMap() &&
                !activity.sailsEngine.getCurrentFloorId().equals(activity.mapView.getCurrentBrowseFloorName())) {
            activity.mapView.showDefaultFloor();
            // getDefaultZoom is turned into text and parsed back, so a value whose text is not a
            // number throws NumberFormatException here.
            activity.mapView.getMapViewPosition().setZoomLevel(Float.parseFloat(activity.ipsMapData.getDefaultZoom() + ""));
        }
        if (activity.isLocatedInMap()) {
            // GeoPoint is built latitude first, while getRegionsAt above receives longitude first.
            boolean inMap = activity.mapView.isInsideMap(new com.fenrovia.engine.core.model.GeoPoint(activity.sailsEngine.getLatitude(),
                    activity.sailsEngine.getLongitude()));
            // Analytics fire only when the in-map state flips, not on every update.
            if (inMap != activity.trackingEnabled) {
                activity.trackingEnabled = inMap;
                AnalyticsTracker.trackInThisMap(activity.trackingEnabled);
            }

            // The fix timer is ended once, on the first located update.
            if (!activity.locationFixStarted) {
                AnalyticsTracker.endLocationFixTimer();
                activity.locationFixStarted = true;
            }

            // One-off setup for a pending floor sync. The flag is cleared at the end, so this
            // block runs once per request.
            if (activity.floorSyncPending) {
                if (!activity.mapView.isCenterLocked()) {
                    // Both mode flags are OR-ed into one value. The mode is set only when center
                    // lock is off, so an existing locked mode is left untouched.
                    activity.mapView.setMode(SAILSMapView.MODE_CENTER_LOCK | SAILSMapView.MODE_ROTATE);
                }
                // Unlike the floor check above, this zoom reset runs on every pending sync,
                // whatever floor is being browsed.
                activity.mapView.getMapViewPosition().setZoomLevel(Float.parseFloat(activity.ipsMapData.getDefaultZoom() + ""));
                // The floor picker is synced only when there is more than one floor.
                if (activity.floorNames.size() > 1) {
                    activity.floorPicker.setSelectedItemPosition(activity.findFloorIndex(activity.sailsEngine.getCurrentFloorId()));
                }
                String shareTitle = activity.getString(R.string.ipsmap_you_location);
                if (activity.currentBuildingName != null) {
                    // The building name is appended with no separator.
                    shareTitle = shareTitle + activity.currentBuildingName;
                }
                // This call also fires for a null zone, which the earlier check skips, so a
                // pending sync can show the hint twice in one update.
                activity.showArrivalHint();
                // Without a share callback, the bottom sheet is neither built nor shown, and
                // showLocationInfo is not called.
                if (IpsMap.getShareCallback() != null) {
                    String shareContent = shareTitle + DistanceUtils.getLocationName(activity.sailsEngine, activity.sailsEngine.getCurrentFloorId());

                    // The bottom sheet is built once and only when navigationType is non-zero.
                    // Later fixes reuse it.
                    if (activity.shareInfoPanel == null && activity.navigationType != 0) {
                        activity.shareInfoPanel = new BottomSheetPanel(activity.context, activity.findViewById(R.id.ll_my_loc),
                                shareContent, RouteFromHereClickListener.create(this), ShareMyLocationClickListener.create(this));
                        activity.shareInfoPanel.setStateChangeListener(MyLocationSheetStateListener.create(this));
                    }

                    if (activity.uiState == 0 && !activity.isGroupSession) {
                        activity.showLocationInfo(true);
                    }
                }

                // In state 3 the panel title decides what happens next. A title other than "my
                // location" asks whether to start here instead. An empty title is replaced by the
                // current location. A "my location" title is kept and the panel becomes
                // non-selectable.
                if (activity.uiState == 3) {
                    String title = activity.routeOptionsPanel.getTitle();
                    if (activity.isLocatedInMap() && !TextUtils.isEmpty(title) && !activity.getString(R.string.ipsmap_my_location).equals(title)) {
                        ConfirmCenterDialog dialog = new ConfirmCenterDialog(activity.context, activity.getString(R.string.ipsmap_yes),
                                activity.getString(R.string.ipsmap_no), activity.getString(R.string.ipsmap_dialog_content_start));
                        dialog.setStartRegionClickListener(new StartHereConfirmListener(this, dialog));
                        dialog.setTargetRegionClickListener(new StartHereCancelListener(this, dialog));
                        dialog.show();
                    } else {
                        if (TextUtils.isEmpty(title)) {
                            activity.setRouteType(com.fenrovia.engine.RoutingManager.ROUTE_FROM_MY_LOCATION);
                            activity.resetRoute();
                            activity.routeOptionsPanel.setSelectable(true);
                            activity.routeOptionsPanel.setTitle(activity.getString(R.string.ipsmap_my_location));
                            activity.routeOptionsPanel.setSubtitle(DistanceUtils.getLocationName(activity.sailsEngine,
                                    activity.sailsEngine.getCurrentFloorId()));
                        } else {
                            activity.routeOptionsPanel.setSelectable(false);
                            activity.routeOptionsPanel.setTitle(title);
                        }
                        // setStartName runs for both the empty title and the kept title, but not
                        // when the confirm dialog is shown. That path leaves the panel as it was.
                        activity.routeOptionsPanel.setStartName(activity.getRegionName(activity.startRegion));
                    }
                }

                // All three conditions must hold. Comparing the constant first means a null
                // searchType simply fails the test.
                if (activity.navigationType != 0 && !activity.sailsEngine.getCurrentFloorId().equals(activity.mapView.getCurrentBrowseFloorName()) &&
                        "result_select_my_location".equals(activity.searchType)) {
                    // navigationType becomes 1, or 2 once route data is ready, and the map mode is
                    // then re-applied to match.
                    activity.navigationType = 1;
                    if (activity.ipsMapData != null && activity.ipsMapData.isWifi()) {
                        activity.navigationType = 2;
                    }
                    // applyMapMode runs after navigationType is final, so it sees 2 when
                    // ipsMapData reports wifi and 1 otherwise.
                    activity.applyMapMode();
                }
                activity.signalStrengthLayout.setVisibility(View.GONE);
                // The flag is cleared after all the setup above. If any earlier call throws, the
                // flag stays set and the block runs again on the next located update.
                activity.floorSyncPending = false;
            }
        } else if (!activity.isLocatedInMap() && activity.floorSyncPending && activity.signalStrengthBar.getVisibility() == View.GONE &&
                activity.signalStrengthLayout.getVisibility() == View.GONE && IpsMapActivity.uiHandler != null) {
            // Both views must be hidden, so only one 10 s timeout is posted per wait. The timeout
            // clears floorSyncPending, so it is not posted again.
            activity.signalStrengthLayout.setVisibility(View.VISIBLE);
            // uiHandler is part of the condition, so with no handler neither the signal view nor
            // the timeout appears.
            IpsMapActivity.uiHandler.postDelayed(LocateTimeoutRunnable.create(this), 10000L);
        }
    }
}
