/*
 * An immutable pair of a centre point and a float zoom level.
 */
package com.fenrovia.engine.core.model;

/**
 * A map centre with its zoom level.
 */
public class CenterZoom {
    public final GeoPoint center;
    public final float zoom;

    public CenterZoom(GeoPoint center, float zoom) {
        this.center = center;
        this.zoom = zoom;
    }
}
