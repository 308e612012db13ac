/*
 * An immutable point whose equality compares both coordinates exactly, with no tolerance, so
 * points reached by different computations can differ by rounding alone.
 */
package com.fenrovia.engine.core.model;

/**
 * A geographic point in degrees, latitude first.
 */
public class GeoPoint {
    public final double latitude;
    public final double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof GeoPoint))
            return false;
        GeoPoint other = (GeoPoint) obj;
        return latitude == other.latitude && longitude == other.longitude;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
    }
}
