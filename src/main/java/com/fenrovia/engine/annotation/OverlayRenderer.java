/*
 * Renders the map's layers on a background thread into an off-screen bitmap, and lets the view
 * paint the last finished frame through a matrix that follows pans, zooms and rotations made since
 * that frame was drawn. onTick first makes sure two bitmaps, enlarged by scaleFactor, match the
 * view size. If a redraw was requested, it then draws the layers into the back bitmap, swaps it to
 * the front and posts an invalidate. draw(Canvas) shares the front bitmap with swapBuffers and
 * recycleBitmaps through the instance monitor, while a read-write lock keeps buffer reallocation
 * out of a frame in progress. requestResize and requestRedraw set the flags that hasPendingWork
 * reports and notify waiters on the monitor.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;

import com.fenrovia.engine.BackgroundTask;
import com.fenrovia.engine.MapView;
import com.fenrovia.engine.Projection;
import com.fenrovia.engine.core.model.CenterZoom;
import com.fenrovia.engine.core.model.MapOrigin;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OverlayRenderer extends BackgroundTask {
	private static final String TAG = "g";
	/// Handle to the map-view that we want to draw on
	private final MapView mapView;

	public OverlayRenderer(MapView mapView) {
		this.mapView = mapView;
		// Stale from the start, so the first tick allocates the bitmaps.
		this.bufferStale = true;
	}

	/// Movement animation (double-buffered)
	private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	private Bitmap backBitmap, frontBitmap;
	private Canvas canvas;
	private boolean bufferStale, redrawNeeded = false;
	private int width, height;

	private float lastRotation = 0;

	/**
	 * Transform from the frame in frontBitmap to the view's current state (pixel offset, rotation
	 * in degrees, scale); reset by updateTransform after each frame and changed by translate,
	 * setRotation and setZoom in between.
	 */
	double offsetX = 0;
	double offsetY = 0;
	double rotation = 0.0;
	double zoom = 1.0;
	private float targetRotation = 0f;

	private long lastFrameTime = 0;

	/**
	 * Both centres are projected at the frame's zoom, so the offset is in the frame's pixels; a
	 * zoom of 15 to 16 gives scale 2, and a centre 100 px further east gives offsetX −100.
	 */
	private void updateTransform(CenterZoom fromPos, CenterZoom toPos, int x, int y, float fromRotation, float toRotation) {
		final Projection projection = mapView.getProjection();
		final Point a = projection.latLongToPoint(fromPos.center, null, fromPos.zoom);
		final Point b = projection.latLongToPoint(toPos.center, null, fromPos.zoom);
		float scale = (float) Math.pow(2, toPos.zoom - fromPos.zoom);
		// The canvas is bound to the enlarged back bitmap at this point, so this is that bitmap's
		// centre, e.g. 763 for a 1080-wide view.
		pivotX = this.canvas.getWidth() / 2;
		pivotY = this.canvas.getHeight() / 2;
		rotation = toRotation - fromRotation;
		offsetX = (a.x - b.x);
		offsetY = (a.y - b.y);
		zoom = scale;
	}

	private boolean fullRedraw = false;

	private long lastWake = 0;

	@Override
	protected void onTick() {
		// False when the view has no size yet or a resize request found the size unchanged; either
		// way no frame is drawn this tick.
		if (ensureBuffers()) {
			renderFrame();
		}

	}

	@Override
	protected void onStop() {
		recycleBitmaps();
	}

	@Override
	protected String getThreadName() {
		return TAG;
	}

	@Override
	protected Priority getThreadPriority() {
		return Priority.BELOW_NORMAL;
	}

	/**
	 * Each bitmap is this much larger than the view on both axes, e.g. 1080×1920 gives 1527×2714;
	 * draw(Canvas) shifts it back so the centres line up.
	 */
	float scaleFactor = 1.414f;
	private void renderFrame() {
		lock.readLock().lock();

		try {
			if (redrawNeeded) {
				redrawNeeded = false;
				long diff = System.currentTimeMillis() - lastFrameTime;
				// Throttles to about 20 frames per second; if under 50 ms have passed it sleeps a
				// full 50 ms, not the remainder.
				if (diff < 1000/20) {
					sleep(1000/20);
				}
				lastFrameTime = System.currentTimeMillis();
				// With fullRedraw false the map overlays and the JPG overlay are drawn as well;
				// otherwise only getOverlays() is redrawn.
				if (!fullRedraw)
					drawAllLayers();
				else
					drawOverlays();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			lock.readLock().unlock();
		}

	}

	private boolean resizeBuffers() {
		int actualWidth = mapView.getWidth();
		int actualHeight = mapView.getHeight();
		// With no size yet, bufferStale stays true, so the next tick tries again.
		if (actualWidth > 0 && actualHeight > 0) {
			if (width != actualWidth || height != actualHeight) {
				recycleBitmaps();
				this.width = actualWidth;
				this.height = actualHeight;

				this.frontBitmap = Bitmap.createBitmap((int) (width*scaleFactor), (int) (height*scaleFactor), Bitmap.Config.ARGB_8888);
				this.backBitmap = Bitmap.createBitmap((int) (width*scaleFactor), (int) (height*scaleFactor), Bitmap.Config.ARGB_8888);

				// New bitmaps are blank, so a redraw is forced.
				bufferStale = false;
				redrawNeeded = true;
				return true;
			}
			// Same size means nothing to reallocate, and any pending redraw is cleared too.
			bufferStale = false;
			redrawNeeded = false;
			return false;
		}
		return false;
	}

	private boolean ensureBuffers() {
		lock.writeLock().lock();
		try
		{
			if (bufferStale) {
				return resizeBuffers();
			}
		} finally
		{
			lock.writeLock().unlock();
		}
		return true;
	}

	private synchronized void recycleBitmaps() {
		// Synchronized with draw(), so the old one is not being displayed while it is recycled.
		if (this.frontBitmap != null) {
			this.frontBitmap.recycle();
			this.frontBitmap = null;
		}
		if (this.backBitmap != null) {
			this.backBitmap.recycle();
			this.backBitmap = null;
		}

		// The canvas was bound to a recycled bitmap; the draw methods create a fresh one when this
		// is null.
		this.canvas = null;

	}

	private void drawOverlays() {
		if (this.canvas == null) {
			this.canvas = new Canvas();
		}
		// Cleared to transparent because the back bitmap still holds the frame before last.
		this.backBitmap.eraseColor(0);
		this.canvas.setBitmap(this.backBitmap);


		final CenterZoom base = this.mapView.getMapViewPosition().getCenterZoom();
		final MapOrigin mapPosition = this.mapView.getMapViewPosition().getMapOrigin();
		final List<Layer> overlays = this.mapView.getOverlays();
		final int pivotX = (int) ((width * scaleFactor) / 2);
		final int pivotY = (int) ((height * scaleFactor) / 2);
		final float rot = this.mapView.getRotationAngle();

		synchronized (overlays)
		{

			for (Layer layer : overlays) {
				layer.draw(mapPosition, base.zoom, this.canvas, scaleFactor, pivotX, pivotY, rot);
			}
		}
		CenterZoom fresh = this.mapView.getMapViewPosition().getCenterZoom();
		float fRot = this.mapView.getRotationAngle();

		updateTransform(base, fresh, pivotX, pivotY, rot, fRot);


		swapBuffers();
		lastRotation = fRot;
		mapView.postInvalidate();
	}

	private void drawAllLayers() {
		if (this.canvas == null) {
			this.canvas = new Canvas();
		}

		if (this.backBitmap == null)
			return ;

		this.backBitmap.eraseColor(0);
		this.canvas.setBitmap(this.backBitmap);


		// Position and rotation are read before drawing and again afterwards, so movement during a
		// long frame ends up in the transform.
		final CenterZoom base = this.mapView.getMapViewPosition().getCenterZoom();
		final MapOrigin mapPosition = this.mapView.getMapViewPosition().getMapOrigin();
		final List<Layer> overlays = this.mapView.getOverlays();
		final List<Layer> overlayList = this.mapView.getMapOverlays();
		final int pivotX = (int) ((width * scaleFactor) / 2);
		final int pivotY = (int) ((height * scaleFactor) / 2);
		final float rot = this.mapView.getRotationAngle();

		// Layers go bottom to top: the JPG overlay, then map overlays, then overlays.
		if (this.mapView.getJPGOverlay() != null) {
			this.mapView.getJPGOverlay().draw(mapPosition, base.zoom, this.canvas, scaleFactor, pivotX, pivotY, rot);
		}

		// Locked while iterating, so code that changes the list under the same lock cannot alter
		// it mid-loop.
		synchronized (overlayList)
		{

			for (Layer layer : overlayList) {
				layer.draw(mapPosition, base.zoom, this.canvas, scaleFactor, pivotX, pivotY, rot);
			}
		}
		synchronized (overlays)
		{

			for (Layer layer : overlays) {
				layer.draw(mapPosition, base.zoom, this.canvas, scaleFactor, pivotX, pivotY, rot);
			}
		}
		CenterZoom fresh = this.mapView.getMapViewPosition().getCenterZoom();
		float fRot = this.mapView.getRotationAngle();

		updateTransform(base, fresh, pivotX, pivotY, rot, fRot);


		// Swapped under the monitor so draw(Canvas) never sees half a swap; postInvalidate then
		// asks the view to repaint from this non-UI thread.
		swapBuffers();
		lastRotation = fRot;
		mapView.postInvalidate();

		if (mapView.shouldRecycleBitmaps()) {
			recycleBitmaps();
			// Stale with no size, so the next tick allocates them again.
			width = height = 0;
			bufferStale = true;
		}
	}

	private synchronized void swapBuffers() {
		Bitmap temp = this.frontBitmap;
		this.frontBitmap = this.backBitmap;
		this.backBitmap = temp;
	}

	private void wake() {
		synchronized (this) {
			notify();
		}
	}

	public void setRotation(float rot) {

		double delta = rot - this.targetRotation;
		// Accumulates the change since the last call, e.g. targets of 10 then 25 add 15.
		rotation += delta;
		this.targetRotation = rot;
	}


	public void translate(float dx, float dy) {
		// Divided by zoom because draw(Canvas) applies the shift before the scale; at zoom 2 a 10
		// px drag moves the frame 5 px.
		offsetX += (double)dx / zoom;
		offsetY += (double)dy / zoom;
	}

	public void setZoom(float scale, float focalX, float focalY, float rotationDeg) {
		// Zoom changes multiply, so two 2× pinches give 4.
		zoom *= scale;
	}

	private int pivotX = 0, pivotY = 0;

	public void requestResize()
	{
		bufferStale = true;
		wake();
	}

	public void requestRedraw() {
		redrawNeeded = true;
		wake();
	}

	@Override
	protected boolean hasPendingWork() {
		return bufferStale || redrawNeeded;

	}

	/**
	 * Draws the buffered overlays onto the given {@link Canvas}, applying the
	 * pending translation, rotation and zoom. Synchronized with swapBuffers and recycleBitmaps, so
	 * the front bitmap is neither swapped nor recycled mid-draw.
	 *
	 * @param canvas
	 *            the canvas to draw on.
	 */
	public synchronized void draw(Canvas canvas)
	{
		if (this.frontBitmap != null) {
			Matrix matrix = new Matrix();
			// The offset is split into length and angle so the angle can be turned by
			// targetRotation − rotation; the length is scaled by display density.
			double hypot = Math.sqrt(offsetX*offsetX+offsetY*offsetY)*Display.density;
			double degs = Math.atan2(offsetY, offsetX);
			degs += (double)(this.targetRotation-rotation)/180d * Math.PI;
			matrix.postTranslate((float) (hypot*Math.cos(degs)), (float) (hypot*Math.sin(degs)));
			// Matrix post calls apply in order: the shift first, then rotation and scale about the
			// bitmap centre.
			matrix.postRotate((float) rotation, pivotX, pivotY);
			matrix.postScale((float) zoom, (float) zoom, pivotX, pivotY);
			// Subtracts width·(scaleFactor − 1)/2, about 223.6 for a 1080-wide view, which moves
			// the bitmap centre at 763.5 onto the view centre at about 540.
			matrix.postTranslate(-width * (scaleFactor*1000 - 1000)/2000, -height*(scaleFactor*1000 - 1000)/2000);
			canvas.drawBitmap(this.frontBitmap, matrix, null);

		}
	}
}
