/*
 * Runs the indoor map screen around uiState, with nearly all state in package-private fields that
 * the listener classes reach through the static handlers near the end. initData builds the engine,
 * initViews wires the map view and posts the map load, loadMap fetches the project record and
 * hands its building to the engine, and initMap and onMapReady then show it and act on the
 * intent's extras. Search results, place taps and the car record fill startRegion and
 * targetRegion, which chooseRegion turns into a route that startNavigation and arrive carry to the
 * end. Location sharing repeats itself on the static uiHandler.
 */
package com.quarovia.ipsmap.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrovia.engine.MapController;
import com.fenrovia.engine.Region;
import com.fenrovia.engine.RoutingManager;
import com.fenrovia.engine.SAILSMapView;
import com.fenrovia.engine.annotation.LayerGroup;
import com.fenrovia.engine.annotation.Overlay;
import com.fenrovia.engine.core.model.GeoPoint;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.quarovia.ipsmap.IpsMap;
import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.base.BaseIpsMapActivity;
import com.quarovia.ipsmap.dto.CarCheckData;
import com.quarovia.ipsmap.parse.CarCheck;
import com.quarovia.ipsmap.presenter.MappingPresenter;
import com.quarovia.ipsmap.presenter.view.CarCheckView;
import com.quarovia.ipsmap.service.PathGuide;
import com.quarovia.ipsmap.service.RouteState;
import com.quarovia.ipsmap.ui.widget.BluetoothScanPopup;
import com.quarovia.ipsmap.ui.widget.BottomSheetPanel;
import com.quarovia.ipsmap.ui.widget.SearchResultPanel;
import com.quarovia.ipsmap.ui.widget.CompassDialog;
import com.quarovia.ipsmap.ui.widget.ConfirmDialog;
import com.quarovia.ipsmap.ui.widget.FindCarDialog;
import com.quarovia.ipsmap.ui.widget.LoadingDialog;
import com.quarovia.ipsmap.ui.widget.LocationShareDialog;
import com.quarovia.ipsmap.ui.widget.NavBottomPopup;
import com.quarovia.ipsmap.ui.widget.NavFinishBottomDialog;
import com.quarovia.ipsmap.ui.widget.NavFinishTopPopup;
import com.quarovia.ipsmap.ui.widget.RegionPopup;
import com.quarovia.ipsmap.ui.widget.ShareJoinDialog;
import com.quarovia.ipsmap.ui.widget.ShareNameDialog;
import com.quarovia.ipsmap.ui.widget.SharePopup;
import com.quarovia.ipsmap.ui.widget.StopCarDialog;
import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;
import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.location.ipsmap.model.bean.LocationRegionCache;
import com.quarovia.location.ipsmap.model.bean.LocationRegionData;
import com.quarovia.location.ipsmap.model.bean.TrackingRecord;
import com.quarovia.location.ipsmap.model.bean.UserSummary;
import com.quarovia.location.ipsmap.model.entity.FeedBack;
import com.quarovia.location.ipsmap.model.entity.LocationShare;
import com.quarovia.location.ipsmap.model.entity.MappingProject;
import com.quarovia.location.ipsmap.model.entity.Poi;
import com.quarovia.location.ipsmap.utils.AnalyticsTracker;
import com.quarovia.location.ipsmap.utils.DistanceUtils;
import com.quarovia.location.ipsmap.utils.IpsException;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The SDK's indoor map screen: opened by IpsMap.openMap / openMapById / handleUrlIntent with the
 * extras map_id, request_target_id, group_id, loc_name, loc_floor, lat and lng.
 * uiState: 0 idle, 1 a place shown, 3 route preview, 4 navigating, 5 navigation paused, 6 arrived.
 * navigationType: 0 without positioning, 1 with positioning, 2 with positioning on Wi-Fi data.
 */
public class IpsMapActivity extends BaseIpsMapActivity<MappingPresenter> implements CarCheckView {
    /**
     * Request code of the search screen; onActivityResult ignores results that carry any other
     * code.
     */
    static final int REQUEST_SEARCH = 100;
    /** Seconds between two refreshes of a location-share group's members. */
    static final int GROUP_REFRESH_MS = 5000;

    /**
     * Static, so every instance of the activity shares it; initData replaces it with a new
     * main-looper Handler, and onDestroy's removeCallbacksAndMessages(null) clears everything
     * queued on the current one. Posting needs initData to have run at least once.
     */
    static Handler uiHandler;

    MapController sailsEngine;
    SAILSMapView mapView;
    RoutingManager routingManager;
    PathGuide floorService;
    RouteGuidanceListener routeListener;

    int uiState;
    int navigationType;
    String searchType;
    boolean floorSyncPending;
    boolean locationFixStarted;
    boolean trackingEnabled;
    int stepCounter;
    boolean isGroupSession;
    boolean isFollowing;
    boolean isRouting;
    boolean startNotified;
    int distanceUpdateCount;
    int remainingDistance;
    String remainingTimeText;
    int passedDistance;
    /**
     * Starts as the project's default zoom in loadMap and then follows every zoom change through
     * zoomChanged.
     */
    double homeZoom;
    /**
     * The floor the map view shows, set by initMap and by each loaded floor; updateEyeLocation
     * compares it with the engine's floor, and the two can differ.
     */
    String currentFloorId;
    String currentBuildingName;
    /**
     * Floor ids in engine order, replaced by initMap; positions in floorPicker index into this
     * list, so findFloorIndex and floorPicked rely on the picker labels being built from the same
     * loop.
     */
    List<String> floorNames = new ArrayList<>();

    String mapId;
    String groupId;
    /**
     * A null startRegion means the route starts at the user's position, which getRegionName shows
     * as my location; with a null targetRegion no route can be planned; detailRegion is the place
     * in the popup, used by navigate and share.
     */
    LocationRegionData startRegion;
    LocationRegionData targetRegion;
    LocationRegionData detailRegion;
    /**
     * Local copy of the newest unfinished CarCheck row: showCar fills it, parkingEndSaved resets
     * it, and its hasStop flag picks both the car button's icon and what the button does.
     */
    CarCheckData carRecord = new CarCheckData();
    String notLocatedTip;
    /**
     * Active members for the share dialog; showRecords fills it only while that dialog does not
     * exist yet, and quitGroup clears it.
     */
    List<LocationRegionData> groupMembers = new ArrayList<>();

    View rootView;
    View bottomToolbar;
    ImageView findCarButton;
    View repunchClockButton;
    View signalStrengthLayout;
    View signalStrengthBar;
    ProgressBar downloadProgressBar;
    WheelPicker floorPicker;

    LoadingDialog loadingDialog;
    BottomSheetPanel shareInfoPanel;
    SearchResultPanel resultPanel;
    SharePopup sharePanel;
    RoutePanel routeOptionsPanel;
    GuidePanel signalPanel;
    NavBottomPopup navigationPanel;
    NavFinishTopPopup finishTopPanel;
    NavFinishBottomDialog finishDialog;
    RegionPopup detailPanel;
    CompassDialog bluetoothPanel;
    BluetoothScanPopup bluetoothScanPopup;
    LocationShareDialog locationShareDialog;
    ShareJoinDialog shareJoinDialog;
    StopCarDialog stopCarDialog;
    FindCarDialog findCarDialog;

    RouteMarker lookOverMarker;
    List<RouteState> firstRouteStates;
    List<RouteState> lastRouteStates;
    List<RouteMarker> firstMarkers;
    List<RouteMarker> lastMarkers;
    List<Overlay> lookOverItems = new ArrayList<>();
    LayerGroup lookOverOverlay = new LayerGroup();

    /** A marker on the map that answers whether a tap (relative to the view's centre) hit it. */
    static class RouteMarker {
        final int x, y, radius;

        RouteMarker(int x, int y, int radius) {
            this.x = x;
            this.y = y;
            this.radius = radius;
        }

        /**
         * A square hit box, not a circle, because each axis is checked on its own. Marker (10, 20)
         * with radius 5: a tap at (14, 25) hits since 4 and 5 are at most 5, a tap at (16, 20)
         * misses since 6 > 5, and a tap at (15, 25) hits although it lies about 7.1 from the
         * centre.
         */
        boolean contains(int tapX, int tapY) {
            return Math.abs(tapX - x) <= radius && Math.abs(tapY - y) <= radius;
        }
    }

