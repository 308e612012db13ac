/*
 * Draws the accuracy circle. It converts the radius from metres to screen pixels through the
 * ground resolution at the point's latitude and zoom, then fills and outlines a circle at the
 * point's screen position. The setters and draw share the instance lock, so location and radius
 * can change between frames but never within one.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;
import com.fenrovia.engine.core.util.MercatorProjection;

/**
 * The accuracy circle around the user's position; the radius is in metres.
 */
public class LocatorOverlay implements Overlay {
    private GeoPoint location;
    private float radius;
    private final Paint fillPaint;
    private final Paint strokePaint;

    public LocatorOverlay(GeoPoint location, float radius, Paint fillPaint, Paint strokePaint) {
        this.location = location;
        this.radius = radius;
        this.fillPaint = fillPaint;
        this.strokePaint = strokePaint;
    }

    public synchronized void setLocation(GeoPoint location) {
        this.location = location;
    }

    public synchronized void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public synchronized boolean draw(MapOrigin mapPosition, float zoomLevel, Canvas canvas, PixelOffset origin, int pivotX, int pivotY, float rotation) {
        // Returns false and draws nothing when the location is missing or the radius is zero or
        // negative.
        if (location == null || radius <= 0)
            return false;
        float[] p = PointMarker.toScreen(location, zoomLevel, origin, pivotX, pivotY, rotation);
        // Ground resolution is metres per pixel. At the equator and zoom 20 it is about 0.149, so
        // 3 m becomes about 20 pixels, or 40 at density 2.
        float r = (float) (radius / MercatorProjection.calculateGroundResolution(location.latitude, zoomLevel)) * Display.density;
        // Either paint may be null to skip that pass; the stroke is drawn last so it sits on top
        // of the fill.
        if (fillPaint != null)
            canvas.drawCircle(p[0], p[1], r, fillPaint);
        if (strokePaint != null)
            canvas.drawCircle(p[0], p[1], r, strokePaint);
        return true;
    }
}
