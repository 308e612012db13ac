/*
 * Adds nothing to PointMarker except a distinct type; callers set its location and rotation.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Bitmap;

import com.fenrovia.engine.core.model.GeoPoint;

/**
 * The user's position marker; its rotation is the heading.
 */
public class LocatorMarker extends PointMarker {
    public LocatorMarker(GeoPoint location, Bitmap bitmap) {
        super(location, bitmap);
    }
}