    /** The route preview panel: start (title and subtitle) and target, and the start button. */
    class RoutePanel {
        /**
         * These initialisers call the activity's findViewById when the panel is built, so
         * RoutePanel, like GuidePanel, can only be created once the layout is set, as initViews
         * does.
         */
        final View view = findViewById(R.id.ll_route_panel);
        final TextView titleText = (TextView) findViewById(R.id.tv_route_title);
        final TextView subtitleText = (TextView) findViewById(R.id.tv_route_subtitle);
        final TextView targetText = (TextView) findViewById(R.id.tv_route_target);
        /**
         * Only stored: true when the start is the user's position, false once a start place was
         * picked.
         */
        boolean selectable;

        void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        void setTitle(String title) {
            titleText.setText(title);
        }

        String getTitle() {
            return titleText.getText().toString();
        }

        void setSubtitle(String subtitle) {
            subtitleText.setText(subtitle);
        }

        /**
         * Fills the title only when it is empty, so a start already shown is never overwritten.
         */
        void setStartName(String name) {
            if (TextUtils.isEmpty(getTitle())) {
                titleText.setText(name);
            }
        }
    }

    /** The guidance line shown while navigating: what to do next and on which floor. */
    class GuidePanel {
        final TextView guideText = (TextView) findViewById(R.id.tv_guide);

        /**
         * The ternary covers the whole concatenation: a null text shows an empty line with no
         * floor, otherwise the text and the floor, e.g. "Turn left" with a floor display of B1
         * gives "Turn left (B1)". Visibility is forced on here, while updateMapControls hides the
         * line outside states 4 and 5.
         */
        void update(RouteState state, MapController engine) {
            guideText.setVisibility(View.VISIBLE);
            guideText.setText(state.getText() == null ? "" : state.getText()
                    + " (" + DistanceUtils.getFloorDisplay(engine, engine.getCurrentFloorId()) + ")");
        }
    }

