/*
 * Draws one floor picture as a map layer. draw projects the centre to the screen through
 * PointMarker.toScreen, scales the bitmap by zoom and display density, turns it by the map
 * rotation and puts its middle on that point. The bitmap is guarded by the instance lock, so draw,
 * setBitmap and recycle never interleave. After recycle, draw does nothing until setBitmap
 * supplies a new bitmap.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.fenrovia.engine.MapView;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;
import com.fenrovia.engine.core.util.MercatorProjection;

/**
 * A floor drawn from a picture: one bitmap pixel is one world pixel at zoom 15, centred on
 * {@link #getCenter()} (the map view's map boundary centre when it has one).
 */
public class JpgOverlay implements Layer {
    static final float BASE_ZOOM = 15f;
    public MapView mapView;
    private Bitmap bitmap;

    public JpgOverlay(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public synchronized boolean hasBitmap() {
        return bitmap != null;
    }

    public synchronized void recycle() {
        if (bitmap != null)
            bitmap.recycle();
        bitmap = null;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public GeoPoint getCenter() {
        // Without a map view or boundary, the picture is centred on latitude 0, longitude 0.
        if (mapView != null && mapView.getMapBoundary() != null)
            return mapView.getMapBoundary().getCenter();
        return new GeoPoint(0, 0);
    }

    @Override
    public synchronized void draw(MapOrigin mapPosition, float zoomLevel, Canvas canvas, float scale, int pivotX, int pivotY, float rotation) {
        if (bitmap == null)
            return;
        GeoPoint center = getCenter();
        // Moves the top-left world pixel back by half the canvas times (scale - 1) / scale. With a
        // width of 1000 and a scale of 2, that is 250 pixels.
        PixelOffset origin = new PixelOffset(MercatorProjection.longitudeToPixelX(mapPosition.longitude, zoomLevel) - (canvas.getWidth() * 0.5 * (scale - 1)) / scale,
                MercatorProjection.latitudeToPixelY(mapPosition.latitude, zoomLevel) - (canvas.getHeight() * 0.5 * (scale - 1)) / scale);
        float[] p = PointMarker.toScreen(center, zoomLevel, origin, pivotX, pivotY, rotation);
        // At zoom 16 with density 2, s = 2 × 2 = 4; at zoom 15 with density 1, the bitmap keeps
        // its own size.
        float s = (float) Math.pow(2, zoomLevel - BASE_ZOOM) * Display.density;
        Matrix matrix = new Matrix();
        // Centring first makes the scale and rotation act about the bitmap's middle rather than
        // its corner.
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(s, s);
        matrix.postRotate(rotation);
        matrix.postTranslate(p[0], p[1]);
        canvas.drawBitmap(bitmap, matrix, null);
    }
}
