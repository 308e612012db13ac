/*
 * Wraps the indoor map engine and its map view to locate the device inside one mapping project and
 * push IpsLocation results to a LocationListener. start() runs a Parse query for visible projects,
 * picks the one whose objectId equals mapId and loads its cloud building, and only then starts
 * locating through a MapHandler message. It also sets up route drawing, resets the route and
 * starts a one-second Timer. Results travel as handler messages: a delayed REPORT_LOCATION builds
 * and delivers an IpsLocation, while LOCATION_NONE delivers null if no fix arrives within
 * refreshInterval. refresh() re-arms one of these, stop() cancels them along with the engine and
 * timer, and RouteListener reads and writes the package-private routing fields.
 */
package com.quarovia.location.ipsmap;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quarovia.location.R;
import com.quarovia.location.ipsmap.model.entity.AppInfo;
import com.quarovia.location.ipsmap.model.entity.MappingProject;
import com.quarovia.location.ipsmap.model.entity.Punch;
import com.quarovia.location.ipsmap.navigation.NavigationBuilder;
import com.quarovia.location.ipsmap.utils.AppUtils;
import com.quarovia.location.ipsmap.utils.DistanceUtils;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.ToastUtils;
import com.quarovia.location.uploadlocation.Uploader;
import com.quarovia.location.uploadlocation.UploadRequest;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseQuery;
import com.fenrovia.engine.SAILSMapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance owns its own engine, map view and handler, but refreshInterval and uploader are
 * static and shared by all instances.
 */
public class MapController {

    /**
     * 设置上报频率
     *
     */
    private static int refreshInterval = 10000;

    /**
     * Static, so setUploader on any instance replaces it for every controller.
     */
    public static Uploader uploader;

    /**
     * 当前地图的id
     */
    String mapId;

    /**
     * Only set by the three-argument constructor; saveLocation adds it to the record only when
     * non-null.
     */
    private String userId;
    /**
     * Copied from IpsMapSdk.appRecord by queryMaps; saveLocation does nothing while it is null.
     */
    private AppInfo appInfo;
    /**
     * Set by queryMaps to the project whose objectId equals mapId; refresh and saveLocation treat
     * null as not loaded, while startLocating and RouteListener read it without a check.
     */
    MappingProject mapInfo;

    /**
     * Every report goes here; refresh and the engine callback schedule reports only while it is
     * non-null.
     */
    LocationListener locationListener;

    /**
     * start() sets 4; SecondsTask cancels the timer at 6 or 0, RouteListener sets 0 for an
     * oversized path and reacts to distance changes only at 4 or 5.
     */
    int state;
    Context context;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it is bound to the
     * constructing thread's looper and every location callback runs there.
     */
    MapHandler handler;
    private com.fenrovia.engine.MarkerManager markerManager;
    /**
     * Set true on route start and false on route stop by RouteListener.
     */
    boolean routeActive;
    SAILSMapView mapView;
    com.fenrovia.engine.MapController engine;
    /**
     * Last remaining route distance stored by RouteListener while state is 4 or 5.
     */
    int remainingDistance;
    /**
     * Cleared once a query result has been handled, so a second callback for the same query is
     * ignored; queryMaps sets it back to true.
     */
    boolean needsMapLoad = true;
    /**
     * Lets the engine callback switch to the GPS floor once; cleared by the first callback that
     * sees a fix.
     */
    boolean needsCentering = true;
    NavigationBuilder navigationBuilder;
    com.fenrovia.engine.RoutingManager routingManager;
    /**
     * Read by RouteListener.onLeftRoute, which reroutes only when it is not MODE_IDLE.
     */
    int mode;
    private static final int MODE_IDLE = 0;
    private static final int MODE_LOCATING = 1;
    private static final int MODE_ROUTING = 2;

    private Timer timer;
    private com.fenrovia.engine.annotation.LayerGroup overlayGroup;
    private List<com.fenrovia.engine.annotation.Overlay> overlays;
    private long elapsedSeconds;
    private List<com.fenrovia.engine.MapController.RoutePoint> markers;

    /**
     * Creates the engine with the cloud server URL from resources and attaches it to a new map
     * view; nothing loads until start().
     */
    public MapController(Context context, String mapId) {
        this.mapId = mapId;
        this.context = context;
        handler = new MapHandler();
        engine = new com.fenrovia.engine.MapController(context);
        engine.setServerUrl(context.getString(R.string.ips_location_cloud_server));
        mapView = new SAILSMapView(context);
        mapView.setSAILSEngine(engine);
    }

