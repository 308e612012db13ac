/*
 * The contract for single map items drawn from a world-pixel origin; draw returns whether anything
 * was drawn.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Canvas;

import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;

/**
 * One drawable item of a {@link LayerGroup}.
 */
public interface Overlay {
    boolean draw(MapOrigin mapPosition, float zoomLevel, Canvas canvas, PixelOffset origin, int pivotX, int pivotY, float rotation);
}