    /** The name typed for a new location-share group. */
    class GroupNameListener implements ShareNameDialog.ShareNameListener {
        /**
         * Cancel does nothing, so closing the name dialog creates no group; confirm passes the
         * name as typed to createGroup.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm(String name) {
            createGroup(name);
        }
    }

    static class LocationSharing {
        /** Saves the user's own location into the location-share group. */
        static void saveOwnLocation(IpsMapActivity activity) {
            // The false argument leaves the user in the group, so only the position is refreshed.
            activity.saveGroupLocation(false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ipsmap_activity_map;
    }

    /**
     * initViews hands sailsEngine to the map view, so this must run first; the static handler is
     * replaced before anything else because later steps post on it, and every engine listener gets
     * this activity.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        uiHandler = new Handler(Looper.getMainLooper());
        Intent intent = getIntent();
        mapId = intent.getStringExtra("map_id");
        notLocatedTip = getString(R.string.ipsmap_not_located);
        sailsEngine = new MapController(this);
        sailsEngine.setServerUrl(getString(R.string.ips_location_cloud_server));
        sailsEngine.setRoutingListener(new LocationUpdateListener(this));
        sailsEngine.setOnBeaconStatusListener(new BeaconCompassListener(this));
        sailsEngine.setOnMapLoadListener(new MapLoadProgressListener(this));
        sailsEngine.setOnOutOfBuildingListener(LeftBuildingListener.create(this));
        sailsEngine.setOnStepListener(StepCountListener.create(this));
        sailsEngine.setOnFloorSwitchListener(EngineFloorSwitchListener.create(this));
        initSpeaker();
    }

    @Override
    protected void initViews() {
        rootView = findViewById(R.id.ipsmap_root);
        mapView = (SAILSMapView) findViewById(R.id.map_view);
        mapView.setSAILSEngine(sailsEngine);
        mapView.setOnMapClickListener(new RouteMarkerTapListener(this));
        mapView.setOnFloorChangedListener(new FloorChangeListener(this));
        mapView.setOnRegionClickListener(PlaceTapListener.create(this));
        mapView.setOnClickNothingListener(EmptyTapListener.create(this));
        mapView.setOnModeChangedListener(MapModeListener.create(this));
        mapView.setOnMoveListener(MapMoveListener.create(this));
        mapView.setOnZoomChangedListener(MapZoomListener.create(this));
        // The routing manager comes from the map view, so it is fetched only after setSAILSEngine;
        // route events go to routeListener, which startNavigation also uses for the first
        // announcement.
        routingManager = mapView.getRoutingManager();
        routeListener = new RouteGuidanceListener(this);
        routingManager.setOnRoutingListener(routeListener);

        floorPicker = (WheelPicker) findViewById(R.id.floor_picker);
        floorPicker.setOnItemSelectedListener(FloorPickListener.create(this));
        bottomToolbar = findViewById(R.id.ll_bottom_toolbar);
        findCarButton = (ImageView) findViewById(R.id.iv_find_car);
        repunchClockButton = findViewById(R.id.iv_repunch);
        signalStrengthLayout = findViewById(R.id.ll_signal);
        signalStrengthBar = findViewById(R.id.pb_signal);
        downloadProgressBar = (ProgressBar) findViewById(R.id.pb_download);
        // The panels look up their views when built, so they are created here, before any handler
        // can show them.
        routeOptionsPanel = new RoutePanel();
        signalPanel = new GuidePanel();
        bluetoothPanel = new CompassDialog(this);
        detailPanel = new RegionPopup(this, PlaceNavigateClickListener.create(this), PlaceShareClickListener.create(this));
        navigationPanel = new NavBottomPopup(this, VolumeToggleListener.create(this), StopNavigationClickListener.create(this),
                NavigationPauseClickListener.create(this));

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_locate).setOnClickListener(LocateMeClickListener.create(this));
        findViewById(R.id.iv_lock).setOnClickListener(LockModeClickListener.create(this));
        findViewById(R.id.tv_search).setOnClickListener(SearchClickListener.create(this));
        findViewById(R.id.iv_voice).setOnClickListener(VoiceSearchClickListener.create(this));
        findViewById(R.id.tv_route_title).setOnClickListener(v -> openSearch("start"));
        findViewById(R.id.tv_route_target).setOnClickListener(v -> openSearch("target"));
        findViewById(R.id.tv_start_nav).setOnClickListener(StartNavigationClickListener.create(this));
        findViewById(R.id.iv_share_group).setOnClickListener(v -> shareGroup());
        findViewById(R.id.iv_join_group).setOnClickListener(v -> joinGroup());
        findCarButton.setOnClickListener(CarButtonClickListener.create(this));
        repunchClockButton.setOnClickListener(v -> parkCar());

        // An empty or missing map_id closes the screen before the map load is posted; the
        // listeners above are set by then, but no building is ever loaded.
        if (TextUtils.isEmpty(mapId)) {
            ToastUtils.show(R.string.ipsmap_no_result);
            finish();
            return;
        }
        // Posted rather than called, so the load starts after initViews has returned.
        uiHandler.post(MapLoadRunnable.create(this));
    }

    /** Reads the map's record from the Parse server, then loads its building into the engine. */
    void loadMap() {
        // Without the SDK's app record there is no project query, so the screen stays empty apart
        // from a toast.
        if (IpsMapSdk.appRecord == null) {
            ToastUtils.show(R.string.ips_location_init_ipsmap_fail);
            return;
        }
        AnalyticsTracker.startMapLoadTimer();
        loadingDialog = new LoadingDialog(this, getString(R.string.ipsmap_loading), 100);
        loadingDialog.show();
        ParseQuery<MappingProject> query = IpsMapSdk.appRecord.getProject().getQuery();
        // On failure the loading dialog closes and the Parse error is shown. On success ipsMapData
        // is set before loadCloudBuilding, because initMap reads it and onLocationGranted returns
        // early while it is null; this callback does not close the loading dialog on success.
        query.getInBackground(mapId, (project, e) -> {
            if (e != null) {
                loadingDialog.dismiss();
                AnalyticsTracker.trackMapLoad(false);
                showError(new IpsException(e, e.getCode()));
                return;
            }
            ipsMapData = project;
            currentBuildingName = project.getName();
            homeZoom = project.getDefaultZoom();
            AnalyticsTracker.trackBuilding(project);
            sailsEngine.loadCloudBuilding(project.getCloudToken(), project.getBuildingId(), null);
        });
    }

    /** Shows the building once the engine has it: floor list, default floor, zoom and rotation. */
    void initMap() {
        floorNames = sailsEngine.getFloorIdList();
        // Labels are built in the order of floorNames, so picker position i always stands for
        // floorNames.get(i).
        List<String> floorLabels = new ArrayList<>();
        for (String floorId : floorNames) {
            floorLabels.add(sailsEngine.getFloorDescription(floorId));
        }
        floorPicker.setData(floorLabels);
        // the building's places, for the search screen and voice search
        ArrayList<LocationRegionData> regions = new ArrayList<>();
        // Every zone on every floor is converted, so the cache holds the whole building before
        // search opens.
        for (String floorId : floorNames) {
            for (Region region : sailsEngine.getFloorZones(floorId)) {
                regions.add(toRegionData(region));
            }
        }
        LocationRegionCache.getInstance().setRegions(regions);
        floorPicker.setVisibility(floorNames.size() > 1 ? View.VISIBLE : View.GONE);
        // The project's GPS floor layer, as text, is the preferred first floor; if the engine does
        // not know it, the first floor is used, and with no floors at all the text is kept. E.g.
        // layer 2 with floors "1" and "3" falls back to "1".
        String floorId = "" + ipsMapData.getGpsFloorlayer();
        if (!floorNames.contains(floorId) && !floorNames.isEmpty()) {
            floorId = floorNames.get(0);
        }
        mapView.showFloor(floorId);
        floorPicker.setSelectedItemPosition(findFloorIndex(floorId));
        mapView.getMapViewPosition().setZoomLevel((float) ipsMapData.getDefaultZoom());
        mapView.setRotationAngle((float) ipsMapData.getRotationAngle());
        currentFloorId = floorId;
    }

    /** After the first show: start positioning, then the target, shared place or group the intent names. */
    void onMapReady() {
        // Location permission is asked for, and when it is already granted positioning starts
        // right away; otherwise this method starts nothing.
        AnalyticsTracker.trackEnterSdkMode("Map", getIntent().getStringExtra("loc_name"), getIntent().getStringExtra("request_target_id"));
        requestPermissionsIfNeeded(REQUEST_CODE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasPermissions(Manifest.permission.ACCESS_FINE_LOCATION)) {
            onLocationGranted();
        }
        // The car query runs in the background, tagged with the DEVICE_ID filter that
        // queryAnswered tests to tell it from a group query.
        loadCarRecord();
        String targetId = getIntent().getStringExtra("request_target_id");
        if (targetId != null) {
            presenter.loadPoi(mapId, targetId, loadingDialog);
        }
        String locName = getIntent().getStringExtra("loc_name");
        // A shared place also needs loc_floor, lat and lng; lat and lng go through
        // Double.parseDouble, which throws on a missing or non-numeric value.
        if (locName != null) {
            LocationRegionData shared = new LocationRegionData();
            shared.setName(locName);
            shared.setFloorName(getIntent().getStringExtra("loc_floor"));
            shared.setLatitude(Double.parseDouble(getIntent().getStringExtra("lat")));
            shared.setLongitude(Double.parseDouble(getIntent().getStringExtra("lng")));
            showRegionDetail(shared);
        }
        String linkGroupId = getIntent().getStringExtra("group_id");
        // A group from a link is not joined at once: a dialog asks first, and its confirm listener
        // carries the code.
        if (linkGroupId != null) {
            new ConfirmDialog(this, getString(R.string.ipsmap_join_group_of_link, linkGroupId),
                    JoinLinkedGroupConfirmListener.create(this, linkGroupId), JoinLinkedGroupCancelListener.create());
        }
    }

    /**
     * The Bluetooth hint appears on every call while an adapter exists and is off, even when
     * positioning is already running.
     */
    @Override
    public void onLocationGranted() {
        if (BluetoothAdapter.getDefaultAdapter() != null && !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            bluetoothScanPopup = new BluetoothScanPopup(this, bluetoothReloadClick());
            bluetoothScanPopup.show(rootView, bottomToolbar.getHeight());
        }
        // Returns until the project record is loaded, and once the engine has started, so repeated
        // grants never set it up twice.
        if (ipsMapData == null || sailsEngine.isStarted()) {
            return;
        }
        sailsEngine.setGpsFloor("" + ipsMapData.getGpsFloorlayer());
        sailsEngine.setFloorDetectParams(ipsMapData.getInToOut(), ipsMapData.getOutToIn(), ipsMapData.getPowerThreshold());
        sailsEngine.setBleScanEnabled(true);
        // Example: a project with isWifi true gives navigationType 2, so applyMapMode takes the
        // engine mode of case 2.
        navigationType = ipsMapData.isWifi() ? 2 : 1;
        applyMapMode();
        checkGpsEnabled();
        sailsEngine.start();
        floorSyncPending = true;
        // The tip check runs 10000 ms after the start; onDestroy drops it if the screen closes
        // first.
        uiHandler.postDelayed(NoFixTipRunnable.create(this), 10000);
        AnalyticsTracker.startLocationFixTimer();
    }

    /**
     * Opens the system Bluetooth request and, 3000 ms later, posts a positioning restart, giving
     * the user time to turn Bluetooth on before the engine is set up again.
     */
    private View.OnClickListener bluetoothReloadClick() {
        return v -> {
            bluetoothScanPopup.dismiss();
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            uiHandler.postDelayed(PositioningRestartTask.create(this), 3000);
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers a call before initViews has set mapView.
        if (mapView != null) {
            mapView.onResumeEngine();
        }
        AnalyticsTracker.startKeepSdkTimer();
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPauseEngine();
        }
        AnalyticsTracker.endKeepSdkTimer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks such as the group refresh and the tip check are removed first and the
        // stop task is posted after, so the stop itself survives the clearing; because the handler
        // is static, this also drops what any other instance queued on it.
        uiHandler.removeCallbacksAndMessages(null);
        uiHandler.post(EngineStopTask.create(this));
        stopSpeech();
        super.onDestroy();
    }

    // ---- screen state ----

    boolean isLocatedInMap() {
        // A fix alone is not enough: the point must also lie inside the map, so a fix outside the
        // building counts as not located.
        return sailsEngine.isPositionFixed()
                && mapView.isInsideMap(new GeoPoint(sailsEngine.getLatitude(), sailsEngine.getLongitude()));
    }

    void showTip(String tip) {
        ToastUtils.show(tip);
    }

    /** Names the place the user is at in the "my location" sheet. */
    void showArrivalHint() {
        if (shareInfoPanel != null) {
            shareInfoPanel.setLocation(getString(R.string.ipsmap_you_location)
                    + DistanceUtils.getLocationName(sailsEngine, sailsEngine.getCurrentFloorId()));
        }
    }

    void resetBottomViews() {
        bottomToolbar.setTranslationY(0);
    }

    void showLocationInfo(boolean show) {
        if (shareInfoPanel == null) {
            return;
        }
        if (show) {
            shareInfoPanel.show();
        } else {
            shareInfoPanel.hide();
        }
    }

    /** Route from the user's position: the target is searched for next. */
    void routeFromMyLocation() {
        setRouteType(RoutingManager.ROUTE_FROM_MY_LOCATION);
        uiState = 3;
        applyUiState();
        routeOptionsPanel.setSelectable(true);
        routeOptionsPanel.setTitle(getString(R.string.ipsmap_my_location));
        routeOptionsPanel.setSubtitle(DistanceUtils.getLocationName(sailsEngine, sailsEngine.getCurrentFloorId()));
        // With no target yet, search opens for one and the route is planned when it is chosen;
        // with a target the route is planned at once from the user's position.
        if (targetRegion == null) {
            openSearch("target");
        } else {
            resetRoute();
        }
    }

    void restoreDefaultState() {
        applyUiState();
    }

    /**
     * The re-park button shows only when a car is parked and its stored floor equals the floor
     * being browsed, while the car button's icon depends on hasStop alone. Example: a car on B1
     * while browsing B2 keeps the find-car icon but hides the other button.
     */
    void refreshCarMarker() {
        boolean parked = carRecord.isHasStop() && carRecord.getFloor() != null
                && carRecord.getFloor().equals(mapView.getCurrentBrowseFloorName());
        findCarButton.setImageResource(carRecord.isHasStop() ? R.drawable.ipsmap_iv_findcar : R.drawable.ipsmap_stop_car);
        repunchClockButton.setVisibility(parked ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns -1 when the id is not in floorNames.
     */
    int findFloorIndex(String floorId) {
        return floorNames.indexOf(floorId);
    }

    /** Positioning mode by navigationType (0 none, 1 scans, 2 scans and Wi-Fi), and the map's follow mode. */
    void applyMapMode() {
        // Each navigationType sets its engine mode value as given; any other value leaves the
        // engine mode unchanged. The map follows the user only when the engine reports tracking,
        // otherwise it is set free.
        switch (navigationType) {
            case 0:
                sailsEngine.setMode(10240);
                break;
            case 1:
                sailsEngine.setMode(2080);
                break;
            case 2:
                sailsEngine.setMode(2050);
                break;
            default:
                break;
        }
        mapView.setLocatorMarkerVisible(true);
        if (sailsEngine.isTracking()) {
            isFollowing = true;
            mapView.setMode(SAILSMapView.MODE_CENTER_LOCK | SAILSMapView.MODE_ROTATE);
        } else {
            mapView.setMode(SAILSMapView.MODE_NONE);
        }
    }

    /** Follow (centre on the user and turn with them) or let the map be moved freely. */
    void toggleLockMode() {
        // The new state is the opposite of what the map view reports, not of isFollowing, so the
        // two cannot drift apart here.
        isFollowing = !mapView.isCenterLocked();
        mapView.setMode(isFollowing ? SAILSMapView.MODE_CENTER_LOCK | SAILSMapView.MODE_ROTATE : SAILSMapView.MODE_NONE);
        findViewById(R.id.iv_lock).setSelected(isFollowing);
    }

    /** The user's marker shows only on the floor they are on. */
    void updateEyeLocation() {
        // Example: browsing F2 while the engine places the user on F1 hides the marker; a null
        // currentFloorId hides it too.
        mapView.setLocatorMarkerVisible(currentFloorId != null && currentFloorId.equals(sailsEngine.getCurrentFloorId()));
    }

    void refreshRoute() {
        mapView.refreshOverlays();
    }

    void refreshFloorOverlays() {
        mapView.refreshOverlays();
    }

    boolean shouldCheckFloor() {
        return navigationType != 0;
    }

    /** Shows the panels of the state: preview panel in 3, navigation bar in 4 and 5. */
    void updateMapControls() {
        // Runs at the end of every applyUiState, so visibility matches uiState after each change;
        // the target text reads my location while targetRegion is null.
        routeOptionsPanel.view.setVisibility(uiState == 3 ? View.VISIBLE : View.GONE);
        bottomToolbar.setVisibility(uiState == 0 || uiState == 1 ? View.VISIBLE : View.GONE);
        signalPanel.guideText.setVisibility(uiState == 4 || uiState == 5 ? View.VISIBLE : View.GONE);
        routeOptionsPanel.targetText.setText(getRegionName(targetRegion));
    }

    void hideDetailPanel() {
        detailPanel.dismiss();
    }

    /**
     * Only states 0, 4, 5 and 6 have actions; 1 and 3 just refresh the controls. State 0 is the
     * full reset: routing stops, guidance and both regions are cleared, so any route is lost.
     * State 6 runs arrive each time it is applied.
     */
    void applyUiState() {
        switch (uiState) {
            case 0:
                if (isRouting) {
                    routingManager.stop();
                }
                if (floorService != null) {
                    floorService.clear();
                }
                navigationPanel.hide();
                startRegion = null;
                targetRegion = null;
                routeOptionsPanel.setTitle("");
                routeOptionsPanel.setSubtitle("");
                break;
            case 4:
                navigationPanel.setTarget(getRegionName(targetRegion));
                navigationPanel.show(rootView);
                break;
            case 5:
                navigationPanel.showPauseState();
                break;
            case 6:
                arrive();
                break;
            default:
                break;
        }
        updateMapControls();
    }

    double getZoomLevel() {
        return mapView.getMapViewPosition().getZoomLevel();
    }

    /**
     * Null stands for the user's own position, which is how a null startRegion appears in panels,
     * ratings and analytics.
     */
    String getRegionName(LocationRegionData region) {
        return region == null ? getString(R.string.ipsmap_my_location) : region.getName();
    }

    /** ROUTE_FROM_MY_LOCATION: the route starts at the user's position. */
    void setRouteType(int type) {
        // Any other type leaves startRegion as it is.
        if (type == RoutingManager.ROUTE_FROM_MY_LOCATION) {
            startRegion = null;
        }
    }

    /** Plans the route from the start (or the user) to the target again. */
    void resetRoute() {
        // Needs a target; the start is converted only when set, and null tells the routing manager
        // to start from the user. toEngineRegion can give null when no engine zone has the name.
        if (targetRegion == null) {
            return;
        }
        routingManager.setStartRegion(startRegion == null ? null : toEngineRegion(startRegion));
        routingManager.setTargetRegion(toEngineRegion(targetRegion));
        routingManager.reroute();
    }

    /**
     * Searches every zone of every floor by name. A zone whose floor number or floor id also
     * matches is returned at once; otherwise the last zone matched by name alone is returned after
     * the scan, and null when no name matches or the data has no name. Example: Cafe on floors 1
     * and 2 with data on floor 2 returns the floor 2 zone even if floor 1 is scanned first.
     */
    Region toEngineRegion(LocationRegionData data) {
        Region byName = null;
        for (String floorId : sailsEngine.getFloorIdList()) {
            for (Region region : sailsEngine.getFloorZones(floorId)) {
                if (data.getName() != null && data.getName().equals(region.name)) {
                    if (region.getFloorNumber() == data.getFloorNumber() || floorId.equals(data.getFloorName())) {
                        return region;
                    }
                    byName = region;
                }
            }
        }
        return byName;
    }

    /**
     * Copies name, type, subtype, floor and coordinates of an engine zone; it feeds the search
     * cache and tapped places, and toEngineRegion maps the data back by name.
     */
    static LocationRegionData toRegionData(Region region) {
        LocationRegionData data = new LocationRegionData();
        data.setName(region.name);
        data.setType(region.type);
        data.setSubtype(region.subtype);
        data.setFloorName(region.getFloorId());
        data.setFloorNumber(region.getFloorNumber());
        data.setLatitude(region.getLatitude());
        data.setLongitude(region.getLongitude());
        return data;
    }

    /** The place popup with navigate and share. */
    void showRegionDetail(LocationRegionData region) {
        // uiState becomes 1, which is the state in which an empty tap closes the popup;
        // applyUiState is not called here.
        detailRegion = region;
        uiState = 1;
        detailPanel.setTitle(region.getName());
        detailPanel.setFloorName(DistanceUtils.getFloorDisplay(sailsEngine, region.getFloorName()));
        detailPanel.show(rootView);
        AnalyticsTracker.trackRegionClick(region.getName(), "Map");
    }

    /**
     * searchType records which end the search is for, and chooseRegion reads it when the result
     * comes back, so it must be set before the search screen starts; the screen is started by its
     * class name as a string.
     */
    void openSearch(String type) {
        searchType = type;
        Intent intent = new Intent().setClassName(this, "com.quarovia.ipsmap.ui.activity.IpsSearchActivity");
        intent.putExtra("id", mapId);
        intent.putExtra("type", type);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * A search result: one place (result_select_region), a list of places (result_search_result,
     * shown in the result panel), or the user's own location (type result_select_my_location).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches, other request codes and empty results change nothing.
        if (requestCode != REQUEST_SEARCH || resultCode != RESULT_OK || data == null) {
            return;
        }
        String type = data.getStringExtra("type");
        if ("result_select_my_location".equals(type)) {
            searchType = type;
            routeFromMyLocation();
            return;
        }
        LocationRegionData region = data.getParcelableExtra("result_select_region");
        ArrayList<LocationRegionData> results = data.getParcelableArrayListExtra("result_search_result");
        // A keyword search returns a list instead of one place: the list goes to the result panel
        // and its first entry is taken as the choice. Example: three matches show all three and
        // the route goes to the first.
        if (region == null && results != null && !results.isEmpty()) {
            showResults(data.getStringExtra("result_search_content"), results);
            region = results.get(0);
        }
        if (region != null) {
            chooseRegion(region);
        }
    }

    /**
     * searchType start sets only the start and its panel; any other value makes the region the
     * target. Both paths end by entering state 3 and planning the route.
     */
    void chooseRegion(LocationRegionData region) {
        if ("start".equals(searchType)) {
            startRegion = region;
            routeOptionsPanel.setSelectable(false);
            routeOptionsPanel.setTitle(region.getName());
            routeOptionsPanel.setSubtitle(DistanceUtils.getFloorDisplay(sailsEngine, region.getFloorName()));
        } else {
            targetRegion = region;
            // The first target pick with no start and no position inside the map only enters the
            // preview state, without planning; a later pick, with uiState already 3, goes on and
            // plans from the user's position.
            if (startRegion == null && !isLocatedInMap() && uiState != 3) {
                uiState = 3;
                applyUiState();
                return;
            }
            if (startRegion == null) {
                routeOptionsPanel.setSelectable(true);
                routeOptionsPanel.setTitle(getString(R.string.ipsmap_my_location));
                routeOptionsPanel.setSubtitle(DistanceUtils.getLocationName(sailsEngine, sailsEngine.getCurrentFloorId()));
            }
        }
        uiState = 3;
        applyUiState();
        resetRoute();
    }

    List<LocationRegionData> resultRegions;

    /**
     * resultRegions must hold the list the panel shows, because resultPanelData maps panel
     * positions back into it; a new panel is built for each search.
     */
    void showResults(String keyWords, List<LocationRegionData> results) {
        resultRegions = results;
        resultPanel = new SearchResultPanel(this, sailsEngine, findViewById(R.id.ll_search_result), results, keyWords,
                ResultClickListener.create(this), ResultGoListener.create(this));
        resultPanel.setStateListener(ResultPanelStateListener.create(this));
        resultPanel.expand();
    }

    /**
     * Without a target nothing happens. navigationType is recomputed from the position: located
     * inside the map gives 2 with Wi-Fi data or 1 without, otherwise 0, navigation without
     * positioning. The mode is applied before applyUiState shows the navigation bar, and analytics
     * records the type just set.
     */
    void startNavigation() {
        if (targetRegion == null) {
            return;
        }
        uiState = 4;
        isFollowing = true;
        startNotified = false;
        navigationType = isLocatedInMap() ? (ipsMapData.isWifi() ? 2 : 1) : 0;
        applyMapMode();
        checkVolume();
        applyUiState();
        AnalyticsTracker.trackNavigation(navigationType == 0, getRegionName(startRegion), getRegionName(targetRegion),
                remainingDistance, remainingTimeText, 0, searchType);
        // The first guidance step is computed from the first route point and announced at once;
        // without a route or floor service no announcement is made.
        if (floorService != null && routingManager.getRoutePoints() != null) {
            RouteState first = floorService.computeGuide(routingManager.getRoutePoints().get(0), sailsEngine,
                    routingManager.getRoutePoints(), lookOverItems, lookOverOverlay, mapView, this, navigationType);
            if (first != null) {
                RouteGuidanceListener.announceStart(routeListener, first);
            }
        }
    }

    /** Arrival: the summary at the top and the rating dialog. */
    void arrive() {
        // Runs from applyUiState in state 6; both popups are built anew each time, and closing or
        // sending the rating returns to state 0.
        navigationPanel.hide();
        if (isRouting) {
            routingManager.stop();
        }
        finishTopPanel = new NavFinishTopPopup(this);
        finishTopPanel.setStartRegion(getRegionName(startRegion));
        finishTopPanel.setTargetRegion(getRegionName(targetRegion));
        finishTopPanel.setDistanceTime(remainingTimeText == null ? "" : remainingTimeText);
        finishTopPanel.show(rootView);
        finishDialog = new NavFinishBottomDialog(this, RatingCloseClickListener.create(this), RatingSendClickListener.create(this));
        finishDialog.show();
    }

    /** Saves the rating of this navigation as a FeedBack row. */
    void saveFeedback() {
        FeedBack feedBack = new FeedBack();
        // The score is stored as text while analytics gets the raw value; isSimulation is true
        // when the navigation ran without positioning, navigationType 0.
        feedBack.put(FeedBack.scoreKey, "" + finishDialog.getScore());
        feedBack.put(FeedBack.commentsKey, finishDialog.getSelectedComments());
        feedBack.put(FeedBack.contentKey, finishDialog.getContent());
        feedBack.put(FeedBack.startNameKey, getRegionName(startRegion));
        feedBack.put(FeedBack.targetNameKey, getRegionName(targetRegion));
        feedBack.put(FeedBack.isSimulationKey, navigationType == 0);
        feedBack.put(FeedBack.projectKey, ParseObject.createWithoutData("MappingProject", mapId));
        feedBack.saveInBackground(RatingSavedCallback.create(this));
        AnalyticsTracker.trackFeedback(finishDialog.getScore(), finishDialog.getSelectedComments(), finishDialog.getContent(),
                navigationType == 0, getRegionName(startRegion), getRegionName(targetRegion), passedDistance, remainingTimeText, false);
    }

    // ---- location share ----

    void shareGroup() {
        // Sharing needs a position inside the building; while already in a group it reopens the
        // member dialog instead of creating another group.
        if (!isLocatedInMap()) {
            ToastUtils.show(R.string.ipsmap_not_in_this_building);
            return;
        }
        if (isGroupSession) {
            showGroupDialog();
            return;
        }
        new ShareNameDialog(this, null, new GroupNameListener()).show();
    }

    void createGroup(String name) {
        // nextInt(10000) gives 0 to 9999 and %04d pads it to four digits, so 42 becomes "0042";
        // this code is both the group id and what others type to join. The group is joined only in
        // the save callback, after the owner row is stored.
        String newGroupId = String.format("%04d", new Random().nextInt(10000));
        LocationShare share = newShareRow(name, newGroupId, true);
        share.saveInBackground(GroupRowSavedCallback.create(this, true, newGroupId));
        AnalyticsTracker.trackLocationShareRegionName(name);
    }

    /**
     * A null name falls back to the my-location text, which is how joining members are named. The
     * floor is stored as text, so a null floor id becomes "null".
     */
    LocationShare newShareRow(String name, String group, boolean owner) {
        LocationShare share = new LocationShare();
        share.put(LocationShare.userNameKey, name == null ? getString(R.string.ipsmap_my_location) : name);
        share.put(LocationShare.deviceIdKey, deviceId());
        share.put(LocationShare.groupIdKey, group);
        share.put(LocationShare.isQuitKey, false);
        share.put(LocationShare.ownerKey, owner);
        share.put(LocationShare.floorKey, "" + sailsEngine.getCurrentFloorId());
        share.put(LocationShare.locationKey, new ParseGeoPoint(sailsEngine.getLatitude(), sailsEngine.getLongitude()));
        share.put(LocationShare.projectKey, ParseObject.createWithoutData("MappingProject", mapId));
        return share;
    }

    /**
     * Rows are matched to this device by ANDROID_ID; when it is null the fixed id "device" is used
     * instead.
     */
    String deviceId() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "device" : id;
    }

    void joinGroup() {
        shareJoinDialog = new ShareJoinDialog(this, GroupCodeListener.create(this), JoinDialogDismissListener.create(this));
        shareJoinDialog.show();
        // The join dialog reports its submitted code to findGroup and its closing to
        // joinDialogClosed.
        AnalyticsTracker.trackJoinDialogClick("Open");
    }

    void onGroupJoined(String group) {
        groupId = group;
        isGroupSession = true;
        showLocationInfo(false);
        // Removing refreshTask before posting it keeps a single refresh chain even if a group is
        // joined twice.
        uiHandler.removeCallbacks(refreshTask);
        uiHandler.post(refreshTask);
    }

    /**
     * One instance for the activity's life: removeCallbacks matches by identity, so the chain can
     * be cancelled only because refreshGroup reposts this same object.
     */
    final Runnable refreshTask = GroupRefreshTask.create(this);

    /**
     * groupId is read when the query is built, so quitGroup can clear it right after calling this.
     * Every row of this device in the group is updated; query errors and empty answers are
     * dropped, and the position is written only when not quitting and the engine has a fix.
     */
    void saveGroupLocation(boolean quit) {
        ParseQuery<LocationShare> query = ParseQuery.getQuery(LocationShare.class);
        query.whereEqualTo(LocationShare.groupIdKey, groupId).whereEqualTo(LocationShare.deviceIdKey, deviceId());
        query.findInBackground((list, e) -> {
            if (e != null || list == null) {
                return;
            }
            for (LocationShare share : list) {
                share.put(LocationShare.isQuitKey, quit);
                if (!quit && sailsEngine.isPositionFixed()) {
                    share.put(LocationShare.floorKey, "" + sailsEngine.getCurrentFloorId());
                    share.put(LocationShare.locationKey, new ParseGeoPoint(sailsEngine.getLatitude(), sailsEngine.getLongitude()));
                }
                share.saveInBackground(LocationSavedCallback.create());
            }
        });
    }

    void showGroupDialog() {
        // The dialog is created once with groupMembers and reused; after that showRecords updates
        // it directly.
        if (locationShareDialog == null) {
            locationShareDialog = new LocationShareDialog(this, sailsEngine, groupMembers,
                    v -> new ConfirmDialog(this, getString(R.string.ipsmap_quit_group), QuitGroupConfirmListener.create(this),
                            QuitGroupCancelListener.create()), shareGroupClick(), MemberClickListener.create(this));
        }
        locationShareDialog.show(rootView);
    }

    /** Shares the group's link through the host app, for others to join. */
    private View.OnClickListener shareGroupClick() {
        return v -> {
            // The link carries map_id and group_id, the same extras this screen reads, so opening
            // it leads to the join question in onMapReady.
            String url = "https://links.example/share?map_id=" + mapId + "&group_id=" + groupId;
            sharePanel = new SharePopup(this, getString(R.string.ipsmap_share_group), groupId, url, null, "locShare",
                    closeShareClick());
            sharePanel.show(rootView);
            AnalyticsTracker.trackLocationShareOnClick();
        };
    }

    void quitGroup() {
        // Order matters: the refresh is cancelled first, this device's rows are marked as quit
        // while groupId is still set, the presenter is told, and only then is local group state
        // cleared.
        uiHandler.removeCallbacks(refreshTask);
        saveGroupLocation(true);
        presenter.quitGroup(mapId, groupId, false);
        isGroupSession = false;
        groupId = null;
        groupMembers.clear();
        if (locationShareDialog != null) {
            locationShareDialog.dismiss();
        }
    }

    // ---- car ----

    void loadCarRecord() {
        // Unfinished rows for this device and map, newest update first, so the first row of the
        // answer is the latest parked car.
        ParseQuery<CarCheck> query = ParseQuery.getQuery(CarCheck.class);
        query.whereEqualTo(CarCheck.DEVICE_ID, deviceId()).whereEqualTo(CarCheck.IS_FINISH, false)
                .whereEqualTo(CarCheck.PROJECT, ParseObject.createWithoutData("MappingProject", mapId))
                .orderByDescending(CarCheck.UPDATED_AT);
        query.findInBackground(ParseQueryCallback.create(this, CarCheck.DEVICE_ID));
    }

    void parkCar() {
        // Parking needs a position inside the building; the dialog shows the floor and place being
        // saved.
        if (!isLocatedInMap()) {
            ToastUtils.show(R.string.ipsmap_not_in_this_building);
            return;
        }
        String floor = DistanceUtils.getFloorDisplay(sailsEngine, sailsEngine.getCurrentFloorId());
        String region = DistanceUtils.getLocationName(sailsEngine, sailsEngine.getCurrentFloorId());
        stopCarDialog = new StopCarDialog(this, region, floor, "0", v -> saveCar(), v -> stopCarDialog.dismiss());
        stopCarDialog.show();
        saveCar();
    }

    void saveCar() {
        CarCheck car = new CarCheck();
        // With a known objectId the existing row is updated instead of a second one being created.
        // pendingCar is what carSaved hands to showCar once the save succeeds, so it must point at
        // the row just saved.
        if (carRecord.getObjectId() != null) {
            car = ParseObject.createWithoutData(CarCheck.class, carRecord.getObjectId());
        }
        car.put(CarCheck.DEVICE_ID, deviceId());
        car.put(CarCheck.FLOOR, sailsEngine.getCurrentFloorId());
        car.put(CarCheck.REGION_NAME, DistanceUtils.getLocationName(sailsEngine, sailsEngine.getCurrentFloorId()));
        car.put(CarCheck.LOCATION, new ParseGeoPoint(sailsEngine.getLatitude(), sailsEngine.getLongitude()));
        car.put(CarCheck.IS_FINISH, false);
        car.put(CarCheck.PROJECT, ParseObject.createWithoutData("MappingProject", mapId));
        final CarCheck saved = car;
        car.saveInBackground(CarSavedCallback.create(this, CarCheck.DEVICE_ID));
        pendingCar = saved;
    }

    CarCheck pendingCar;

    void showCar(CarCheck car) {
        // hasStop is the inverse of the row's finish flag, and the row must carry a location,
        // since both coordinates are read from it; the car button is made visible at the end.
        carRecord.setObjectId(car.getObjectId());
        carRecord.setFloor(car.getFloor());
        carRecord.setRegionName(car.getRegionName());
        carRecord.setLatitude(car.getLocation().getLatitude());
        carRecord.setLongitude(car.getLocation().getLongitude());
        carRecord.setUpdatedAt(car.getUpdatedAt());
        carRecord.setCreateAt(car.getCreatedAt());
        carRecord.setHasStop(!car.isFinish());
        carRecord.setProject(mapId);
        refreshCarMarker();
        findCarButton.setVisibility(View.VISIBLE);
    }

    void findCar() {
        // With no parked car the button parks instead; otherwise the dialog offers to navigate to
        // the car or to end the parking.
        if (!carRecord.isHasStop()) {
            parkCar();
            return;
        }
        findCarDialog = new FindCarDialog(this, carRecord, findCarNavigateClick(), v -> finishParking());
        findCarDialog.show();
    }

    private View.OnClickListener findCarNavigateClick() {
        // The car becomes a target place built from the stored record, and searchType is forced to
        // target so chooseRegion does not take it as a start.
        return v -> {
            findCarDialog.dismiss();
            LocationRegionData car = new LocationRegionData();
            car.setName(carRecord.getRegionName());
            car.setFloorName(carRecord.getFloor());
            car.setLatitude(carRecord.getLatitude());
            car.setLongitude(carRecord.getLongitude());
            searchType = "target";
            chooseRegion(car);
        };
    }

    void finishParking() {
        findCarDialog.dismiss();
        // Needs a parked car with an objectId; carRecord is reset only after the server accepts
        // the change, in parkingEndSaved.
        CarCheck car = ParseObject.createWithoutData(CarCheck.class, carRecord.getObjectId());
        car.put(CarCheck.IS_FINISH, true);
        car.saveInBackground(ParkingEndSavedCallback.create(this));
    }

    // ---- CarCheckView ----

    /** The members of the location-share group. */
    @Override
    public void showRecords(String groupId, List<LocationShare> list) {
        // Members that quit are skipped, and isMe marks the row saved with this device's id.
        List<LocationRegionData> members = new ArrayList<>();
        for (LocationShare share : list) {
            if (share.isQuit()) {
                continue;
            }
            LocationRegionData member = new LocationRegionData();
            member.setName(share.getUserName());
            member.setDeviceId(share.getDeviceId());
            member.setFloorName(share.getFloor());
            member.setLatitude(share.getLocation().getLatitude());
            member.setLongitude(share.getLocation().getLongitude());
            member.setMe(deviceId().equals(share.getDeviceId()));
            member.setObjectId(share.getObjectId());
            member.setActive(true);
            members.add(member);
        }
        // the dialog shows groupMembers itself, and refills it from the list given
        if (locationShareDialog != null) {
            locationShareDialog.updateRegions(members);
        } else {
            groupMembers.clear();
            groupMembers.addAll(members);
        }
    }

    /** The target POI the map was opened with. */
    @Override
    public void showCarCheck(Poi poi) {
        LocationRegionData target = new LocationRegionData();
        target.setName(poi.getName());
        target.setFloorName(poi.getFloor());
        target.setLatitude(poi.getLat());
        target.setLongitude(poi.getLon());
        showRegionDetail(target);
    }

    /** After leaving a group: the group's remaining members. */
    @Override
    public void showCheckRecords(String groupId, List<LocationShare> list) {
        LogUtils.info("share", "group " + groupId + " has " + list.size() + " members left");
    }

    @Override
    public void showCheckList(String key, ArrayList<LocationRegionData> list) {
        // An empty answer shows a toast and leaves any earlier result panel as it was.
        if (list.isEmpty()) {
            ToastUtils.show(R.string.ipsmap_no_result);
            return;
        }
        showResults(key, list);
    }

    @Override
    public void showZones(ArrayList<TrackingRecord> items) {
    }

    @Override
    public void showSummaries(List<UserSummary> list) {
    }

    @Override
    public void showNames(List<String> names) {
    }

    // ---- handlers the listener classes call ----

    static void cancelQuitGroup(DialogInterface dialog, int which) {
        // The cancel handlers only close their dialog and need no activity.
        dialog.dismiss();
    }

    static void cancelStopNavigation(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static void cancelJoinLinkedGroup(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** Confirms leaving the location-share group. */
    static void confirmQuitGroup(IpsMapActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.quitGroup();
    }

    /** Confirms ending the navigation. */
    static void confirmStopNavigation(IpsMapActivity activity, DialogInterface dialog, int which) {
        // State 0 drops the whole route, so both ends must be chosen again.
        dialog.dismiss();
        activity.uiState = 0;
        activity.applyUiState();
    }

    /** Confirms turning Bluetooth on. */
    static void confirmEnableBluetooth(IpsMapActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }

    /** Confirms ending the parking. */
    static void confirmFinishParking(IpsMapActivity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finishParking();
    }

    /** Confirms joining the group of a shared link. */
    static void confirmJoinLinkedGroup(IpsMapActivity activity, String code, DialogInterface dialog, int which) {
        // A join dialog is created but not shown, so that queryAnswered has a shareJoinDialog to
        // close when the code is found.
        dialog.dismiss();
        activity.shareJoinDialog = new ShareJoinDialog(activity, GroupCodeListener.create(activity), JoinDialogDismissListener.create(activity));
        findGroup(activity, code);
    }

    static void joinDialogClosed(IpsMapActivity activity, DialogInterface dialog) {
        AnalyticsTracker.trackJoinDialogClick("Close");
    }

    /** A 4-digit group code entered: the group must exist. */
    static void findGroup(IpsMapActivity activity, String code) {
        // The code is matched only among this map's rows whose quit flag is not true, so a group
        // whose members have all left counts as not found.
        ParseQuery<LocationShare> query = ParseQuery.getQuery(LocationShare.class);
        query.whereEqualTo(LocationShare.groupIdKey, code).whereNotEqualTo(LocationShare.isQuitKey, true)
                .whereEqualTo(LocationShare.projectKey, ParseObject.createWithoutData("MappingProject", activity.mapId));
        query.findInBackground(ParseQueryCallback.create(activity, code));
    }

    static void volumeChanged(IpsMapActivity activity, boolean volumeOn) {
        // Turning voice off drops the speaker; turning it on builds a new one and checks the
        // volume.
        if (volumeOn) {
            activity.initSpeaker();
            activity.checkVolume();
        } else {
            activity.stopSpeech();
            activity.speaker = null;
        }
    }

    static void resultPanelStateChanged(IpsMapActivity activity, int state) {
        // Only state 4 of the panel moves the bottom toolbar back to its resting place; other
        // states leave it.
        if (state == 4) {
            activity.resetBottomViews();
        }
    }

    /** A search result chosen in the result panel. */
    static void showChosenResult(IpsMapActivity activity, int position) {
        // resultPanelData checks the position, so a position outside resultRegions yields null and
        // nothing happens.
        LocationRegionData region = (LocationRegionData) activity.resultPanelData(position);
        if (region != null) {
            activity.showRegionDetail(region);
        }
    }

    /** "Go" on a search result. */
    static void goToResult(IpsMapActivity activity, int position) {
        LocationRegionData region = (LocationRegionData) activity.resultPanelData(position);
        if (region != null) {
            activity.searchType = "target";
            activity.chooseRegion(region);
        }
    }

    Object resultPanelData(int position) {
        List<LocationRegionData> list = resultRegions;
        // Example: with three results, positions 0 to 2 return entries while 3 and -1 return null;
        // before any search the list is null and every position returns null.
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    /** A member chosen in the location-share list: show where they are. */
    static void showMember(IpsMapActivity activity, int position) {
        // Positions are checked against groupMembers; locationShareDialog must exist, as the
        // member list is shown in it.
        if (position >= 0 && position < activity.groupMembers.size()) {
            activity.locationShareDialog.dismiss();
            activity.showRegionDetail(activity.groupMembers.get(position));
        }
    }

    static void floorPicked(IpsMapActivity activity, WheelPicker picker, Object data, int position) {
        // The picked data object is ignored; only the position, checked against floorNames,
        // selects the floor.
        if (position >= 0 && position < activity.floorNames.size()) {
            activity.mapView.showFloor(activity.floorNames.get(position));
        }
    }

    static void zoomChanged(IpsMapActivity activity, float zoom) {
        // Every zoom change overwrites homeZoom, so after the first change it no longer holds the
        // project default.
        activity.homeZoom = zoom;
    }

    static void mapMoved(IpsMapActivity activity, int width, int height) {
        // Following stops only when the map view's mode is already MODE_NONE; a move while the
        // centre lock is on leaves isFollowing set.
        if (activity.isFollowing && activity.mapView.getMode() == SAILSMapView.MODE_NONE) {
            activity.isFollowing = false;
        }
    }

    static void mapModeChanged(IpsMapActivity activity, int mode) {
        // Only the centre-lock bit counts; rotation alone does not mean following.
        activity.isFollowing = (mode & SAILSMapView.MODE_CENTER_LOCK) != 0;
        activity.findViewById(R.id.iv_lock).setSelected(activity.isFollowing);
    }

    /** A tap on places of the map: the innermost one is shown. */
    static void placesTapped(IpsMapActivity activity, List list) {
        // From route preview on, states 3 and above, taps on places are ignored, so a route or
        // navigation is not replaced by a popup; the first place in the list is the one shown.
        if (list == null || list.isEmpty() || activity.uiState >= 3) {
            return;
        }
        activity.showRegionDetail(toRegionData((Region) list.get(0)));
    }

    /** A tap on the map outside any place. */
    static void emptyTapped(IpsMapActivity activity) {
        // Only closes a place popup in state 1; in other states an empty tap does nothing.
        if (activity.uiState == 1) {
            activity.hideDetailPanel();
            activity.uiState = 0;
            activity.applyUiState();
        }
    }

    static void mapRefreshed(IpsMapActivity activity) {
        activity.refreshFloorOverlays();
    }

    /** The engine lost the building (the user left it). */
    static void leftBuilding(IpsMapActivity activity) {
        activity.showTip(activity.getString(R.string.ipsmap_not_in_this_building));
    }

    static void stepTaken(IpsMapActivity activity, int steps) {
        activity.stepCounter = activity.stepCounter % 29;
    }

    /** The engine switched floors: follow it when the map follows the user. */
    static void engineFloorSwitched(IpsMapActivity activity, String floorId) {
        // Unknown floors and a null id give index -1 and are ignored, as is every switch while the
        // user moves the map freely.
        if (activity.isFollowing && activity.findFloorIndex(floorId) >= 0) {
            activity.mapView.showFloor(floorId);
        }
    }

    /** The car's end of parking saved. */
    static void parkingEndSaved(IpsMapActivity activity, ParseException e) {
        // The local record is cleared only after the server accepts the finish flag; on failure
        // the car stays shown as parked.
        if (e != null) {
            ToastUtils.show(R.string.ipsmap_update_car_fail);
            return;
        }
        activity.carRecord.reset();
        activity.refreshCarMarker();
    }

    /** The car's place saved. */
    static void carSaved(IpsMapActivity activity, String key, ParseException e) {
        // On success the toast comes first, then pendingCar, set by the latest saveCar, is copied
        // into carRecord.
        if (e != null) {
            ToastUtils.show(R.string.ipsmap_update_car_fail);
            return;
        }
        ToastUtils.show(R.string.ipsmap_update_car_sucess);
        activity.showCar(activity.pendingCar);
    }

    /** The new group's owner row saved. */
    static void groupRowSaved(IpsMapActivity activity, boolean owner, String group, ParseException e) {
        // The analytics event is sent for every save, joins included; the owner flag does not
        // change what happens here.
        AnalyticsTracker.trackLocationShareCreate(e == null ? "Success" : "Fail", "Map");
        if (e != null) {
            activity.showError(new IpsException(e, e.getCode()));
            return;
        }
        activity.onGroupJoined(group);
        activity.showGroupDialog();
    }

    static void groupLocationSaved(ParseException e) {
        if (e != null) {
            LogUtils.warn("share", "location not saved: " + e.getMessage());
        }
    }

    /** The rating saved. */
    static void ratingSaved(IpsMapActivity activity, ParseException e) {
        if (e != null) {
            activity.showError(new IpsException(e, e.getCode()));
            return;
        }
        ToastUtils.show(R.string.ipsmap_update_sucess);
        activity.finishDialog.reset();
        activity.finishTopPanel.hide();
        activity.uiState = 0;
        activity.applyUiState();
    }

    /** Answers of the car query (filter deviceId) and of the group query (filter = the group code). */
    static void queryAnswered(IpsMapActivity activity, String filter, List list, ParseException e) {
        // The filter decides what the list means. The car branch takes the first row, which
        // loadCarRecord sorted newest first, and an empty car answer only records the project.
        if (e != null) {
            activity.showError(new IpsException(e, e.getCode()));
            return;
        }
        if (CarCheck.DEVICE_ID.equals(filter)) {
            if (!list.isEmpty()) {
                activity.showCar((CarCheck) list.get(0));
            } else {
                activity.carRecord.setProject(activity.mapId);
            }
            return;
        }
        // Group branch: an empty list means the code is not known for this map; otherwise this
        // device gets its own non-owner row with the my-location name, and joining finishes in
        // groupRowSaved.
        if (list.isEmpty()) {
            ToastUtils.show(R.string.ipsmap_wrong_groupId);
            return;
        }
        activity.shareJoinDialog.dismiss();
        activity.newShareRow(null, filter, false).saveInBackground(GroupRowSavedCallback.create(activity, false, filter));
        AnalyticsTracker.trackLocationShareJoin("Code", "Location Share");
    }

    static void voiceSearch(IpsMapActivity activity, String text) {
        // searchType is set to target before the presenter answers, so a place chosen from its
        // results through chooseRegion counts as the target.
        activity.searchType = "target";
        activity.presenter.loadSynonyms(activity.mapId, text);
    }

    /** Locate me: back to the user's position and follow them. */
    static void locateMe(IpsMapActivity activity, View view) {
        // Without a position inside the map only the tip shows. The map first changes to the
        // user's floor, then centres and locks; the location sheet opens only in state 0 outside a
        // group.
        if (!activity.isLocatedInMap()) {
            activity.showTip(activity.notLocatedTip);
            return;
        }
        if (!activity.sailsEngine.getCurrentFloorId().equals(activity.mapView.getCurrentBrowseFloorName())) {
            activity.mapView.showFloor(activity.sailsEngine.getCurrentFloorId());
        }
        activity.mapView.centerOnEngineLocation();
        activity.isFollowing = true;
        activity.mapView.setMode(SAILSMapView.MODE_CENTER_LOCK | SAILSMapView.MODE_ROTATE);
        activity.showLocationInfo(activity.uiState == 0 && !activity.isGroupSession);
    }

    static void lockClicked(IpsMapActivity activity, View view) {
        activity.toggleLockMode();
    }

    static void searchTarget(IpsMapActivity activity, View view) {
        activity.openSearch("target");
    }

    /** Voice search on the map. */
    static void startVoiceSearch(IpsMapActivity activity, View view) {
        activity.startVoiceInput(MapVoiceResultListener.create(activity));
    }

    /** "Navigate" in the place popup. */
    static void navigateToPlace(IpsMapActivity activity, View view) {
        activity.hideDetailPanel();
        activity.searchType = "target";
        activity.chooseRegion(activity.detailRegion);
    }

    /** "Share" in the place popup. */
    static void sharePlace(IpsMapActivity activity, View view) {
        LocationRegionData region = activity.detailRegion;
        // The link carries loc_name, loc_floor, lat and lng, the extras onMapReady reads to show
        // the same place on another device.
        String url = "https://links.example/share?map_id=" + activity.mapId + "&loc_name=" + region.getName()
                + "&loc_floor=" + region.getFloorName() + "&lat=" + region.getLatitude() + "&lng=" + region.getLongitude();
        activity.sharePanel = new SharePopup(activity, region.getName(), activity.currentBuildingName, url, null, "locRegion",
                closeShareClick());
        activity.sharePanel.show(activity.rootView);
    }

    /** The panel closes itself after a share or a cancel; nothing else is to be done then. */
    private static View.OnClickListener closeShareClick() {
        return v -> { };
    }

    /** "Start" in the route preview. */
    static void startNavigationClick(IpsMapActivity activity, View view) {
        activity.startNavigation();
    }

    /** "Stop" on the navigation bar. */
    static void askStopNavigation(IpsMapActivity activity, View view) {
        new ConfirmDialog(activity, activity.getString(R.string.ipsmap_stop_nav), StopNavigationConfirmListener.create(activity),
                StopNavigationCancelListener.create());
    }

    /** "Info" on the navigation bar: pause or go on. */
    static void toggleNavigationPause(IpsMapActivity activity, View view) {
        // Example: 4 becomes 5 and 5 becomes 4; any other state also becomes 4.
        activity.uiState = activity.uiState == 4 ? 5 : 4;
        activity.applyUiState();
    }

    /** Closing the rating dialog. */
    static void closeRating(IpsMapActivity activity, View view) {
        // Ends like ratingSaved, but without saving: state 0 clears the route.
        activity.finishDialog.reset();
        activity.finishTopPanel.hide();
        activity.uiState = 0;
        activity.applyUiState();
    }

    /** Sending the rating. */
    static void sendRating(IpsMapActivity activity, View view) {
        activity.saveFeedback();
    }

    /** The car button: park here, or find the parked car. */
    static void carButtonClicked(IpsMapActivity activity, View view) {
        activity.findCar();
    }

    static void hideLocationInfo(IpsMapActivity activity) {
        activity.showLocationInfo(false);
    }

    static void routeRefreshDue(IpsMapActivity activity) {
        activity.refreshRoute();
    }

    /** Start positioning again once Bluetooth may be on. */
    static void restartPositioning(IpsMapActivity activity) {
        // Stopping first is what lets onLocationGranted get past its isStarted check and set the
        // engine up again.
        stopEngine(activity);
        activity.onLocationGranted();
    }

    static void startLoadingMap(IpsMapActivity activity) {
        activity.loadMap();
    }

    static void stopEngine(IpsMapActivity activity) {
        // The check keeps a stop from reaching an engine that never started, for example when the
        // map did not load.
        if (activity.sailsEngine.isStarted()) {
            activity.sailsEngine.stop();
        }
    }

    /** 10 s after positioning started: a tip when there is still no position. */
    static void tipIfNotLocated(IpsMapActivity activity) {
        // Besides the tip, the signal-strength row is made visible.
        if (!activity.isLocatedInMap()) {
            activity.signalStrengthLayout.setVisibility(View.VISIBLE);
            activity.showTip(activity.notLocatedTip);
        }
    }

    /** Every few seconds while in a group: save my place, read the members'. */
    static void refreshGroup(IpsMapActivity activity) {
        // Each run posts the own-location save, asks the presenter for the members and reposts
        // itself; the chain ends on the first run after isGroupSession turns false, or when
        // refreshTask is removed.
        if (!activity.isGroupSession) {
            return;
        }
        uiHandler.post(GroupLocationSaveRunnable.create(activity));
        activity.presenter.loadGroupMembers(activity.mapId, activity.groupId);
        uiHandler.postDelayed(activity.refreshTask, GROUP_REFRESH_MS);
    }

    /** The guidance of the current position. */
    static void updateNavigationPanel(IpsMapActivity activity, RouteState state) {
        activity.navigationPanel.setTarget(activity.getRegionName(activity.targetRegion));
        // While remainingTimeText is null the countdown keeps its last text.
        if (activity.remainingTimeText != null) {
            activity.navigationPanel.setCountdown(activity.remainingTimeText);
        }
    }
}
