package com.fenrovia.engine.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A polygonal area drawn on the map.
 */
public class PolygonOverlay implements Overlay {
	private Paint fillPaint;
	private Paint strokePaint;
	private final List<Polyline> polylines;

	/**
	 * @param polylines
	 *            the polylines of the polygon. The points of the polygon are
	 *            joined by straight lines on the map.
	 * @param fillPaint
	 *            the paint used to fill the polygon (may be null).
	 * @param strokePaint
	 *            the paint used to stroke the polygon outline (may be null).
	 */
	public PolygonOverlay(Collection<Polyline> polylines, Paint fillPaint,
						  Paint strokePaint) {
		super();
		// The points are copied into a synchronized list. Null gives an empty polygon that never
		// draws.
		if (polylines == null) {
			this.polylines = Collections
					.synchronizedList(new ArrayList<Polyline>());
		} else {
			this.polylines = Collections.synchronizedList(new ArrayList<Polyline>(
					polylines));
		}
		this.fillPaint = fillPaint;
		this.strokePaint = strokePaint;
	}

	/**
	 * @return the paint used to fill the polygon (may be null).
	 */
	public synchronized Paint getFillPaint() {
		return this.fillPaint;
	}

	/**
	 * Sets the paint which will be used to fill the polygon. A value of null is
	 * permitted in order to disable filling.
	 *
	 * @param fillPaint
	 *            the new paint to fill the polygon.
	 */
	public synchronized void setFillPaint(Paint fillPaint) {
		this.fillPaint = fillPaint;
	}

	@Override
	public synchronized boolean draw(MapOrigin mapPosition, float zoomLevel,
			Canvas canvas, PixelOffset origin, int pivotX, int pivotY, float rotation) {
		// Paints are read under this object's lock and the rings under the list's lock, so neither
		// can change mid-draw.
		synchronized (this.polylines) {
			if (this.polylines.isEmpty()
					|| (this.strokePaint == null && this.fillPaint == null))
				return false; // nothing to do

			final Path path = new Path();
			// Even-odd filling leaves areas covered by two rings unfilled, so an inner ring cuts a
			// hole.
			path.setFillType(Path.FillType.EVEN_ODD);
			for (int i = 0; i < this.polylines.size(); ++i) {
				Polyline polyline = this.polylines.get(i);
				// Each ring is closed unless its endpoints are already equal. A ring with fewer
				// than two points returns null and is skipped.
				Path p = polyline.toPath(zoomLevel, origin, true, pivotX, pivotY, rotation);
				if (p != null) {
					path.addPath(p);
				}
			}

			if (path.isEmpty()) {
				return false;
			}

			// The fill is drawn before the stroke, so the whole outline shows over it.
			if (this.fillPaint != null) {
				canvas.drawPath(path, this.fillPaint);
			}
			if (this.strokePaint != null) {
				canvas.drawPath(path, this.strokePaint);
			}

			return true;
		}
	}

	/**
	 * @return the paint which is used to stroke the polygon outline (may be
	 *         null).
	 */
	public synchronized Paint getStrokePaint() {
		return this.strokePaint;
	}

	/**
	 * Sets the paint which will be used to stroke the polygon. A value of null
	 * is permitted in order to disable stroking.
	 * 
	 * @param strokePaint
	 *            the new paint to stroke the polygon.
	 */
	public synchronized void setStrokePaint(Paint strokePaint) {
		this.strokePaint = strokePaint;
	}

	/**
	 * @return the polylines.
	 */
	public List<Polyline> getPolylines() {
		// Returns the live list; callers must synchronize on it while iterating.
		synchronized (this.polylines) {
			return this.polylines;
		}
	}

}
