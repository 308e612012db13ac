package com.fenrovia.engine.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;

/**
 * Overlay that draws a polyline on the map.
 */
public class PolylineOverlay implements Overlay {
	private Paint paint;
	private Polyline polyline;

	/**
	 * @param polyline
	 *            the polyline which will be drawn (may be null).
	 * @param paint
	 *            the paint used for drawing the polyline (may be null).
	 */
	public PolylineOverlay(Polyline polyline, Paint paint) {
		super();
		this.polyline = polyline;
		this.paint = paint;
	}

	/**
	 * Synchronized, so the paint or polyline cannot be swapped while draw() runs.
	 */
	public synchronized Paint getPaint() {
		return this.paint;
	}

	public synchronized void setPaint(Paint paint) {
		this.paint = paint;
	}

	public synchronized void setPolyline(Polyline polyline) {
		this.polyline = polyline;
	}

	@Override
	public synchronized boolean draw(MapOrigin mapPosition, float zoomLevel,
			Canvas canvas, PixelOffset origin, int pivotX, int pivotY, float rotation) {
		// Returns false without drawing when either the polyline or the paint is null.
		if (this.polyline == null || this.paint == null) {
			return false; // nothing to do
		}
		// Drawn open; a polyline with fewer than two points yields null and nothing is drawn.
		final Path path = this.polyline.toPath(zoomLevel, origin, false, pivotX, pivotY, rotation);
		if (path == null) {
			return false;
		}
		canvas.drawPath(path, this.paint);
		return true;
	}

	public synchronized Polyline getPolyline() {
		return this.polyline;
	}
}
