/*
 * Holds the vertex type of the route graph: a stop with an id, a longitude and latitude, its
 * neighbours and an optional linked region. Stops convert to flat metre coordinates for distance
 * work, using one projection latitude shared by the whole floor so that east values compare across
 * stops.
 */
package com.fenrovia.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the route graph's vertex type.
 */
class RouteGraph {
    /**
     * A route stop of a floor: x is the longitude, y the latitude. Its projected coordinates are
     * metres east and north of (0, 0), with the east scale taken at the floor's projection latitude.
     */
    static class Stop {
        final int id;
        final double longitude;
        final double latitude;
        List<Stop> neighbours = new ArrayList<>();
        /** The transfer (or other) region this stop belongs to, or null. */
        Region link;
        /** One for all stops of a floor, so that a north-south edge gains no east difference. */
        double projectionLatitude;

        Stop(int id, double x, double y) {
            this.id = id;
            this.longitude = x;
            this.latitude = y;
        }

        double getProjectedX() {
            // Example: longitude 1 at projection latitude 60 gives 111319.49 · 0.5 ≈ 55660 m east.
            return longitude * MapCore.METERS_PER_DEGREE * Math.cos(Math.toRadians(projectionLatitude));
        }

        double getProjectedY() {
            return latitude * MapCore.METERS_PER_DEGREE;
        }
    }
}
