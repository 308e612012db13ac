/*
 * Owns a MapCore and drives it. loadCloudBuilding fetches a building's files on a background
 * thread and installs the parsed FloorMap on the main thread. start registers sensors and a
 * Bluetooth LE scan, and onBeaconHeard batches the scan results into applyScan, which asks the
 * core for a floor fix and informs the listeners. Floor, region and route queries read the shared
 * MapCore state and currentFloorId, which setActiveFloor keeps in step. StationSelector is static,
 * so start and setGpsFloor change it for every controller.
 */
package com.fenrovia.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's facade: loads a building from the building-data server, runs positioning from the
 * phone's sensors and Bluetooth LE scans, and answers floor, region and geometry questions.
 */
public class MapController {

    /** A point of a route. */
    public static class RoutePoint {
        public double lon, lat;
        public int floorNumber;
        public String floorId;
        public String floorDescription;
        public Region tag;

        public RoutePoint(double lon, double lat) {
            this.lon = lon;
            this.lat = lat;
        }
    }

    /** Called on every location update. */
    public interface RoutingListener {
        void onLocationChanged();
    }

    public interface MapLoadListener {
        void onLoaded();

        void onLoadFailed(String message);

        void onProgress(boolean mapDataDone, int percentage);
    }

    public interface CloudLoadCallback {
        void onSuccess(String message);

        void onFailed(String message);
    }

    /** What the Bluetooth scans show: a reset, the scan position with the floors heard, the floor picked. */
    public interface BeaconStatusListener {
        void onReset();

        void onBeaconPosition(float latitude, float longitude, List<Integer> floors, int accuracy);

        void onFloorDetected(int floorNumber);
    }

    public interface FloorSwitchListener {
        void onFloorSwitched(String floorId);
    }

    public interface StepListener {
        void onStep(int steps);
    }

    public interface OutOfBuildingListener {
        void onOutOfBuilding();
    }

    /** Flag: the floor comes from the GPS floor (setGpsFloor) rather than from scans. */
    public static final int FLAG_GPS_FLOOR = 8192;
    /** Flag: fences switch the active floor automatically. */
    public static final int FLAG_AUTO_FLOOR = 2048;

    public SAILSMapView mapView;
    final MapCore state;
    /**
     * Empty until setActiveFloor; route snapping and region lookups compare against it.
     */
    String currentFloorId = "";
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String serverUrl;
    private int flags;
    private boolean started;
    private boolean bleScanEnabled = true;
    /**
     * Starts true, so the first fix that finds no floor already reports leaving the building.
     */
    private boolean inBuilding = true;
    private File buildingDir;
    private List<RoutePoint> route;
    private RoutingListener routingListener;
    private MapLoadListener mapLoadListener;
    private BeaconStatusListener beaconStatusListener;
    private FloorSwitchListener floorSwitchListener;
    private StepListener stepListener;
    private OutOfBuildingListener outOfBuildingListener;
    private ScanCallback scanCallback;
    /**
     * Maps each MAC to the last level heard since the previous fix; applyScan empties it.
     */
    private final Map<String, Double> scanLevels = new HashMap<>();

