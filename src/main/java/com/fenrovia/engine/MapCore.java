/*
 * Keeps the walked position, floor and heading of the user, fed from three sides: beacon scans
 * through onScan and estimate, which pick a floor, compute a fix and blend it in by the filter
 * gain; accelerometer, magnetometer and gyroscope events, buffered in onSensorChanged and turned
 * into a heading by updateSensors on each detector tick; and steps, which StepTracker turns into
 * moves along the heading or along the current line bearing. Latitude stays NaN until the first
 * scan fix, and every step or uncertainty update is skipped until then. setFloor must run whenever
 * the floor changes, because it rebuilds the corridor segments and access points that other parts
 * read.
 */
package com.fenrovia.engine;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The positioning core: the position, floor and heading kept from beacon scans, phone sensors
 * and steps, plus the floor-detection state that StationSelector tunes.
 */
class MapCore implements SensorEventListener {
    /**
     * Metres per degree of latitude, and per degree of longitude at the equator; longitude
     * distances are scaled by the cosine of the latitude.
     */
    static final double METERS_PER_DEGREE = 111319.49;

    /** The position filter: a scan fix moves the position gain percent of the way. */
    static class PositionFilter {
        float gain = 35;
    }

    /**
     * Floor-detection offset; starts at zero and is tuned from outside this class.
     */
    static class Baseline {
        float offset = 0;
    }

    static class HeadingFix {
        float heading;
        long timestamp;
    }

    static class Navigation {
        boolean active;
    }

    /** The walkable lines of the active floor: one two-point segment per corridor. */
    static class RouteNetwork {
        List<List<CellPositionModel>> segments = new ArrayList<>();

        boolean isValid() {
            return !segments.isEmpty();
        }
    }

    /** Moves the position one step at a time. */
    class StepTracker {
        /**
         * Called on every detector tick: while a fix exists, accuracy grows by 0.002 per tick and
         * stops at 20.
         */
        void tick() {
            // Uncertainty grows slowly while no scan corrects the position.
            if (!Double.isNaN(latitude))
                accuracy = Math.min(accuracy + 0.002, 20);
        }

        void onStep(float power) {
            move(getHeading());
        }

        /**
         * Walks along the line rather than the raw heading, choosing the line's direction within
         * 90 degrees of the heading; for example, heading 170 on a line with bearing 0 gives
         * cos(170°) < 0, so the step goes at 180.
         */
        void onStepAlongLine(float pull) {
            move(Math.cos(Math.toRadians(getHeading() - lineBearing)) >= 0 ? lineBearing : lineBearing + 180);
        }

        void onStepWithoutDirection() {
        }

        void onStepIgnored() {
        }
    }

    /**
     * Receives floor switches, step counts and location-change callbacks.
     */
    final MapController controller;
    FloorMap floorMap;
    List<Region> fences = new ArrayList<>();
    List<Region> freedomZones = new ArrayList<>();
    final CadenceDetector detector;
    final HeadingController headingController;
    PositionFilter filter = new PositionFilter();
    final SensorTuner tuner;
    Baseline baseline = new Baseline();
    boolean inFreedomZone, holding;
    Floor currentFloor;
    List<AccessPoint> accessPoints = new ArrayList<>();
    final StepTracker stepTracker = new StepTracker();
    RouteNetwork route = new RouteNetwork();
    final Navigation navigation = new Navigation();
    final HeadingFix headingFix = new HeadingFix();
    float lockedHeading = Float.MAX_VALUE;
    Object headingSource = null;
    boolean accelEnabled, gyroEnabled, headingAlignEnabled, externalStepMode, snapToLine, lineLocked;
    /**
     * NaN latitude means no scan fix yet; accuracy is in metres.
     */
    double latitude = Double.NaN, longitude = Double.NaN, accuracy = 0;
    double stepLength = 0.7;
    int steps;
    float lineBearing;
    float sensorHeading, mapHeading;
    /**
     * Latest raw sensor readings, copied from events; updateSensors needs accel and magnetic,
     * while gyro may stay null.
     */
    private float[] accel, magnetic, gyro;

    MapCore(MapController controller) {
        this.controller = controller;
        detector = new CadenceDetector(this);
        headingController = new HeadingController(this);
        tuner = new SensorTuner(this);
        // The field is static, so the most recently constructed MapCore is the one
        // CellPositionModel sees.
        CellPositionModel.cellStore = this;
    }

