/*
 * Finds, draws and follows a route to a target region. reroute asks the floor map for a route from
 * a start region or the user's fix and hands it to the engine and the map view. It then starts a
 * main-thread loop that runs checkProgress each interval until arrival or stop. RouteLayer redraws
 * only the part of the route on the browsed floor, rebuilding its polylines when the floor or
 * route list changes. checkProgress finds the nearest route segment on the user's floor and
 * reports leaving, remaining metres, segment changes and arrival to the listener.
 */
package com.fenrovia.engine;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.fenrovia.engine.annotation.ArrowPolylineOverlay;
import com.fenrovia.engine.annotation.LayerGroup;
import com.fenrovia.engine.annotation.Polyline;
import com.fenrovia.engine.annotation.PolylineOverlay;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapOrigin;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes from the user (or a start region) to a target region, draws the route on the map view
 * and reports progress along it.
 */
public class RoutingManager {

    public interface RoutingEventListener {
        void onRoutingStart();

        void onRoutingStop();

        void onRouteFailed();

        void onLeftRoute();

        void onRemainingDistance(int meters);

        void onRouteIndexChanged(int index, int count);

        void onArrived(Region target);

        void onRouteUpdated(List<MapController.RoutePoint> route, int index);
    }

    /** Route type: the route starts at the user's position. */
    public static final int ROUTE_FROM_MY_LOCATION = 1;
    public static final float DEFAULT_WEIGHT = 1f;
    /** Further than this from the route counts as having left it. */
    static final double LEAVE_DISTANCE = 10;
    /**
     * Metres of remaining route below which the target counts as reached.
     */
    static final double ARRIVE_DISTANCE = 3;

    boolean active;
    boolean manualRoute;
    float routeWeight = DEFAULT_WEIGHT;
    private final SAILSMapView mapView;
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Progress checks run on the main thread, the same thread listeners are called on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RoutingEventListener listener;
    private Region startRegion, targetRegion;
    private List<MapController.RoutePoint> routePoints;
    private boolean arrowVisible;
    private int interval = 1000;
    /**
     * Last segment index reported; -1 makes the first check after a reroute always report it.
     */
    private int lastIndex = -1;
    private final RouteLayer routeLayer = new RouteLayer();

    /** Draws the route part on the floor the map view shows. */
    class RouteLayer extends LayerGroup {
        String drawnFloor;
        List<MapController.RoutePoint> drawnRoute;

        @Override
        public void draw(MapOrigin mapPosition, float zoomLevel, Canvas canvas, float scale, int pivotX, int pivotY, float angle) {
            String floor = mapView.getCurrentBrowseFloorName();
            // Compares the route by reference, so assigning a new route list forces a rebuild
            // while the same list is reused across frames.
            if (floor != null && (!floor.equals(drawnFloor) || drawnRoute != routePoints)) {
                drawnFloor = floor;
                drawnRoute = routePoints;
                getOverlays().clear();
                Polyline line = new Polyline(getFloorGeoPoints(floor));
                // The wider, pale outline goes in first so the path is drawn on top of it.
                getOverlays().add(new PolylineOverlay(line, pathOutlinePaint));
                getOverlays().add(arrowVisible ? new ArrowPolylineOverlay(line, pathPaint, 12) : new PolylineOverlay(line, pathPaint));
            }
            super.draw(mapPosition, zoomLevel, canvas, scale, pivotX, pivotY, angle);
        }
    }

    private final Runnable progressCheck = new Runnable() {
        @Override
        public void run() {
            // Once inactive the loop stops rescheduling itself, which is how stop and arrival end
            // it.
            if (!active)
                return;
            checkProgress();
            handler.postDelayed(this, interval);
        }
    };

    RoutingManager(SAILSMapView mapView) {
        this.mapView = mapView;
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(8);
        pathPaint.setColor(0xff4990e2);
        pathOutlinePaint.setStyle(Paint.Style.STROKE);
        pathOutlinePaint.setStrokeWidth(13);
        pathOutlinePaint.setColor(0xc8ffffff);
        mapView.getOverlays().add(routeLayer);
    }

    public Paint getPathPaint() {
        return pathPaint;
    }

    public Paint getPathOutlinePaint() {
        return pathOutlinePaint;
    }

    public void setRouteMode(int mode) {
        RouteMode.current = mode;
    }

    public void setArrowVisible(boolean visible) {
        arrowVisible = visible;
        // Clearing the drawn floor forces RouteLayer to rebuild with the new line style on the
        // next draw.
        routeLayer.drawnFloor = null;
    }

    public void setOnRoutingListener(RoutingEventListener listener) {
        this.listener = listener;
    }

    /** Null starts the route at the user's position. */
    public void setStartRegion(Region region) {
        startRegion = region;
    }

    public void setTargetRegion(Region region) {
        targetRegion = region;
    }