    public MapController(Context context) {
        this.context = context;
        this.state = new MapCore(this);
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    public void setRoutingListener(RoutingListener listener) {
        routingListener = listener;
    }

    public void setOnMapLoadListener(MapLoadListener listener) {
        mapLoadListener = listener;
    }

    public void setOnBeaconStatusListener(BeaconStatusListener listener) {
        beaconStatusListener = listener;
    }

    public void setOnFloorSwitchListener(FloorSwitchListener listener) {
        floorSwitchListener = listener;
    }

    public void setOnStepListener(StepListener listener) {
        stepListener = listener;
    }

    public void setOnOutOfBuildingListener(OutOfBuildingListener listener) {
        outOfBuildingListener = listener;
    }

    /**
     * Downloads the building's files (GET {server}/buildings/{id}/index?token=, then each listed
     * file) into the app's files folder and reads them; listeners and the callback hear on the main
     * thread. A copy kept from an earlier download is shown first (onLoaded); the downloaded data
     * is reported by onProgress(true, 100).
     */
    public void loadCloudBuilding(final String cloudToken, final String buildingId, final CloudLoadCallback callback) {
        final File dir = new File(context.getFilesDir(), "buildings/" + buildingId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked before downloading. With a saved copy the callback hears about the saved
                // copy, and the final show passes no callback, so the callback fires once per
                // call.
                boolean cached = new File(dir, "floorlist.xml").exists();
                try {
                    if (cached)
                        show(read(dir, buildingId), dir, false, callback);
                    String base = serverUrl + "/buildings/" + URLEncoder.encode(buildingId, "UTF-8");
                    // A null token is sent as an empty token parameter.
                    String token = "?token=" + URLEncoder.encode(cloudToken == null ? "" : cloudToken, "UTF-8");
                    List<String> names = new ArrayList<>();
                    try (BufferedReader r = new BufferedReader(new InputStreamReader(open(base + "/index" + token), "UTF-8"))) {
                        // The index lists one file name per line; lines are trimmed and blank ones
                        // skipped.
                        for (String line; (line = r.readLine()) != null; )
                            if (!line.trim().isEmpty())
                                names.add(line.trim());
                    }
                    // The folder is created only after the index has been read, so a failed index
                    // request creates no folder.
                    if (!dir.isDirectory() && !dir.mkdirs())
                        throw new IOException("cannot create " + dir);
                    for (int i = 0; i < names.size(); i++) {
                        // The name goes URL-encoded into the request and unchanged into the local
                        // file path.
                        try (InputStream in = open(base + "/files/" + URLEncoder.encode(names.get(i), "UTF-8") + token);
                             OutputStream out = new FileOutputStream(new File(dir, names.get(i)))) {
                            byte[] buf = new byte[8192];
                            for (int n; (n = in.read(buf)) > 0; )
                                out.write(buf, 0, n);
                        }
                        // Integer percentage of files done: with 3 files it reports 33, 66 and
                        // 100. An empty index skips the loop, so there is no division by zero.
                        final int pct = (i + 1) * 100 / names.size();
                        post(() -> {
                            if (mapLoadListener != null)
                                mapLoadListener.onProgress(false, pct);
                        });
                    }
                    show(read(dir, buildingId), dir, true, cached ? null : callback);
                } catch (final Exception e) {
                    // Any failure, including one while reading the saved copy, reaches
                    // onLoadFailed; the callback hears about it only when there was no saved copy.
                    post(() -> {
                        if (mapLoadListener != null)
                            mapLoadListener.onLoadFailed(String.valueOf(e.getMessage()));
                        if (callback != null && !cached)
                            callback.onFailed(String.valueOf(e.getMessage()));
                    });
                }
            }
        }).start();
    }

    /**
     * A new FloorMap is built on each call. A false result from loadFloors becomes an IOException,
     * which loadCloudBuilding reports as a load failure.
     */
    private static FloorMap read(File dir, String buildingId) throws Exception {
        FloorMap map = new FloorMap(buildingId, "");
        if (!map.loadFloors(dir))
            throw new IOException("no floorlist.xml in building " + buildingId);
        return map;
    }

    /** Makes the building the engine's map, on the main thread. */
    private void show(final FloorMap map, final File dir, final boolean downloaded, final CloudLoadCallback callback) {
        // Fences and freedom zones are collected again from all floors. The active floor is looked
        // up again by id in the new map, because the old Floor objects belong to the replaced
        // FloorMap.
        post(() -> {
            buildingDir = dir;
            state.floorMap = map;
            state.fences = collectRegions("boundary");
            state.freedomZones = collectRegions("freedom");
            if (state.currentFloor != null)
                state.setFloor(findFloor(state.currentFloor.id));
            if (mapLoadListener != null) {
                if (downloaded)
                    mapLoadListener.onProgress(true, 100);
                else
                    mapLoadListener.onLoaded();
            }
            if (callback != null)
                callback.onSuccess(dir.getPath());
        });
    }

    /**
     * Both timeouts are 10 s. Any status other than 200, even another 2xx status, throws with the
     * status and the URL.
     */
    private static InputStream open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
            throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
        return c.getInputStream();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Needs state.floorMap to be set; show assigns it just before calling this.
     */
    private List<Region> collectRegions(String type) {
        List<Region> result = new ArrayList<>();
        for (Floor f : state.floorMap.floors)
            for (Region r : f.zones)
                if (type.equals(r.type))
                    result.add(r);
        return result;
    }

    public boolean isIndoorMapLoaded() {
        return state.floorMap != null;
    }

    Floor findFloor(String floorId) {
        // Linear search by id; a null map or a null id gives null.
        if (state.floorMap == null || floorId == null)
            return null;
        for (Floor f : state.floorMap.floors)
            if (f.id.equals(floorId))
                return f;
        return null;
    }

    /** Ids of the building's floors, lowest first. */
    public List<String> getFloorIdList() {
        List<String> ids = new ArrayList<>();
        if (state.floorMap != null)
            for (Floor f : state.floorMap.floors)
                ids.add(f.id);
        return ids;
    }

    public String getFloorDescription(String floorId) {
        Floor f = findFloor(floorId);
        if (f == null)
            return "";
        return f.description != null ? f.description : f.name;
    }

    /**
     * A floor's .xml file wins over its .jpg; VOID means neither exists in the building folder, or
     * no building has been shown yet.
     */
    public SAILSMapView.FloorSource getFloorType(String floorId) {
        if (getFloorFile(floorId) != null)
            return SAILSMapView.FloorSource.Vector;
        if (getFloorMapFile(floorId) != null)
            return SAILSMapView.FloorSource.JPG;
        return SAILSMapView.FloorSource.VOID;
    }

    public File getFloorFile(String floorId) {
        File f = buildingDir == null ? null : new File(buildingDir, floorId + ".xml");
        return f != null && f.exists() ? f : null;
    }

    public File getFloorMapFile(String floorId) {
        File f = buildingDir == null ? null : new File(buildingDir, floorId + ".jpg");
        return f != null && f.exists() ? f : null;
    }

    public List<Region> getFloorZones(String floorId) {
        Floor f = findFloor(floorId);
        return f == null ? null : f.zones;
    }

    /** Sets the floor the user is on; the positioning core then snaps steps to its corridors. */
    public void setActiveFloor(String floorId) {
        // Unknown ids are ignored. state.setFloor runs even for the same id, but the switch
        // listener hears only about a real change.
        Floor f = findFloor(floorId);
        if (f == null)
            return;
        boolean changed = !floorId.equals(currentFloorId);
        currentFloorId = floorId;
        state.setFloor(f);
        if (changed && floorSwitchListener != null)
            floorSwitchListener.onFloorSwitched(floorId);
    }

    /** The floor taken while the GPS-floor flag is set, and the floor to start on. */
    public void setGpsFloor(String floorId) {
        // StationSelector.fallbackStation is static, and an unknown id sets it to null; the active
        // floor is set only when the core has none yet.
        StationSelector.fallbackStation = findFloor(floorId);
        if (state.currentFloor == null)
            setActiveFloor(floorId);
    }

    public void setFloorDetectParams(int inToOut, int outToIn, int powerThreshold) {
        StationSelector.setDefaultParams(inToOut, outToIn, powerThreshold);
    }

    public void setBleScanEnabled(boolean enabled) {
        bleScanEnabled = enabled;
    }

    /**
     * Replaces all flags at once. hasFlag needs every bit of its argument, so
     * hasFlag(FLAG_GPS_FLOOR | FLAG_AUTO_FLOOR) is true only when both are set.
     */
    public void setMode(int flags) {
        this.flags = flags;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    /** Starts positioning: sensors, step detection and Bluetooth LE scans. */
    public void start() {
        // A second call is ignored until stop. bleScanEnabled is read only here, so a change
        // applies at the next start.
        if (started)
            return;
        started = true;
        StationSelector.setController(this);
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null)
            state.registerSensors(sm);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Scanning needs the setting on, an adapter that is switched on, and an LE scanner;
        // otherwise only the sensors run.
        if (bleScanEnabled && adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    onBeaconHeard(result.getDevice().getAddress(), result.getRssi());
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult result : results)
                        onBeaconHeard(result.getDevice().getAddress(), result.getRssi());
                }
            };
            adapter.getBluetoothLeScanner().startScan(scanCallback);
        }
        // onReset is sent even when no scan was started.
        if (beaconStatusListener != null)
            beaconStatusListener.onReset();
    }

    public void stop() {
        if (!started)
            return;
        started = false;
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null)
            state.unregisterSensors(sm);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        // stopScan gets the same callback instance that startScan received.
        if (scanCallback != null && scanner != null)
            scanner.stopScan(scanCallback);
        scanCallback = null;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * One heard beacon: the levels heard since the last fix are kept, and a fix is made once a
     * second beacon is heard again (each beacon's last level counts).
     */
    void onBeaconHeard(String mac, double rssi) {
        // Example: A at -60, B at -70, then A again at -58. The second A triggers a fix from
        // {A:-60, B:-70}, and {A:-58} then starts the next batch.
        if (scanLevels.containsKey(mac))
            applyScan();
        scanLevels.put(mac, rssi);
    }

    /** Turns the collected levels into a scan of known beacons and runs a fix. */
    void applyScan() {
        // Without a map the levels are not cleared, so they carry over to the first fix after a
        // building is shown.
        if (state.floorMap == null || scanLevels.isEmpty())
            return;
        List<BeaconWrapper> scan = new ArrayList<>();
        // MACs are matched case-insensitively against every beacon of the map. Unknown MACs are
        // dropped, and an empty result still reaches onScan.
        for (Map.Entry<String, Double> e : scanLevels.entrySet())
            for (Beacon b : state.floorMap.beacons)
                if (e.getKey().equalsIgnoreCase(b.mac))
                    scan.add(new BeaconWrapper(b, e.getValue()));
        scanLevels.clear();
        // Strongest first: -50 sorts before -80.
        Collections.sort(scan, (a, b) -> Double.compare(b.getRssi(), a.getRssi()));
        StationSelector.Selection sel = state.onScan(scan);
        boolean found = sel != null && sel.found && sel.station != null;
        // Leaving the building is announced only on the change from found to not found; it stays
        // quiet until a later fix finds a floor again.
        if (!found && inBuilding && outOfBuildingListener != null)
            outOfBuildingListener.onOutOfBuilding();
        inBuilding = found;
        if (beaconStatusListener != null) {
            List<Integer> floors = new ArrayList<>();
            // Distinct floor numbers, in the order of the strongest beacon heard on each floor.
            for (BeaconWrapper bw : scan)
                if (bw.beacon.floor != null && !floors.contains(bw.beacon.floor.number))
                    floors.add(bw.beacon.floor.number);
            beaconStatusListener.onBeaconPosition((float) getLatitude(), (float) getLongitude(), floors, (int) Math.round(getAccuracy()));
            if (found)
                beaconStatusListener.onFloorDetected(sel.station.number);
        }
        if (found)
            onLocationChanged();
    }

    void onLocationChanged() {
        if (routingListener != null)
            routingListener.onLocationChanged();
    }

    void onStep(int steps) {
        if (stepListener != null)
            stepListener.onStep(steps);
    }

    public double getLatitude() {
        return state.latitude;
    }

    public double getLongitude() {
        return state.longitude;
    }

    public double getAccuracy() {
        return state.accuracy;
    }

    public double getStepLength() {
        return state.stepLength;
    }

    /** Compass and gyro heading in degrees. */
    public double getSensorHeading() {
        return state.sensorHeading;
    }

    /** Bearing of the corridor line the user walks along. */
    public double getBearing() {
        return state.lineBearing;
    }

    public boolean isPositionFixed() {
        // NaN in either coordinate means there is no position yet.
        return !Double.isNaN(state.latitude) && !Double.isNaN(state.longitude);
    }

    /** Locating in this building: started, on a known floor and with a position. */
    public boolean isTracking() {
        return started && state.currentFloor != null && isPositionFixed();
    }

    public boolean isNavigating() {
        return state.navigation.active;
    }

    public boolean isFreedomActive() {
        return StationSelector.isFreedomActive();
    }

    public String getCurrentFloorId() {
        return currentFloorId;
    }

    public int getCurrentFloorOrder() {
        return state.currentFloor == null ? 0 : state.currentFloor.number;
    }

    void setRoute(List<RoutePoint> route) {
        this.route = route;
        // Navigation is active exactly while a route is set.
        state.navigation.active = route != null;
    }

    public void clearRoute() {
        setRoute(null);
    }

    /** The position snapped to the route while navigating, else the position itself. */
    public double getRouteLatitude() {
        // Each getter snaps again on its own, so reading both between position updates gives a
        // matching pair.
        double[] p = snapToRoute();
        return p == null ? getLatitude() : p[0];
    }

    public double getRouteLongitude() {
        double[] p = snapToRoute();
        return p == null ? getLongitude() : p[1];
    }

    private double[] snapToRoute() {
        // Only segments with both ends on the current floor count, and the nearest snapped point
        // wins. With no such segment the result is null, and the getters fall back to the raw
        // position.
        if (route == null || !isPositionFixed())
            return null;
        double best = Double.MAX_VALUE;
        double[] result = null;
        for (int i = 0; i + 1 < route.size(); i++) {
            RoutePoint a = route.get(i), b = route.get(i + 1);
            if (!currentFloorId.equals(a.floorId) || !currentFloorId.equals(b.floorId))
                continue;
            double[] p = nearestOnSegment(a, b, getLongitude(), getLatitude());
            // p is {lat, lon}, hence p[1] before p[0] in the longitude-first distance call.
            double d = MapCore.distance(getLongitude(), getLatitude(), p[1], p[0]);
            if (d < best) {
                best = d;
                result = p;
            }
        }
        return result;
    }

    /** {lat, lon} of the point of segment a-b nearest to (lon, lat). */
    static double[] nearestOnSegment(RoutePoint a, RoutePoint b, double lon, double lat) {
        // Projects in plain degree coordinates with t clamped to 0..1. With a=(0,0) and b=(10,0),
        // the point (4,3) gives t=0.4 and {0, 4}, and the point (15,2) clamps to t=1 and {0, 10}.
        // A zero-length segment returns a.
        double dx = b.lon - a.lon, dy = b.lat - a.lat;
        double len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((lon - a.lon) * dx + (lat - a.lat) * dy) / len));
        return new double[]{a.lat + t * dy, a.lon + t * dx};
    }

    /** Regions of a floor containing the point, innermost first, or null when none does. */
    public List<Region> getRegionsAt(double lon, double lat, String floorId) {
        // An unknown floor gives null, as does a point that lies in no region; the order comes
        // from RegionComparator.
        List<Region> zones = getFloorZones(floorId);
        if (zones == null)
            return null;
        List<Region> result = new ArrayList<>();
        for (Region r : zones)
            if (r.contains(lon, lat))
                result.add(r);
        Collections.sort(result, new Region.RegionComparator());
        return result.isEmpty() ? null : result;
    }

    /** The innermost region of the active floor at the point, or null. */
    public Region getRegionAt(double lon, double lat) {
        // Looks only on the active floor.
        List<Region> regions = getRegionsAt(lon, lat, currentFloorId);
        return regions == null ? null : regions.get(0);
    }

    public List<Region> getRegionsAtLocation() {
        return isPositionFixed() ? getRegionsAt(getLongitude(), getLatitude(), currentFloorId) : null;
    }

    public Region getCurrentRegion() {
        return isPositionFixed() ? getRegionAt(getLongitude(), getLatitude()) : null;
    }

    /** The given regions of the active floor, nearest to the user first. */
    public List<Region> getNearestRegions(List<Region> regions) {
        if (!isPositionFixed() || regions == null)
            return null;
        // Regions of other floors are dropped by comparing identity with the core's current floor.
        // Distance is measured to each region's lat/lon point, not to its outline.
        List<Region> result = new ArrayList<>();
        for (Region r : regions)
            if (r.floor == state.currentFloor)
                result.add(r);
        final double lon = getLongitude(), lat = getLatitude();
        Collections.sort(result, (a, b) -> Double.compare(MapCore.distance(lon, lat, a.lon, a.lat), MapCore.distance(lon, lat, b.lon, b.lat)));
        return result;
    }

    /** Metres between two points, longitude first. */
    public double distance(double lon1, double lat1, double lon2, double lat2) {
        return MapCore.distance(lon1, lat1, lon2, lat2);
    }

    /** Bearing in degrees (0..360, clockwise from north) from point 1 to point 2, longitude first. */
    public static double bearing(double lon1, double lat1, double lon2, double lat2) {
        // MapCore.bearing takes latitude first, so the arguments are reordered here.
        return MapCore.bearing(lat1, lon1, lat2, lon2);
    }
}