    /**
     * Same setup as the two-argument constructor, plus userId.
     */
    public MapController(Context context, String mapId, String userId) {
        this.userId = userId;
        this.mapId = mapId;
        this.context = context;
        handler = new MapHandler();
        engine = new com.fenrovia.engine.MapController(context);
        engine.setServerUrl(context.getString(R.string.ips_location_cloud_server));
        mapView = new SAILSMapView(context);
        mapView.setSAILSEngine(engine);
    }


    /**
     * Writes the static field, so the new value applies to every controller and to delays armed
     * afterwards, not to messages already queued.
     */
    public void setRefreshInterval(int refreshInterval) {
        MapController.refreshInterval = refreshInterval;
    }

    public void setLocationListener(LocationListener locationListener) {
        this.locationListener = locationListener;
    }

    /**
     * 设置上传接口类
     */
    public void setUploader(Uploader uploader) {
        MapController.uploader = uploader;
    }

    /**
     * A null or empty appkey is replaced before the request is sent with appType and the current
     * timestamp.
     */
    public void sendUpload(String deviceId, int appType, String appkey) {

        if (TextUtils.isEmpty(appkey)) {
            appkey = "YOUR_APP_KEY";
        }

        UploadRequest uploadRequest = new UploadRequest();
        uploadRequest.setType(appType);
        uploadRequest.send(appkey, DistanceUtils.getTimestamp());
    }

    /**
     * 设置寻路监听
     */
    public void setRouteListener(String toId, ResultCallback callback) {
        this.routeKey = toId;
        this.routeListener = callback;
    }


    /**
     * Runs the three scheduled actions on the handler's thread; refresh, startLocating and the
     * engine callback queue them with delays, and stop removes all three kinds.
     */
    private class MapHandler extends Handler {

        public static final int HANDLER_START_LOCATING = 0;
        public static final int HANDLER_LOCATION_NONE = 1;
        public static final int HANDLER_REPORT_LOCATION = 2;

