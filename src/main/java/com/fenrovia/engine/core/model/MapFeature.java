package com.fenrovia.engine.core.model;

/**
 * The geographic position of the view's top-left corner, which the overlay layers draw from:
 * centerX is its longitude and centerY its latitude.
 */
public class MapFeature {
    public final double centerX;
    public final double centerY;

    public MapFeature(double centerX, double centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }
}
