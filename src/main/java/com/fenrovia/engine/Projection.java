/*
 * Converts between geographic points and screen pixels of the map view, with an optional zoom
 * level or a Point to fill.
 */
package com.fenrovia.engine;

import android.graphics.Point;

import com.fenrovia.engine.core.model.GeoPoint;

/**
 * Converts between geographic points and the map view's pixels.
 */
public interface Projection {
    double getViewHeight();

    double getViewWidth();

    float metersToPixels(float meters, float zoomLevel);

    Point latLongToPoint(GeoPoint geoPoint, Point reuse);

    Point latLongToPoint(GeoPoint geoPoint, Point reuse, float zoomLevel);

    GeoPoint pixelToLatLong(int x, int y);
}
