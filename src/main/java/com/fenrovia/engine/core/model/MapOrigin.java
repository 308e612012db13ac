/*
 * An immutable geographic position; its constructor takes longitude first, unlike GeoPoint, which
 * takes latitude first.
 */
package com.fenrovia.engine.core.model;

/**
 * The geographic position of the view's top-left corner, which the overlay layers draw from.
 */
public class MapOrigin {
    public final double longitude;
    public final double latitude;

    public MapOrigin(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
