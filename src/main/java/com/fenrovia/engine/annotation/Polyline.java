package com.fenrovia.engine.annotation;

import android.graphics.Canvas;
import android.graphics.Path;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.PixelOffset;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A polyline consisting of multiple points which are joined by straight lines
 * on the map.
 */
public class Polyline {
	private final List<GeoPoint> points;

	/**
	 * @param points
	 *            the points of the polyline. The points are joined by straight
	 *            lines on the map.
	 */
	public Polyline(Collection<GeoPoint> points) {
		super();
		// The points are copied, so later changes to the caller's collection are not seen. Null
		// gives an empty polyline.
		if (points == null) {
			this.points = Collections
					.synchronizedList(new ArrayList<GeoPoint>());
		} else {
			this.points = Collections.synchronizedList(new ArrayList<GeoPoint>(
					points));
		}
	}

	/**
	 * A box is rejected only when it starts past the right or bottom edge, or has a negative width
	 * or height.
	 */
	private static boolean intersects(final Canvas canvas, final double left, final double top, final double width, final double height) {
		return width >= 0d && left <= canvas.getWidth() &&
				height >= 0d && top <= canvas.getHeight();

	}

	/**
	 * Converts the points of this polyline to a path that can be drawn to a
	 * canvas.
	 *
	 * @param zoomLevel
	 *            the current zoom level of the map display.
	 * @return the path describing the points of this polyline.
	 */
	protected Path toPath(float zoomLevel, PixelOffset offset, boolean closed, int pivotX, int pivotY, float rot) {
		// For each point: take its Mercator pixel at zoomLevel and subtract offset. Measure from
		// the pivot and scale by density. Rotate by -rot degrees about the pivot, then truncate to
		// whole pixels.
		synchronized (points) {
			int size = this.points.size();
			if (size < 2) {
				// a polyline must have at least two points
				return null;
			}
			Path path = new Path();
			for (int i = 0; i < size; ++i) {
				GeoPoint point = this.points.get(i);

				// Convert latitude and longitude to pixels.
				double latitude = point.latitude;
				double longitude = point.longitude;
				float positionX = (float) (MercatorProjection.longitudeToPixelX(
						longitude, zoomLevel) - offset.x);
				float positionY = (float) (MercatorProjection.latitudeToPixelY(latitude,
						zoomLevel) - offset.y);

				positionX = (positionX - pivotX) * Display.density;
				positionY = (positionY - pivotY) * Display.density;
				// ROTATION
				double t = -rot/180d*Math.PI;
				double newx = Math.cos(t)*positionX + Math.sin(t)*positionY;
				double newy = Math.cos(t)*positionY - Math.sin(t)*positionX;

				positionX = (int) (pivotX + newx);
				positionY = (int) (newy+pivotY);

				if (i == 0) {
					path.moveTo(positionX, positionY);
				} else {
					path.lineTo(positionX, positionY);
				}
			}

			// Equal endpoints already return to the start, so close() is only added when they
			// differ.
			if (closed && !isClosed()) {
				path.close();
			}

			return path;
		}
	}

	/**
	 * Converts the points the same way as toPath. Returns null when intersects rejects the box
	 * spanning all points.
	 */
	protected Path toClippedPath(Canvas canvas, float zoomLevel, PixelOffset offset, boolean closed, int pivotX, int pivotY, float rot) {

		synchronized (points) {
			int size = this.points.size();
			if (size < 2) {
				// a polyline must have at least two points
				return null;
			}
			Path path = new Path();

			double left = 0d, top = 0d, right = 0d, bottom = 0d;
			boolean first = true;

			for (int i = 0; i < size; ++i) {
				GeoPoint point = this.points.get(i);

				// Convert latitude and longitude to pixels.

				double latitude = point.latitude;
				double longitude = point.longitude;
				float positionX = (float) (MercatorProjection.longitudeToPixelX(
						longitude, zoomLevel) - offset.x);
				float positionY = (float) (MercatorProjection.latitudeToPixelY(latitude,
						zoomLevel) - offset.y);

				positionX = (positionX - pivotX) * Display.density;
				positionY = (positionY - pivotY) * Display.density;
				// ROTATION
				double t = -rot/180d*Math.PI;
				double newx = Math.cos(t)*positionX + Math.sin(t)*positionY;
				double newy = Math.cos(t)*positionY - Math.sin(t)*positionX;

				double pixelX = pivotX + newx;
				double pixelY = newy + pivotY;
				positionX = (int) pixelX;
				positionY = (int) pixelY;

				// bounds are tracked on the untruncated coordinates
				if (first) {
					first = false;
					left = right = pixelX;
					top = bottom = pixelY;
				} else {
					left = Math.min(left, pixelX);
					right = Math.max(right, pixelX);
					top = Math.min(top, pixelY);
					bottom = Math.max(bottom, pixelY);
				}

				if (i == 0) {
					path.moveTo(positionX, positionY);
				} else {
					path.lineTo(positionX, positionY);
				}
			}

			if (!intersects(canvas, left, top, right - left, bottom - top))
				return null;

			if (closed && !isClosed()) {
				path.close();
			}

			return path;
		}
	}

	/**
	 * @return the points of the polyline.
	 */
	public List<GeoPoint> getPoints() {
		// Returns the live list; callers must synchronize on it while iterating.
		synchronized (points) {
			return this.points;
		}
	}

	/**
	 * @return true if the path is closed by identical first and last points.
	 */
	public boolean isClosed() {
		synchronized (this.points) {
			int points = this.points.size();
			// Fewer than two points never count as closed.
			if (points < 2) {
				return false;
			}
			return this.points.get(0).equals(this.points.get(points - 1));
		}
	}
}
