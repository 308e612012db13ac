/*
 * Marks the route goal with a bitmap that PointMarker draws, and turns any Drawable into a bitmap
 * for such markers.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.fenrovia.engine.core.model.GeoPoint;

/**
 * The route's goal marker.
 */
public class GoalMarker extends PointMarker {
    public GoalMarker(GeoPoint location, Bitmap bitmap) {
        super(location, bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables with no intrinsic size report -1, so each side is clamped to at least 1 pixel,
        // which gives a 1x1 bitmap.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