        public MapHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_REPORT_LOCATION:
                    reportLocation();
                    break;
                case HANDLER_START_LOCATING:
                    startLocating();
                    break;
                case HANDLER_LOCATION_NONE:
                    if (locationListener != null) {
                        // Reports null only if the engine still has no fix when the timeout fires.
                        if (!engine.isPositionFixed()) {
                            locationListener.onLocation(null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isInsideMap() {
        // Short-circuits to false before touching mapView when engine is null or has no fix.
        return engine != null && engine.isPositionFixed() && mapView.isInsideMap(new com.fenrovia.engine.core.model.GeoPoint(engine.getLatitude(), engine.getLongitude()));
    }

    public void start() {
        // Asynchronous: locating starts later, when the engine callback posts HANDLER_START_LOCATING.
        this.queryMaps();
        // Must run before clearRoute, which dereferences overlays and routingManager assigned here.
        setupRouting();
        clearRoute();
        mode = MODE_LOCATING;
        // 4 is one of the two states RouteListener.onRemainingDistance acts on.
        state = 4;
        applyMode();
        // The engine is started here while map data is still loading; startLocating starts it
        // again after the building loads, with floor and scan settings.
        resumeEngine();
        startTimer();
    }

    /**
     * Keeps at most one report pending: with no fix and refreshInterval 10000, two calls 3 s apart
     * arm a single null report, because the second call returns early.
     */
    public void refresh() {
        /**如果还有上次的消息，就不再继续执行了**/
        if (handler.hasMessages(MapHandler.HANDLER_LOCATION_NONE) || handler.hasMessages(MapHandler.HANDLER_REPORT_LOCATION)) {
            return;
        }
        // With a fix the report follows in 500 ms; without one the null report waits
        // refreshInterval, so the engine callback can still replace it with a real report.
        if (engine != null && mapInfo != null && engine.isPositionFixed() && locationListener != null) {
            handler.sendEmptyMessageDelayed(MapHandler.HANDLER_REPORT_LOCATION, 500);
        } else if (engine != null && mapInfo != null && !engine.isPositionFixed() && locationListener != null) {
            //10秒 还获取不到定位就上报一个空数据吧
            handler.sendEmptyMessageDelayed(MapHandler.HANDLER_LOCATION_NONE, refreshInterval);
        } else {
            // Reached when the engine, the map or the listener is missing, so a missing listener
            // alone also requeries the maps.
            queryMaps();
        }
    }

    /**
     * Removing the queued messages keeps reports from arriving after stop; the cancelled timer
     * stays referenced until startTimer replaces it.
     */
    public void stop() {
        stopLocating();
        handler.removeMessages(MapHandler.HANDLER_START_LOCATING);
        handler.removeMessages(MapHandler.HANDLER_LOCATION_NONE);
        handler.removeMessages(MapHandler.HANDLER_REPORT_LOCATION);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Writes one location record to Parse in the background, but only when force is true and both
     * project and app info are loaded; otherwise it returns silently.
     */
    private void saveLocation(String locationRegion, boolean force) {
        if (!force || mapInfo == null || appInfo == null) {
            return;
        }

        Punch punchPoint = new Punch();
        // Floor and coordinates are read from the engine at call time.
        punchPoint.put("floor", engine.getCurrentFloorId());

        if (!TextUtils.isEmpty(locationRegion)) {
            punchPoint.put("locationRegion", locationRegion);
        }

        // Same latitude/longitude pair that reportLocation stores.
        ParseGeoPoint point = new ParseGeoPoint(engine.getLatitude(), engine.getLongitude());
        punchPoint.put("lonlat", point);
        if (userId != null) {
            punchPoint.put("userId", userId);
        }
        punchPoint.put("project", mapInfo);
        punchPoint.put("app", appInfo);
        punchPoint.put("appName", AppUtils.getAppName(IpsMapSdk.context));
        // The result is only logged; a failure is not retried and reaches no listener.
        punchPoint.saveInBackground(e -> {
            if (e != null) {
                LogUtils.warn(context.getString(R.string.ipsmap_update_car_fail), e.getCause() + "  " + e.getMessage());
            } else {
                LogUtils.warn("eeee", context.getString(R.string.ipsmap_update_car_sucess));
            }
        });
    }

    /**
     * Runs an asynchronous Parse query for the app's visible projects, excluding debug ones unless
     * IpsMapSdk.debug is set; without an app record it only shows a toast.
     */
    private void queryMaps() {
        this.needsMapLoad = true;

        if (IpsMapSdk.appRecord != null) {
            this.appInfo = IpsMapSdk.appRecord;
            ParseQuery<MappingProject> query = IpsMapSdk.appRecord.getProject().getQuery();
            query.whereEqualTo("visible", true);
            //非debug模式查询非debug的地图
            if (!IpsMapSdk.debug) {
                query.whereEqualTo("isDebug", false);
            }
            // With CACHE_THEN_NETWORK the callback can run twice, once from the cache and once
            // from the network, which is why needsMapLoad gates it.
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
            query.findInBackground((list, e) -> {
                if (e != null) {
                    e.printStackTrace();
                    // 缓存未命中(120)时不提示
                    if (e.getCode() != ParseException.CACHE_MISS && needsMapLoad) {
                        ToastUtils.show(R.string.ips_location_no_permission_read_this_map);
                    }
                    return;
                }
                if (!needsMapLoad) {
                    return;
                }
                needsMapLoad = false;
                for (int i = 0; i < list.size(); i++) {
                    // The first project whose objectId equals mapId wins.
                    MappingProject project = list.get(i);
                    if (project.getObjectId().equals(mapId)) {
                        mapInfo = project;
                        break;
                    }
                }
                // mapInfo is only assigned on a match, so a value from an earlier query stays when
                // nothing matches now.
                if (mapInfo == null) {
                    ToastUtils.show(R.string.ips_location_no_permission_read_this_map);
                    return;
                }
                // Loading the building needs both a building id and a cloud token; if either is
                // empty, only a toast is shown.
                if (!mapInfo.getBuildingId().isEmpty() && !mapInfo.getCloudToken().isEmpty()) {
                    // 首次定位成功时加载楼层并上报位置
                    engine.setRoutingListener(() -> {
                        // If the null report is still pending when a fix arrives, a real report
                        // replaces it and the floor switch is skipped; otherwise the first fix
                        // shows the GPS floor and schedules a report.
                        if (engine.isPositionFixed() && handler.hasMessages(MapHandler.HANDLER_LOCATION_NONE) && locationListener != null) {
                            handler.sendEmptyMessageDelayed(MapHandler.HANDLER_REPORT_LOCATION, 500);
                            handler.removeMessages(MapHandler.HANDLER_LOCATION_NONE);
                            needsCentering = false;
                        }
                        if (engine.isPositionFixed() && needsCentering) {
                            needsCentering = false;
                            mapView.showFloor("" + mapInfo.getGpsFloorlayer());
                            if (locationListener != null) {
                                handler.sendEmptyMessageDelayed(MapHandler.HANDLER_REPORT_LOCATION, 500);
                            }
                        }
                    });
                    // Locating starts only after this succeeds, through a handler message so that
                    // it runs on the handler's thread; a failed load starts nothing.
                    engine.loadCloudBuilding(mapInfo.getCloudToken(), mapInfo.getBuildingId(), new com.fenrovia.engine.MapController.CloudLoadCallback() {
                        @Override
                        public void onSuccess(String s) {
                            handler.sendEmptyMessage(MapHandler.HANDLER_START_LOCATING);
                        }

                        @Override
                        public void onFailed(String s) {
                        }
                    });
                    return;
                }
                ToastUtils.show(R.string.ips_lcoation_info_lack);
            });
        } else {
            ToastUtils.show(R.string.ips_location_init_ipsmap_fail);
        }
    }

    /**
     * 启动定位
     */
    private void startLocating() {
        if (this.engine != null) {
            // mapInfo is dereferenced without a check; HANDLER_START_LOCATING is only sent after
            // mapInfo is assigned.
            this.engine.setGpsFloor("" + this.mapInfo.getGpsFloorlayer());
            this.engine.setFloorDetectParams(this.mapInfo.getInToOut(), this.mapInfo.getOutToIn(), this.mapInfo.getPowerThreshold());
            this.engine.setBleScanEnabled(true);
            this.engine.setMode(2080);
            this.engine.start();

            // Arms the null-location report, which the engine callback cancels once the engine has
            // a fix.
            handler.sendEmptyMessageDelayed(MapHandler.HANDLER_LOCATION_NONE, refreshInterval);
        }
    }

    /**
     * 停止定位
     */
    private void stopLocating() {
        if (this.engine != null && this.engine.isStarted()) {
            this.engine.stop();
        }
    }

    /**
     * Uses the name of the first region at the position unless its type is freedom, boundary or
     * lock; in that case, or when there is no region, it falls back to the nearest named region,
     * and it may end with an empty string.
     */
    private String getCurrentRegion() {
        String region = "";
        List<com.fenrovia.engine.Region> currentZone = engine.getRegionsAtLocation();
        if (currentZone != null && currentZone.size() > 0) {
            region = currentZone.get(0).type;

            if (region != null && (region.equals("freedom") || region.equals("boundary") || region.equals("lock"))) {
                region = findNearestRegionName();
            } else {
                region = currentZone.get(0).name;
            }
        } else {
            region = findNearestRegionName();
        }

        return region;
    }

    /**
     * Takes the first region engine.getNearestRegions returns from the candidates collected on
     * every floor.
     */
    private String findNearestRegionName() {
        String nearestRegion = "";
        ArrayList<com.fenrovia.engine.Region> areas = collectAvailableLocations();

        // Returns "" whenever engine.isTracking() is false or no nearby zone comes back.
        if (engine.isTracking() && areas != null) {
            List<com.fenrovia.engine.Region> nearbyAreas = engine.getNearestRegions(areas);
            if (nearbyAreas != null && nearbyAreas.size() > 0) {
                nearestRegion = nearbyAreas.get(0).name;
            }
        }

        return nearestRegion;
    }

    /**
     * Gathers the zones of all floors, dropping freedom, boundary and lock types and keeping zones
     * with a null type; returns an empty list, never null.
     */
    private ArrayList<com.fenrovia.engine.Region> collectAvailableLocations() {
        ArrayList<com.fenrovia.engine.Region> result = new ArrayList<com.fenrovia.engine.Region>();
        List<String> floorNames = engine.getFloorIdList();

        if (floorNames != null) {
            for (String floorName : floorNames) {
                List<com.fenrovia.engine.Region> zones = engine.getFloorZones(floorName);
                if (zones != null) {
                    for (com.fenrovia.engine.Region zone : zones) {
                        if (zone.type == null || !(zone.type.equals("freedom") || zone.type.equals("boundary") || zone.type.equals("lock"))) {
                            result.add(zone);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Ticks every second after a one-second delay, on the Timer's own thread rather than the
     * handler's.
     */
    private void startTimer() {
        this.elapsedSeconds = 0;

        // A start() without stop() first replaces the running timer, which must end too.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.timer = new Timer();
        this.timer.schedule(new SecondsTask(), 1000, 1000);
    }

    /**
     * Requires setupRouting to have run, since overlays and routingManager are null before it.
     */
    private void clearRoute() {
        overlays.clear();

        engine.clearRoute();
        // Same call RouteListener.onLeftRoute makes to replan.
        routingManager.reroute();
    }

    /**
     * Styles the route path and a wider outline behind it: with strokes of 8 and 13 times the
     * display density, the outline shows 2.5 density units on each side of the path.
     */
    private void setupRouting() {
        this.routingManager = this.mapView.getRoutingManager();
        this.routingManager.getPathPaint().setColor(0xff4990e2);
        this.routingManager.getPathPaint().setStyle(Paint.Style.STROKE);
        this.routingManager.getPathPaint().setAlpha(255);
        this.routingManager.getPathPaint().setStrokeWidth(8 * com.fenrovia.engine.annotation.Display.density);
        this.routingManager.getPathPaint().setStrokeJoin(Paint.Join.ROUND);
        this.routingManager.getPathPaint().setStrokeCap(Paint.Cap.ROUND);
        this.routingManager.getPathPaint().setFilterBitmap(true);
        this.routingManager.getPathPaint().setAntiAlias(true);

        this.routingManager.getPathOutlinePaint().setColor(0x00ffffff);
        this.routingManager.getPathOutlinePaint().setStyle(Paint.Style.STROKE);
        this.routingManager.getPathOutlinePaint().setAlpha(200);
        this.routingManager.getPathOutlinePaint().setStrokeWidth(13 * com.fenrovia.engine.annotation.Display.density);
        this.routingManager.getPathOutlinePaint().setStrokeJoin(Paint.Join.ROUND);
        this.routingManager.getPathOutlinePaint().setStrokeCap(Paint.Cap.ROUND);
        this.routingManager.getPathOutlinePaint().setFilterBitmap(true);
        this.routingManager.getPathOutlinePaint().setAntiAlias(true);

        this.routingManager.setRouteMode(6);
        this.routingManager.setArrowVisible(true);

        this.markerManager = this.mapView.getMarkerManager();

        this.overlayGroup = new com.fenrovia.engine.annotation.LayerGroup();
        this.overlays = this.overlayGroup.getOverlays();

        // RouteListener receives this controller and changes its routing fields directly.
        this.routingManager.setOnRoutingListener(new RouteListener(this));
    }

    /**
     * Reads the engine state when the message is delivered, not when it was queued; every sender
     * checked that locationListener was non-null.
     */
    private void reportLocation(){
        IpsLocation ipsLocation = new IpsLocation();

        ipsLocation.setFloor(engine.getCurrentFloorId());

        double latitude = engine.getLatitude();
        double longitude = engine.getLongitude();
        ipsLocation.setLatitude(latitude);
        ipsLocation.setLongitude(longitude);
        ipsLocation.setFloorDescription(engine.getFloorDescription(engine.getCurrentFloorId()));
        com.fenrovia.engine.core.model.GeoPoint point = new com.fenrovia.engine.core.model.GeoPoint(engine.getLatitude(), engine.getLongitude());
        boolean insideMap = mapView.isInsideMap(point);
        ipsLocation.setInThisMap(insideMap);

        // nearLocationRegion stays null when no region name is found.
        String currRegion = getCurrentRegion();
        if (!TextUtils.isEmpty(currRegion)) {
            ipsLocation.setNearLocationRegion(currRegion);
        }

        locationListener.onLocation(ipsLocation);
    }

    private void applyMode() {
        // mode is forced to MODE_LOCATING before the switch, so only the 2080 branch runs.
        mode = MODE_LOCATING;
        if (this.engine == null || this.mapView == null) {
            return;
        }

        switch (mode) {
            case MODE_IDLE:
                this.engine.setMode(10240);
                break;
            case MODE_LOCATING:
                this.engine.setMode(2080);
                break;
            case MODE_ROUTING:
                this.engine.setMode(2050);
                break;
            default:
                break;
        }

        // The locator marker is always shown; the map view follows and rotates with the position
        // only while the engine is tracking.
        this.mapView.setLocatorMarkerVisible(true);

        if (this.engine.isTracking()) {
            mapView.setMode(SAILSMapView.MODE_CENTER_LOCK | SAILSMapView.MODE_ROTATE);
        } else {
            mapView.setMode(SAILSMapView.MODE_NONE);
        }
    }

    /**
     * Starts the engine without the floor and scan settings that startLocating applies.
     */
    private void resumeEngine() {
        this.engine.start();
    }

    private String routeKey = null;
    private ResultCallback routeListener;

    /**
     * Runs on the Timer thread: counts seconds and cancels its own timer once state becomes 6 or
     * 0, for example after RouteListener sets 0.
     */
    private class SecondsTask extends TimerTask {

        @Override
        public void run() {
            elapsedSeconds++;

            if (state == 6 || state == 0) {
                timer.cancel();
            }
        }
    }
}