    /**
     * Computes the route again from the start (region or user's position) to the target region,
     * shows it and starts following it. Without a target nothing happens.
     */
    public void reroute() {
        MapController engine = mapView.engine;
        if (targetRegion == null || engine == null || engine.state.floorMap == null)
            return;
        FloorMap map = engine.state.floorMap;
        double lon, lat;
        Floor floor;
        if (startRegion != null) {
            lon = startRegion.lon;
            lat = startRegion.lat;
            // A start region routes from its stored point, ignoring the user's fix.
            floor = startRegion.floor;
        } else {
            lon = engine.getLongitude();
            lat = engine.getLatitude();
            floor = engine.state.currentFloor;
        }
        // A missing fix (NaN) or floor gives no route; the wheelchair mode asks for an
        // elevator-only route.
        List<MapController.RoutePoint> route = Double.isNaN(lon) || floor == null ? null : map.computeRoute(lon, lat, floor, targetRegion, RouteMode.current == RouteMode.WHEELCHAIR, false);
        // A route of fewer than two points has no segment to follow and counts as failed.
        if (route == null || route.size() < 2) {
            routePoints = null;
            engine.clearRoute();
            if (listener != null)
                listener.onRouteFailed();
            return;
        }
        routePoints = route;
        // Reset so the first progress check reports the starting segment index.
        lastIndex = -1;
        engine.setRoute(route);
        List<GeoPoint> geo = new ArrayList<>();
        for (MapController.RoutePoint p : route)
            geo.add(new GeoPoint(p.lat, p.lon));
        mapView.onRouteSet(geo);
        active = true;
        if (listener != null) {
            listener.onRouteUpdated(route, 0);
            listener.onRoutingStart();
        }
        // Restarts the loop with the current interval; any earlier pending check is removed first.
        start(interval);
    }

    /** Ends routing and removes the route. */
    public void stop() {
        active = false;
        routePoints = null;
        handler.removeCallbacks(progressCheck);
        if (mapView.engine != null)
            mapView.engine.clearRoute();
        mapView.redraw();
        if (listener != null)
            listener.onRoutingStop();
    }

    /** Checks the progress along the route every intervalMs while active. */
    void start(int intervalMs) {
        interval = intervalMs;
        // Removing first keeps a single loop running even when start is called repeatedly.
        handler.removeCallbacks(progressCheck);
        handler.postDelayed(progressCheck, intervalMs);
    }

    public List<MapController.RoutePoint> getRoutePoints() {
        return routePoints;
    }

    /** The route points on the floor the map view shows. */
    public List<GeoPoint> getRouteGeoPoints() {
        return getFloorGeoPoints(mapView.getCurrentBrowseFloorName());
    }

    private List<GeoPoint> getFloorGeoPoints(String floorId) {
        List<GeoPoint> points = new ArrayList<>();
        if (routePoints != null)
            for (MapController.RoutePoint p : routePoints)
                if (p.floorId != null && p.floorId.equals(floorId))
                    points.add(new GeoPoint(p.lat, p.lon));
        return points;
    }

    /** Remaining distance, arrival and leaving the route, from the user's position. */
    void checkProgress() {
        MapController engine = mapView.engine;
        // Nothing is reported until the engine has a position fix.
        if (routePoints == null || engine == null || !engine.isPositionFixed())
            return;
        double lon = engine.getLongitude(), lat = engine.getLatitude();
        int index = -1;
        double best = Double.MAX_VALUE;
        for (int i = 0; i + 1 < routePoints.size(); i++) {
            MapController.RoutePoint a = routePoints.get(i), b = routePoints.get(i + 1);
            // Only segments with both ends on the user's floor are candidates, so a floor-change
            // hop never matches.
            if (!engine.getCurrentFloorId().equals(a.floorId) || !engine.getCurrentFloorId().equals(b.floorId))
                continue;
            double[] p = MapController.nearestOnSegment(a, b, lon, lat);
            // nearestOnSegment returns latitude first, hence the swapped indices.
            double d = MapCore.distance(lon, lat, p[1], p[0]);
            if (d < best) {
                best = d;
                index = i;
            }
        }
        // No segment on the current floor: the user is elsewhere and nothing is reported.
        if (index < 0)
            return;
        // Further than 10 m from every segment: only onLeftRoute fires, with no distance or
        // arrival.
        if (best > LEAVE_DISTANCE) {
            if (listener != null)
                listener.onLeftRoute();
            return;
        }
        // Distance to the end of the nearest segment, then the length of every later segment whose
        // ends share a floor number; floor-change hops add nothing.
        double remaining = MapCore.distance(lon, lat, routePoints.get(index + 1).lon, routePoints.get(index + 1).lat);
        for (int i = index + 1; i + 1 < routePoints.size(); i++)
            if (routePoints.get(i).floorNumber == routePoints.get(i + 1).floorNumber)
                remaining += MapCore.distance(routePoints.get(i).lon, routePoints.get(i).lat, routePoints.get(i + 1).lon, routePoints.get(i + 1).lat);
        // Without a listener the index is not tracked either.
        if (listener == null)
            return;
        if (index != lastIndex) {
            lastIndex = index;
            listener.onRouteIndexChanged(index, routePoints.size());
        }
        listener.onRemainingDistance((int) Math.round(remaining));
        // Under 3 m the target is reached; clearing active ends the progress loop at its next run.
        if (remaining < ARRIVE_DISTANCE) {
            active = false;
            listener.onArrived(targetRegion);
        }
    }
}
