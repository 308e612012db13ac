/*
 * The contract for whole-map layers: each is given the view's origin, zoom, scale, pivot and
 * rotation, draws directly and returns nothing.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Canvas;

import com.fenrovia.engine.core.model.MapOrigin;

/**
 * A layer of the map view, drawn by the overlay renderer.
 */
public interface Layer {
    void draw(MapOrigin mapPosition, float zoomLevel, Canvas canvas, float scale, int pivotX, int pivotY, float rotation);
}
