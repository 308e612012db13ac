/*
 * Draws a polyline as a stroked path with rounded corners, then fills small triangular arrows
 * along it that point in the direction of travel. draw gets the line's path from Polyline.toPath.
 * drawArrows repeats the same Mercator projection, density scaling and rotation about the pivot
 * for each point, and splits the screen-space line into straight runs wherever the heading turns
 * by more than MAX_TURN_DEGREES. It places one arrow at the middle of each run longer than
 * arrowSpacing. The accessors and draw are synchronized on the instance, and drawArrows is only
 * reached through draw.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.List;

public class ArrowPolylineOverlay implements Overlay {
	private Paint paint;
	private Polyline polyline;
	private final int arrowSize;
	/**
	 * Heading change, in degrees, above which drawArrows ends a straight run; being static and
	 * non-final, it applies to every instance and can be changed at run time.
	 */
	public static double MAX_TURN_DEGREES = 3d;
	public double arrowSpacing = 100;


	/**
	 * @param polyline
	 *            the polyline which will be drawn (may be null).
	 * @param paint
	 *            the paint used for drawing the polyline (may be null).
	 */
	public ArrowPolylineOverlay(Polyline polyline, Paint paint, int arrowSize) {
		super();
		this.polyline = polyline;
		this.paint = paint;
		this.arrowSize = arrowSize;
		// Replaces the field default of 100 with twice the arrow size in screen pixels, e.g.
		// arrowSize 10 on a density-2 display gives 40.
		this.arrowSpacing = this.arrowSize * 2 * Display.density;
	}

	public synchronized Paint getPaint() {
		return this.paint;
	}

	public synchronized void setPaint(Paint paint) {
		this.paint = paint;
	}

	public synchronized void setPolyline(Polyline polyline) {
		this.polyline = polyline;
	}


	/**
	 * Screen position plus a heading in radians: for a visited point, the heading of the segment
	 * leaving it; for an arrow, the direction it points.
	 */
	static class ArrowPoint{
		double x, y;
		double angle;

		ArrowPoint(double x, double y, double angle) {
			this.x = x;
			this.y = y;
			this.angle = angle;
		}

	}

	/**
	 * Only called from draw after polyline and paint were checked non-null.
	 */
	private void drawArrows(float zoomLevel, Canvas canvas, PixelOffset origin, int pivotX, int pivotY, float rotation) {


		int size = this.polyline.getPoints().size();

		// With fewer than two points there is no segment, and the size+1 loop below needs index
		// size-2 to exist.
		if (size < 2)
		{
			return;
		}

		List<ArrowPoint> arrows = new ArrayList<>();



		// active is the start of the current straight run and activeArc its heading;
		// activeSegmentArc is the pixel length walked since the last arrow and lastTurnArc that
		// length at the last turn, so their difference is the current run's length.
		ArrowPoint prev = null;
		ArrowPoint active = null;
		double activeArc = 0;
		double activeSegmentArc = 0, lastTurnArc = 0;

		// The extra iteration revisits the second-to-last point so the final segment is flushed
		for(int i = 0; i < size+1; ++i)
		{
			GeoPoint point;
			if (i != size)
				point = this.polyline.getPoints().get(i);
			else
				point = this.polyline.getPoints().get(size-2);
			double latitude = point.latitude;
			double longitude = point.longitude;
			float positionX = (float) (MercatorProjection.longitudeToPixelX(
					longitude, zoomLevel) - origin.x);
			float positionY = (float) (MercatorProjection.latitudeToPixelY(latitude,
					zoomLevel) - origin.y);


			// Same transform as Polyline.toPath, but kept in doubles rather than truncated to int,
			// so arrow positions are not rounded.
			positionX = (positionX - pivotX) * Display.density;
			positionY = (positionY - pivotY) * Display.density;
			// ROTATION
			double t = -rotation / 180d * Math.PI;
			double newx = Math.cos(t) * positionX + Math.sin(t) * positionY;
			double newy = Math.cos(t) * positionY - Math.sin(t) * positionX;

			ArrowPoint curPoint = new ArrowPoint(pivotX + newx, newy + pivotY, 0);

			if (i == 0)
			{
				active = curPoint;
			}
			else
			{

				prev.angle = Math.atan2(curPoint.y - prev.y, curPoint.x - prev.x);
				double diff = prev.angle - activeArc;
				// atan2 of sin and cos wraps the difference into [-π, π], so headings of 359° and
				// 1° count as a 2° turn, not 358°.
				double atDiff = Math.atan2(Math.sin(diff), Math.cos(diff));
				if (Math.abs(atDiff) > MAX_TURN_DEGREES * Math.PI / 180 || i == size)
				{
					activeArc = prev.angle;
					// Only runs longer than arrowSpacing get an arrow, e.g. with spacing 40 a 50
					// px run gets one at its midpoint and a 30 px run gets none.
					if (activeSegmentArc - lastTurnArc > arrowSpacing)
					{
						// Midpoint of the run, pointing from its start towards its end.
						ArrowPoint avgPoint = new ArrowPoint((prev.x + active.x) / 2, (prev.y + active.y) / 2, Math.atan2(prev.y - active.y, prev.x - active.x));
						arrows.add(avgPoint);
						activeSegmentArc = 0.0;
					}

					lastTurnArc = activeSegmentArc;
					active = prev;

				}


				// Adds the length of segment prev→cur after the turn test, so a segment counts
				// towards the run it starts rather than the one it ends.
				activeSegmentArc += Math.pow((Math.pow(curPoint.y - prev.y, 2) + Math.pow(curPoint.x - prev.x, 2)), 0.5);
			}
			prev = curPoint;
		}




		// Arrow half-width in pixels, e.g. arrowSize 10 at density 1 gives about 2.36, with the
		// tip 1.5 times that far ahead of the centre.
		double width = ((arrowSize) * 0.23566666666666666);
		width *= Display.density;

		// A copy, so the caller's paint keeps its own style.
		Paint fill = new Paint(paint);
		fill.setStyle(Paint.Style.FILL_AND_STROKE);

		if (arrows.size() > 0) {

			for(ArrowPoint ap : arrows) {
				Path path = new Path();
				path.setFillType(Path.FillType.EVEN_ODD);
				// Triangle with base corners at ±120° from the heading and the tip along it.
				path.moveTo((float) (ap.x + width * Math.cos(ap.angle + Math.PI * 2 / 3)), (float) (ap.y + width * Math.sin(ap.angle + Math.PI * 2 / 3)));
				path.lineTo((float) (ap.x + width * 1.5 * Math.cos(ap.angle)), (float) (ap.y + width * 1.5 * Math.sin(ap.angle)));
				path.lineTo((float) (ap.x + width * Math.cos(ap.angle - Math.PI * 2 / 3)), (float) (ap.y + width * Math.sin(ap.angle - Math.PI * 2 / 3)));
				path.close();
				canvas.drawPath(path, fill);
			}
		}
	}

	@Override
	public synchronized boolean draw(MapOrigin mapPosition, float zoomLevel,
			Canvas canvas, PixelOffset origin, int pivotX, int pivotY, float rotation) {
		if (this.polyline == null || this.paint == null) {
			return false; // nothing to do
		}
		// Null when the polyline has fewer than two points.
		final Path path = this.polyline.toPath(zoomLevel, origin, false, pivotX, pivotY, rotation);
		if (path == null) {
			return false;
		}
		// Stroked through a copy with corners rounded at radius 15, leaving the shared paint
		// untouched.
		Paint pt = new Paint(paint);
		pt.setPathEffect(new CornerPathEffect(15f));
		pt.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, pt);

		// Arrows come after the line so they are painted on top of it.
		drawArrows(zoomLevel, canvas, origin, pivotX, pivotY, rotation);
		return true;
	}

	public synchronized Polyline getPolyline() {
		return this.polyline;
	}
}
