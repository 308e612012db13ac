/*
 * Draws a bitmap at a geographic point. toScreen converts the point to world pixels, makes it
 * relative to the origin and pivot, scales it by display density and rotates it about the pivot.
 * draw then centres the bitmap there, turned by the marker's own rotation plus the map's. The
 * other overlays reuse toScreen. The setters and draw share the instance lock, so a frame never
 * sees a half-applied update.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;
import com.fenrovia.engine.core.util.MercatorProjection;

/**
 * A bitmap centred on a geographic point, turned by its own rotation and by the map's.
 */
class PointMarker implements Overlay {
    private GeoPoint location;
    private Bitmap bitmap;
    private float rotation;

    PointMarker(GeoPoint location, Bitmap bitmap) {
        this.location = location;
        this.bitmap = bitmap;
    }

    public synchronized void setLocation(GeoPoint location) {
        this.location = location;
    }

    public synchronized GeoPoint getLocation() {
        return location;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public synchronized void setRotation(float rotation) {
        this.rotation = rotation;
    }

    /**
     * Screen position of a point, the same transform as Polyline.toPath.
     */
    static float[] toScreen(GeoPoint point, float zoomLevel, PixelOffset origin, int pivotX, int pivotY, float rot) {
        double x = (MercatorProjection.longitudeToPixelX(point.longitude, zoomLevel) - origin.x - pivotX) * Display.density;
        double y = (MercatorProjection.latitudeToPixelY(point.latitude, zoomLevel) - origin.y - pivotY) * Display.density;
        // Converts degrees to radians and negates them. With rot 90, a point 10 units right of the
        // pivot (x 10, y 0) lands 10 pixels below the pivot.
        double t = -rot / 180d * Math.PI;
        return new float[]{(float) (pivotX + Math.cos(t) * x + Math.sin(t) * y), (float) (pivotY + Math.cos(t) * y - Math.sin(t) * x)};
    }

    @Override
    public synchronized boolean draw(MapOrigin mapPosition, float zoomLevel, Canvas canvas, PixelOffset origin, int pivotX, int pivotY, float rot) {
        // Returns false with nothing drawn until both a location and a bitmap are set.
        if (location == null || bitmap == null)
            return false;
        float[] p = toScreen(location, zoomLevel, origin, pivotX, pivotY, rot);
        Matrix matrix = new Matrix();
        // Centring first makes the rotation act about the bitmap's middle.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postRotate(rotation + rot);
        matrix.postTranslate(p[0], p[1]);
        canvas.drawBitmap(bitmap, matrix, null);
        return true;
    }
}
