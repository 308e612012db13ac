/*
 * Tests the indoor map engine end to end under Robolectric. MapController downloads a building
 * from a local BuildingDataServer into engine.state, and the tests then check floor display in
 * SAILSMapView, routing through RoutingManager, FloorMap and RouteSearch, beacon-scan positioning,
 * step counting and heading from sensor events, region and geometry queries, and route drawing.
 * Load-listener callbacks and any listener a test adds are all written as strings into the shared
 * events list, so assertions mostly read its tail. load() pumps the main looper until the load
 * callback has fired and, on success, until the final "true 100" progress event. Some tests write
 * their own building XML into the cache directory and restart the server on that directory.
 */
package com.fenrovia.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.fenrovia.cloud.BuildingDataServer;
import com.fenrovia.engine.core.model.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineTest {
    private BuildingDataServer server;
    private MapController engine;
    /**
     * Every listener appends here in call order, and a new list is made for each test.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Serves the buildings stored under stubs/building-server; start(0) returns the URL given
        // to the engine.
        server = new BuildingDataServer(new File("stubs/building-server"));
        engine = new MapController(RuntimeEnvironment.getApplication());
        engine.setServerUrl(server.start(0));
        engine.setOnMapLoadListener(new MapController.MapLoadListener() {
            public void onLoaded() { events.add("loaded"); }
            public void onLoadFailed(String message) { events.add("failed " + message); }
            // Progress is recorded as "<mapDataDone> <percentage>", for example "false 25".
            public void onProgress(boolean mapDataDone, int percentage) { events.add(mapDataDone + " " + percentage); }
        });
    }

    @After
    public void tearDown() {
        engine.stop();
        server.stop();
    }

    private String load(String token, String building) throws InterruptedException {
        // A one-element array, so the anonymous callback can store the result.
        final String[] result = new String[1];
        engine.loadCloudBuilding(token, building, new MapController.CloudLoadCallback() {
            public void onSuccess(String message) { result[0] = "ok"; }
            public void onFailed(String message) { result[0] = "fail " + message; }
        });
        // Keeps waiting while no result has come, or while the result is "ok" but "true 100" has
        // not been seen; a failure ends the wait at once. && binds tighter than ||, and the loop
        // gives up after 500 rounds of 10 ms.
        for (int i = 0; i < 500 && (result[0] == null || !events.contains("true 100") && result[0].equals("ok")); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    /**
     * Looks a region up by name on one floor. The AssertionError carries the name, so a missing
     * region fails the test with it.
     */
    private static Region region(MapController engine, String floor, String name) {
        for (Region r : engine.getFloorZones(floor))
            if (name.equals(r.name))
                return r;
        throw new AssertionError(name);
    }

    @Test
    public void loadsBuildingFromServer() throws Exception {
        assertEquals("ok", load("demo-token", "demo"));
        // The first load reports four data steps and then "true 100", with no "loaded" event.
        assertEquals(Arrays.asList("false 25", "false 50", "false 75", "false 100", "true 100"), events);
        // Loaded again, the kept copy is shown first, then the download is reported.
        events.clear();
        load("demo-token", "demo");
        assertEquals("loaded", events.get(0));
        assertEquals("true 100", events.get(events.size() - 1));
        assertEquals(Arrays.asList("1", "2"), engine.getFloorIdList());
        // engine.state is read directly to check the parsed model.
        FloorMap map = engine.state.floorMap;
        // The label list starts with a "+ FLOOR" entry before one label per floor.
        assertEquals(Arrays.asList("+ FLOOR", "F01   Lobby", "F02   Clinics"), map.floorLabels);
        assertEquals(8, map.nodes.size());
        assertEquals(2, map.transfers.size());
        assertEquals(4, map.beacons.size());
        // floors.get(1) is the second floor, whose first beacon has id 21.
        Beacon b = map.floors.get(1).beacons.get(0);
        assertEquals(21, b.id);
        assertEquals("C0:FE:00:00:02:01", b.mac);
        assertEquals(-60, b.rssi, 0);
        assertEquals("Clinics", engine.getFloorDescription("2"));
    }

    @Test
    public void loadFailuresAreReported() throws Exception {
        // An empty token gets HTTP 401 and an unknown building HTTP 404; both reach onFailed, and
        // the engine stays unloaded.
        assertTrue(load("", "demo").startsWith("fail HTTP 401"));
        assertTrue(load("demo-token", "nowhere").startsWith("fail HTTP 404"));
        assertFalse(engine.isIndoorMapLoaded());
        assertTrue(events.get(events.size() - 1).startsWith("failed"));
    }

    private SAILSMapView mapView() {
        return mapView(new SAILSMapView(RuntimeEnvironment.getApplication()));
    }

    private SAILSMapView mapView(SAILSMapView view) {
        view.setSAILSEngine(engine);
        // An exact 400x400 measure and layout gives the view a known size, so projections and
        // centre points are fixed.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        return view;
    }

    @Test
    public void showsAndSwitchesFloors() throws Exception {
        load("demo-token", "demo");
        SAILSMapView view = mapView();
        view.setOnFloorChangedListener(new SAILSMapView.FloorChangedListener() {
            public void onFloorChanged(String nextFloor) { events.add("left " + nextFloor); }
            public void onFloorLoaded(String newFloor) { events.add("shown " + newFloor); }
        });
        // An unknown floor "9" returns false and adds no events, so the last three events come
        // from floors 1 and 2.
        assertTrue(view.showFloor("1"));
        assertTrue(view.showFloor("2"));
        assertFalse(view.showFloor("9"));
        assertEquals(Arrays.asList("shown 1", "left 1", "shown 2"), events.subList(events.size() - 3, events.size()));
        assertEquals("2", view.getCurrentBrowseFloorName());
        // The same longitude with latitude 31.981 lies north of the building outline, so it is
        // outside.
        assertTrue(view.isInsideMap(new GeoPoint(31.98009, 120.8902)));
        assertFalse(view.isInsideMap(new GeoPoint(31.981, 120.8902)));
        view.setMode(SAILSMapView.MODE_CENTER_LOCK);
        view.getMapViewPosition().setCenter(new GeoPoint(31.98005, 120.8901));
        Bundle state = new Bundle();
        // The saved bundle carries the floor, the centre-lock mode and the centre into a new view.
        view.saveState(state);
        SAILSMapView restored = mapView();
        restored.restoreState(state);
        assertEquals("2", restored.getCurrentBrowseFloorName());
        assertTrue(restored.isCenterLocked());
        assertEquals(120.8901, restored.getMapViewPosition().getCenter().longitude, 1e-9);
        // Writing the engine state directly stands in for a location fix, which
        // centerOnEngineLocation then centres on.
        engine.state.latitude = 31.9801;
        engine.state.longitude = 120.8903;
        restored.centerOnEngineLocation();
        assertEquals(31.9801, restored.getMapViewPosition().getCenter().latitude, 1e-9);
        assertEquals(120.8903, restored.getMapViewPosition().getCenter().longitude, 1e-9);
    }

    @Test
    public void routesAcrossFloors() throws Exception {
        load("demo-token", "demo");
        SAILSMapView view = mapView();
        RoutingManager routing = view.getRoutingManager();
        // Recorder adds "start" when routing begins, so the last event shows reroute() started it.
        routing.setOnRoutingListener(new Recorder());
        routing.setStartRegion(region(engine, "1", "Pharmacy"));
        routing.setTargetRegion(region(engine, "2", "Clinic"));
        routing.reroute();
        assertEquals("start", events.get(events.size() - 1));
        List<MapController.RoutePoint> route = routing.getRoutePoints();
        assertEquals(1, route.get(0).floorNumber);
        assertEquals(2, route.get(route.size() - 1).floorNumber);
        int elevator = 0;
        for (MapController.RoutePoint p : route)
            if (p.tag != null && "elevator".equals(p.tag.subtype))
                elevator++;
        // Two route points carry the elevator tag: one where the route leaves floor 1 and one
        // where it arrives on floor 2.
        assertEquals(2, elevator);
        // Along the corridor and back: 30 m on each floor plus the elevator stops and the ends.
        double length = engine.state.floorMap.pathLength(route);
        assertTrue("length " + length, length > 65 && length < 90);
    }

    @Test
    public void wheelchairRouteFromAnotherStartIsFound() throws Exception {
        load("demo-token", "demo");
        RoutingManager routing = mapView().getRoutingManager();
        // The finally block puts mode 0 back even when an assertion fails.
        routing.setRouteMode(RouteMode.WHEELCHAIR);
        try {
            routing.setTargetRegion(region(engine, "2", "Clinic"));
            routing.setStartRegion(region(engine, "1", "Hall F1"));
            routing.reroute();
            assertNotNull(routing.getRoutePoints());
            // The same target from farther away reuses the search, which must have covered it.
            routing.setStartRegion(region(engine, "1", "Pharmacy"));
            routing.reroute();
            assertNotNull(routing.getRoutePoints());
            // The second route still starts on floor 1, so it was rebuilt for the new start and
            // not taken from the first search.
            assertEquals(1, routing.getRoutePoints().get(0).floorNumber);
        } finally {
            routing.setRouteMode(0);
        }
    }

    @Test
    public void edgeCostsFollowMetres() throws Exception {
        load("demo-token", "demo");
        List<RouteSearch.Node> nodes = engine.state.floorMap.nodes;
        // RouteSearch's cost between the first two nodes is about 15 m, within 1.
        assertEquals(15, RouteSearch.estimateCost(nodes.get(0), nodes.get(1)), 1);
    }

    /**
     * The test's own building: on each floor a door at stop 1, stairs 9 m east of it, and 10 m
     * north of it a corridor east to a lift.
     */
    private void loadStairsAndLift() throws Exception {
        // Each floor file is filled by String.format with f and 3 - f. For f = 1 this gives stair
        // region "11" at stop 2 linked to "21", elevator "12" at stop 4 linked to "22", and Door
        // "13" at longitude 120.89001. Floor 2 gets "21", "22" and "23", linked back to "11" and
        // "12", with its Door at 120.89002. Stop 2 is 0.0001° east of stop 1 (about 9 m), stop 3
        // is 0.0000898° north (about 10 m), and stop 4 lies a further 0.0003° east.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "own/lift");
        dir.mkdirs();
        Files.write(new File(dir, "floorlist.xml").toPath(), "<FloorList><floor id='1' number='1' name='1F'/><floor id='2' number='2' name='2F'/></FloorList>".getBytes());
        for (int f = 1; f <= 2; f++)
            Files.write(new File(dir, f + ".xml").toPath(), String.format("<floor><stop id='1' lat='31.98' lon='120.89' next='2 3'/><stop id='2' lat='31.98' lon='120.8901'/>"
                    + "<stop id='3' lat='31.9800898' lon='120.89' next='4'/><stop id='4' lat='31.9800898' lon='120.8903'/><region id='%d1' type='transfer' subtype='stair' stops='2' linked='%d1'/>"
                    + "<region id='%1$d2' type='transfer' subtype='elevator' stops='4' linked='%2$d2'/><region id='%1$d3' name='Door' lat='31.98' lon='120.8900%1$d'/></floor>", f, 3 - f).getBytes());
        // The server is restarted on the parent directory, so building "lift" is served from the
        // "lift" subdirectory written above.
        server.stop();
        server = new BuildingDataServer(dir.getParentFile());
        engine.setServerUrl(server.start(0));
        assertEquals("ok", load("demo-token", "lift"));
    }

    /**
     * Joins the subtypes of the tagged route points, for example "stair stair".
     */
    private static String transfers(List<MapController.RoutePoint> route) {
        StringBuilder s = new StringBuilder();
        for (MapController.RoutePoint p : route)
            if (p.tag != null)
                s.append(p.tag.subtype).append(' ');
        return s.toString().trim();
    }

    @Test
    public void wheelchairRouteAfterNormalRouteTakesTheLift() throws Exception {
        loadStairsAndLift();
        RoutingManager routing = mapView().getRoutingManager();
        routing.setStartRegion(region(engine, "1", "Door"));
        routing.setTargetRegion(region(engine, "2", "Door"));
        routing.reroute();
        // The normal route takes the stairs: stop 2 is about 9 m from the door, while the lift is
        // about 10 m north and then about 28 m east.
        assertEquals("stair stair", transfers(routing.getRoutePoints()));
        // So does a path from the door to a point, searched from the point's end.
        FloorMap map = engine.state.floorMap;
        // The point 120.89002, 31.98 is where floor 2's Door region was written.
        assertEquals("stair stair", transfers(map.computePath(120.89002, 31.98, map.floors.get(1), region(engine, "1", "Door"))));
        routing.setRouteMode(RouteMode.WHEELCHAIR);
        try {
            // Once wheelchair mode is set, the same path must switch to the lift, so the earlier
            // stair search must not be reused.
            assertEquals("elevator elevator", transfers(map.computePath(120.89002, 31.98, map.floors.get(1), region(engine, "1", "Door"))));
            routing.reroute();
            assertEquals("elevator elevator", transfers(routing.getRoutePoints()));
        } finally {
            routing.setRouteMode(0);
        }
    }

    @Test
    public void northSouthEdgesCostTheirLength() throws Exception {
        loadStairsAndLift();
        List<RouteSearch.Node> nodes = engine.state.floorMap.nodes;
        // Nodes 0 and 2 stand for stops 1 and 3 of the first floor, 0.0000898° of latitude apart:
        // 0.0000898 × about 111,320 m ≈ 10 m.
        assertEquals(10, RouteSearch.estimateCost(nodes.get(0), nodes.get(2)), 1);
    }

    @Test
    public void pathAfterARouteToElsewhereSearchesAgain() throws Exception {
        load("demo-token", "demo");
        FloorMap map = engine.state.floorMap;
        // Both paths run from the corridor's east end to the Pharmacy and give 4 points. The
        // computeRoute call to the Elevator in between must not leave its search in the way of the
        // second path.
        List<MapController.RoutePoint> path = map.computePath(120.8903707, 31.9800898, map.floors.get(0), region(engine, "1", "Pharmacy"));
        assertEquals(4, path.size());
        assertNotNull(map.computeRoute(120.890053, 31.9800898, map.floors.get(0), region(engine, "1", "Elevator"), false, false));
        path = map.computePath(120.8903707, 31.9800898, map.floors.get(0), region(engine, "1", "Pharmacy"));
        assertNotNull(path);
        assertEquals(4, path.size());
    }

    @Test
    public void floorAndStopIdsThatRunTogetherStayApart() throws Exception {
        // Floor "1" with stop 11 and floor "11" with stop 1.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "own/ids");
        dir.mkdirs();
        // If floor and stop ids were joined as text, floor "1" stop "11" and floor "11" stop "1"
        // would both become "111".
        Files.write(new File(dir, "floorlist.xml").toPath(), "<FloorList><floor id='1' number='1' name='1F'/><floor id='11' number='2' name='2F'/></FloorList>".getBytes());
        for (String f : new String[]{"1", "11"})
            Files.write(new File(dir, f + ".xml").toPath(), ("<floor><stop id='1' lat='31.98' lon='120.89' next='" + (f.equals("1") ? 11 : 2) + "'/><stop id='"
                    + (f.equals("1") ? 11 : 2) + "' lat='31.98' lon='120.8901'/></floor>").getBytes());
        // FloorMap is built directly with a null second argument, and loadFloors reads the
        // directory written above.
        FloorMap map = new FloorMap("ids", null);
        assertTrue(map.loadFloors(dir));
        // Every node, including the end stops that have no next attribute, must have exactly one
        // neighbour on its own floor, so each link is expected to work both ways.
        for (RouteSearch.Node node : map.nodes) {
            assertEquals(1, node.neighbors.size());
            assertSame(node.floor, node.neighbors.get(0).floor);
        }
    }

    private class Recorder implements RoutingManager.RoutingEventListener {
        public void onRoutingStart() { events.add("start"); }
        public void onRoutingStop() { events.add("stop"); }
        public void onRouteFailed() { events.add("failed"); }
        public void onLeftRoute() { events.add("left"); }
        public void onRemainingDistance(int meters) { events.add("remaining " + meters); }
        public void onRouteIndexChanged(int index, int count) { }
        public void onArrived(Region target) { events.add("arrived"); }
        public void onRouteUpdated(List<MapController.RoutePoint> route, int index) { }
    }

    private void scan(ScanCallback callback, String... macAndRssi) {
        // Feeds the callback directly, taking pairs of MAC address and RSSI; each ScanResult has
        // no scan record and timestamp 0.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (int i = 0; i < macAndRssi.length; i += 2)
            callback.onScanResult(0, new ScanResult(adapter.getRemoteDevice(macAndRssi[i]), null, Integer.parseInt(macAndRssi[i + 1]), 0));
    }

    @Test
    public void picksFloorAndPositionFromBeaconScans() throws Exception {
        load("demo-token", "demo");
        // Bluetooth is enabled before start() so the engine registers a scan callback, which is
        // then taken from the shadow scanner.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        engine.setOnFloorSwitchListener(floorId -> events.add("floor " + floorId));
        engine.start();
        engine.setOnOutOfBuildingListener(() -> events.add("outside"));
        ScanCallback callback = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Two faint beacons are not enough to be inside the building.
        scan(callback, "C0:FE:00:00:02:01", "-90", "C0:FE:00:00:02:02", "-91", "C0:FE:00:00:02:01", "-90");
        // The weak readings mark the device as outside the building and leave the floor id empty.
        assertEquals("outside", events.get(events.size() - 1));
        assertEquals("", engine.getCurrentFloorId());
        // These MACs belong to the second floor's beacons (see loadsBuildingFromServer), and
        // strong readings select floor "2".
        scan(callback, "C0:FE:00:00:02:01", "-56", "C0:FE:00:00:02:02", "-79", "C0:FE:00:00:02:01", "-56");
        assertEquals("2", engine.getCurrentFloorId());
        assertEquals("floor 2", events.get(events.size() - 1));
        // The fingerprint at the corridor's west end matches best.
        assertEquals(31.9800898, engine.getLatitude(), 1e-6);
        assertEquals(120.890053, engine.getLongitude(), 1e-6);
        assertEquals("Hall F2", engine.getCurrentRegion().name);
    }

    @Test
    public void oneAntennaAccessPointsGiveExtraCells() {
        // cellStore is static and shared by every CellPositionModel, so it is replaced by a new
        // MapCore built on this test's engine.
        CellPositionModel.cellStore = new MapCore(engine);
        String[] macs = {"00:11:22:33:44:01", "00:11:22:33:44:02", "00:11:22:33:44:03"};
        for (String mac : macs)
            CellPositionModel.cellStore.accessPoints.add(new AccessPoint(AccessPoint.MODEL_1, 0, 0, mac, 2, 1));
        CellPositionModel model = new CellPositionModel(0, 0);
        List<Waypoint> cells = new ArrayList<>();
        for (String mac : macs)
            cells.add(new Waypoint(Waypoint.macToLong(mac), "1"));
        // The RSSI list runs parallel to cells; macs[0] at -50 is the strongest.
        assertTrue(model.buildExtraCells(cells, Arrays.asList(-50.0, -90.0, -70.0)));
        // Three cells from the strongest access point, then three from another one (all fresh
        // estimators still hold -100, so the first two lead).
        assertEquals(6, model.extraCells.size());
        assertEquals(Waypoint.macToLong(macs[0]), model.extraCells.get(0).mac);
        assertEquals(Waypoint.macToLong(macs[1]), model.extraCells.get(3).mac);
        // Two samples from the same antenna "1" give an angle of 0.
        AngleEstimator single = new AngleEstimator(CellPositionModel.cellStore.accessPoints.get(0));
        single.addSample(-60, "1");
        single.addSample(-61, "1");
        assertEquals(0, single.computeTheta(), 0);
        // Sums in ascending order (one sample, then two, then three): the strongest and the
        // runner-up give the cells.
        CellPositionModel ascending = new CellPositionModel(0, 0);
        cells = Arrays.asList(cells.get(0), cells.get(1), cells.get(1), cells.get(2), cells.get(2), cells.get(2));
        assertTrue(ascending.buildExtraCells(cells, Arrays.asList(-60.0, -60.0, -60.0, -60.0, -60.0, -60.0)));
        assertEquals(Waypoint.macToLong(macs[2]), ascending.extraCells.get(0).mac);
        assertEquals(Waypoint.macToLong(macs[1]), ascending.extraCells.get(3).mac);
        // Seven antennas, one of them reporting twice before the angle is computed.
        AngleEstimator seven = new AngleEstimator(new AccessPoint(AccessPoint.MODEL_2, 0, 0, macs[0], 2, 1));
        for (int a = 1; a <= 7; a++)
            seven.addSample(-60, Integer.toString(a));
        seven.addSample(-60, "3");
        seven.computeTheta();
    }

    @Test
    public void equalErrorsAndDistancesKeepTheirOrder() {
        CellPositionModel model = new CellPositionModel(0, 0);
        List<CellPositionModel.Estimate> estimates = new ArrayList<>();
        List<CellPositionModel.Candidate> candidates = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Estimate is an inner class, so it is built through model.new.
            estimates.add(model.new Estimate(i, 0, 0, Double.MAX_VALUE));
            candidates.add(new CellPositionModel.Candidate(i, 0, 0, 0, 0, 0, null));
        }
        // Collections.sort is stable, so the order is kept only if compareTo returns 0 for equal
        // errors and equal distances.
        Collections.sort(estimates);
        Collections.sort(candidates);
        for (int i = 0; i < 3; i++) {
            assertEquals(i, estimates.get(i).latitude, 0);
            assertEquals(i, candidates.get(i).latitude, 0);
        }
    }

    @Test
    public void stepTickLoopEndsWithItsDetector() throws Exception {
        CadenceDetector detector = new CadenceDetector(null);
        // Starts a repeating tick every 20 ms on the main looper.
        detector.startLoop(20);
        WeakReference<CadenceDetector> gone = new WeakReference<>(detector);
        detector = null;
        // Up to 20 GC requests, since one call may not collect the object. The assertion shows the
        // tick loop holds no strong reference to its detector.
        for (int i = 0; i < 20 && gone.get() != null; i++)
            System.gc();
        assertNull(gone.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After 100 ms of idling, Duration.ZERO shows nothing is queued, so the loop stopped once
        // its detector was gone.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void countsStepsAndKeepsHeading() throws Exception {
        load("demo-token", "demo");
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Application.SENSOR_SERVICE);
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // The shadow sensors are registered before start(), so the engine finds both and
        // subscribes to them.
        shadowOf(sm).addSensor(accel);
        shadowOf(sm).addSensor(magnetic);
        engine.setActiveFloor("1");
        // Places the user on floor 1 at the corridor's middle.
        engine.state.latitude = 31.9800898;
        engine.state.longitude = 120.8902118;
        engine.setOnStepListener(steps -> events.add("step " + steps));
        engine.setRoutingListener(() -> events.add("location"));
        engine.start();
        // Flat phone, magnetic north along +x: the phone points west. Two steps a second.
        for (int tick = 0; tick < 150; tick++) {
            // Vertical acceleration of 9.8 ± 3 at 2 Hz, with 0.02 s per tick. 150 ticks make 3 s,
            // about six peaks, hence the loose 3 to 7 range below.
            float a = (float) (9.8 + 3 * Math.sin(2 * Math.PI * 2 * tick * 0.02));
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel).setValues(new float[]{0, 0, a}).build());
            // A field of x 20, z -40 on a flat phone puts magnetic north along +x, which gives the
            // heading of about -90 checked below.
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[]{20, 0, -40}).build());
            // The detector keeps its 20 ms schedule on the real clock.
            Thread.sleep(20);
            // The paused main looper is moved on by the same 20 ms, so posted work keeps pace with
            // the real sleep.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        int steps = engine.state.steps;
        assertTrue("steps " + steps, steps >= 3 && steps <= 7);
        // A "location" event may come after the last step event, so the step count is checked in
        // the last or second-to-last event.
        assertEquals("step " + steps, events.get(events.size() - 1).startsWith("step") ? events.get(events.size() - 1) : events.get(events.size() - 2));
        assertEquals(-90, engine.getSensorHeading(), 5);
        assertTrue(events.contains("location"));
        // Walked west along the west-east corridor.
        assertTrue(engine.getLongitude() < 120.8902118);
    }

    @Test
    public void answersRegionAndGeometryQueries() throws Exception {
        load("demo-token", "demo");
        engine.setActiveFloor("1");
        // getRegionAt uses the active floor set above.
        assertEquals("Pharmacy", engine.getRegionAt(120.89005, 31.98004).name);
        // A point with no region gives null, not an empty list.
        assertNull(engine.getRegionsAt(120.8903, 31.98017, "1"));
        assertEquals(3, engine.getFloorZones("2").size());
        engine.state.latitude = 31.9800898;
        engine.state.longitude = 120.8903707;
        List<Region> nearest = engine.getNearestRegions(engine.getFloorZones("1"));
        // Sorted by distance from the state position at the corridor's east end: the Elevator
        // comes first and the Pharmacy third.
        assertEquals("Elevator", nearest.get(0).name);
        assertEquals("Pharmacy", nearest.get(2).name);
        // 0.0003177° of longitude at latitude 31.98° is 0.0003177 × 111,320 × cos 31.98° ≈ 30 m. A
        // due-east bearing is 90 and a due-north bearing is 0.
        assertEquals(30, engine.distance(120.890053, 31.9800898, 120.8903707, 31.9800898), 0.1);
        assertEquals(90, MapController.bearing(120.890053, 31.9800898, 120.8903707, 31.9800898), 0.1);
        assertEquals(0, MapController.bearing(120.89, 31.98, 120.89, 31.981), 0.1);
    }

    @Test
    public void drawsRouteOverlay() throws Exception {
        load("demo-token", "demo");
        // The view has the buffers recycled after the first frame; later frames get new ones.
        AtomicBoolean recycle = new AtomicBoolean(true);
        // getAndSet(false) returns true only for the first call, so only the first frame asks for
        // recycling.
        SAILSMapView view = mapView(new SAILSMapView(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean shouldRecycleBitmaps() {
                return recycle.getAndSet(false);
            }
        });
        view.showFloor("1");
        // Zoom 20 makes the corridor many pixels long inside the 400x400 view.
        view.getMapViewPosition().setZoomLevel(20);
        RoutingManager routing = view.getRoutingManager();
        routing.getPathPaint().setColor(0xffff0000);
        routing.setStartRegion(region(engine, "1", "Pharmacy"));
        routing.setTargetRegion(region(engine, "1", "Elevator"));
        routing.reroute();
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // Redraws up to 100 times, 20 ms apart, until the centre pixel turns red; if it never
        // does, the assertions below fail.
        for (int i = 0; i < 100 && bitmap.getPixel(200, 200) != 0xffff0000; i++) {
            Thread.sleep(20);
            view.draw(new Canvas(bitmap));
        }
        // The corridor runs through the view's centre (the floor's centre), west to east.
        Point mid = view.getProjection().latLongToPoint(new GeoPoint(31.9800898, 120.8902118), null);
        assertEquals(0xffff0000, bitmap.getPixel(mid.x, mid.y));
        // A pixel 30 px south of the corridor is not red, so only the route line is painted in the
        // path colour.
        assertNotEquals(0xffff0000, bitmap.getPixel(mid.x, mid.y + 30));
        // Under the route, the floor plan: the pharmacy's area in the south-west corner.
        Point shop = view.getProjection().latLongToPoint(new GeoPoint(31.980018, 120.8900212), null);
        // 0xffe8eef5 is the fill expected for the Pharmacy area on the floor plan beneath the
        // route.
        assertEquals(0xffe8eef5, bitmap.getPixel(shop.x, shop.y));
    }
}