    /** Metres between two points given longitude first. */
    static double distance(double lon1, double lat1, double lon2, double lat2) {
        // Flat-earth approximation: the longitude difference is scaled by the cosine of the mean
        // latitude, so it holds only over short distances such as a building.
        double dx = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)) * METERS_PER_DEGREE;
        double dy = (lat2 - lat1) * METERS_PER_DEGREE;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** Bearing in degrees clockwise from north (0..360) from point 1 to point 2, latitude first. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double dx = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        double dy = lat2 - lat1;
        double b = Math.toDegrees(Math.atan2(dx, dy));
        // atan2(east, north) gives -180..180 clockwise from north; adding 360 to negatives maps,
        // for example, due west (-90) to 270.
        return b < 0 ? b + 360 : b;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    boolean isModeSet(int mode) {
        return controller.hasFlag(mode);
    }

    double getHeading() {
        return headingController.targetHeading;
    }

    void setLineBearing(float bearing) {
        lineBearing = bearing;
        // The line bearing doubles as a timestamped heading fix.
        headingFix.heading = bearing;
        headingFix.timestamp = System.currentTimeMillis();
    }

    void onHeadingChanged(float heading) {
        sensorHeading = heading;
    }

    void onMapHeadingChanged(float heading) {
        mapHeading = heading;
    }

    void onStepDetected() {
        steps++;
        // The controller receives the running total, not a single step.
        controller.onStep(steps);
    }

    private void move(double headingDeg) {
        // Without a first scan fix there is nothing to move from.
        if (Double.isNaN(latitude))
            return;
        double rad = Math.toRadians(headingDeg);
        // One step north of stepLength 0.7 m adds 0.7 / 111319.49 degrees of latitude.
        latitude += stepLength * Math.cos(rad) / METERS_PER_DEGREE;
        // Uses the latitude already updated for this step; heading 90 leaves latitude unchanged
        // and adds 0.7 / (111319.49 · cos lat) degrees of longitude.
        longitude += stepLength * Math.sin(rad) / (METERS_PER_DEGREE * Math.cos(Math.toRadians(latitude)));
        controller.onLocationChanged();
    }

    /** Makes the floor's corridors the lines that steps snap to. */
    void setFloor(Floor floor) {
        currentFloor = floor;
        // Built in a local and assigned at the end, so route is never seen half filled.
        RouteNetwork network = new RouteNetwork();
        accessPoints = new ArrayList<>();
        if (floor != null) {
            for (RouteGraph.Stop s : floor.stops)
                for (RouteGraph.Stop n : s.neighbours)
                    if (s.id < n.id)
                        network.segments.add(java.util.Arrays.asList(new CellPositionModel(s.latitude, s.longitude), new CellPositionModel(n.latitude, n.longitude)));
            accessPoints.addAll(floor.accessPoints);
        }
        route = network;
    }

    void registerSensors(SensorManager sensorManager) {
        Sensor a = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor m = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor g = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // True only when the sensor exists and registration succeeded; the magnetometer result is
        // not kept.
        accelEnabled = a != null && sensorManager.registerListener(this, a, SensorManager.SENSOR_DELAY_GAME);
        if (m != null)
            sensorManager.registerListener(this, m, SensorManager.SENSOR_DELAY_GAME);
        gyroEnabled = g != null && sensorManager.registerListener(this, g, SensorManager.SENSOR_DELAY_GAME);
        // The heading filter is reset before the tick loop starts, so stale state from an earlier
        // session is not used.
        headingController.reset();
        detector.startLoop(20);
    }

    void unregisterSensors(SensorManager sensorManager) {
        sensorManager.unregisterListener(this);
        detector.stopLoop();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Values are copied because the framework may reuse the event's array after this
                // call returns.
                accel = event.values.clone();
                detector.accumulate(event.values[0], event.values[1], event.values[2]);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magnetic = event.values.clone();
                break;
            case Sensor.TYPE_GYROSCOPE:
                gyro = event.values.clone();
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Runs the compass and gyro filter once per detector tick. */
    void updateSensors() {
        // A rotation matrix needs both gravity and magnetic readings.
        if (accel == null || magnetic == null)
            return;
        float[] r = new float[9];
        float[] orientation = new float[3];
        // getRotationMatrix returns false when the readings cannot give a rotation, for example in
        // free fall; that tick is skipped.
        if (!SensorManager.getRotationMatrix(r, null, accel, magnetic))
            return;
        SensorManager.getOrientation(r, orientation);
        HeadingController.HeadingFilter f = headingController.filter;
        // Without a gyroscope, zero rates are passed in; orientation[0] is the azimuth in radians.
        f.setSensors(accel, magnetic, gyro != null ? gyro : new float[3], orientation[0]);
        // The filter stages run in this order each tick, each using what the previous one
        // produced.
        f.updateTurn();
        f.updateHeading();
        f.updateTarget();
        headingController.update();
        // Mirrors the filtered target heading after each tick.
        sensorHeading = (float) getHeading();
    }

    /**
     * A scan fix: the floor chosen by StationSelector, then the position from the floor's
     * fingerprints (CellPositionModel) or, without them, the signal-weighted centre of the heard
     * beacons; it is blended into the walked position by the filter gain.
     */
    StationSelector.Selection onScan(List<BeaconWrapper> scan) {
        StationSelector.Selection sel = StationSelector.selectStation(floorMap, scan, fences);
        // Without a chosen floor the position is left untouched.
        if (sel == null || !sel.found || sel.station == null)
            return sel;
        if (sel.station != currentFloor)
            controller.setActiveFloor(sel.station.id);
        double[] fix = estimate(scan);
        if (fix == null)
            return sel;
        // The first fix is taken as is; later ones move the position gain percent of the way, for
        // example gain 35 from 10.0 towards 10.001 gives 10.00035.
        if (Double.isNaN(latitude)) {
            latitude = fix[0];
            longitude = fix[1];
        } else {
            latitude += (fix[0] - latitude) * filter.gain / 100;
            longitude += (fix[1] - longitude) * filter.gain / 100;
        }
        // Accuracy is reset to that of the fix, not blended.
        accuracy = fix[2];
        tuner.update(latitude, longitude);
        return sel;
    }

    /** {lat, lon, accuracy in metres} for a scan on the active floor, or null. */
    double[] estimate(List<BeaconWrapper> scan) {
        if (currentFloor == null)
            return null;
        List<BeaconWrapper> sorted = new ArrayList<>(scan);
        // Strongest signal first, so cells and levels are in descending RSSI order.
        Collections.sort(sorted, (a, b) -> Double.compare(b.getRssi(), a.getRssi()));
        List<Waypoint> cells = new ArrayList<>();
        List<Double> levels = new ArrayList<>();
        for (BeaconWrapper bw : sorted)
            if (bw.beacon.mac != null) {
                cells.add(new Waypoint(Waypoint.macToLong(bw.beacon.mac), "1"));
                levels.add(bw.getRssi());
            }
        List<CellPositionModel.Estimate> estimates = new ArrayList<>();
        for (CellPositionModel model : currentFloor.fingerprints) {
            CellPositionModel.Estimate e = model.scoreUnweighted(cells, levels);
            // Models returning Double.MAX_VALUE as error could not score the scan and are dropped.
            if (e.error != Double.MAX_VALUE)
                estimates.add(e);
        }
        if (!estimates.isEmpty()) {
            Collections.sort(estimates);
            CellPositionModel.Estimate best = estimates.get(0);
            // The first estimate in Estimate's own sort order wins; its accuracy is never below 1
            // m.
            return new double[]{best.latitude, best.longitude, Math.max(1, best.error)};
        }
        double sumW = 0, lat = 0, lon = 0;
        // Fallback on the unsorted scan, using only beacons placed on the active floor.
        for (BeaconWrapper bw : scan) {
            if (bw.beacon.floor != currentFloor)
                continue;
            // Weight 10^(rssi/20): -60 gives 0.001 and -80 gives 0.0001, so a beacon 20 dB
            // stronger counts ten times as much.
            double w = Math.pow(10, bw.getRssi() / 20);
            sumW += w;
            lat += bw.beacon.lat * w;
            lon += bw.beacon.lon * w;
        }
        // Null when no heard beacon is on the active floor; otherwise the weighted centre with a
        // fixed 5 m accuracy.
        return sumW == 0 ? null : new double[]{lat / sumW, lon / sumW, 5};
    }
}
