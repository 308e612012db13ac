package com.fenrovia.engine;

import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the route graph's vertex type.
 */
class FrameTimer {
    /**
     * A route stop of a floor: x is the longitude, y the latitude. Its projected coordinates are
     * in metres (Mercator metres at the equator scale).
     */
    static class Stop {
        final int id;
        final double longitude;
        final double latitude;
        List<Stop> neighbours = new ArrayList<>();
        /** The transfer (or other) region this stop belongs to, or null. */
        Region link;

        Stop(int id, double x, double y) {
            this.id = id;
            this.longitude = x;
            this.latitude = y;
        }

        double getProjectedX() {
            return MercatorProjection.longitudeToPixelX(longitude, 0) / 256 * MercatorProjection.EARTH_CIRCUMFERENCE;
        }

        double getProjectedY() {
            return MercatorProjection.latitudeToPixelY(latitude, 0) / 256 * MercatorProjection.EARTH_CIRCUMFERENCE;
        }
    }
}
