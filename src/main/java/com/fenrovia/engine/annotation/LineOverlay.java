/*
 * Draws one straight segment between two geographic points. Each endpoint is projected with the
 * Mercator functions, shifted by the layer origin, then scaled and rotated about the pivot by
 * toScreen before drawLine. draw returns false without drawing when either endpoint or the paint
 * is missing.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;
import com.fenrovia.engine.core.util.MercatorProjection;

/**
 * An overlay that draws a straight line between two geographic points.
 * 
 */
public class LineOverlay implements Overlay
{
    private GeoPoint start;
    private GeoPoint end;
    private Paint paint;

    public LineOverlay(GeoPoint start, GeoPoint end, Paint paint)
    {
        this.start = start;
        this.end = end;
        this.paint = paint;
    }
    
    public synchronized Paint getPaint()
    {
        return this.paint;
    }

    public synchronized void setPaint(Paint paint)
    {
        this.paint = paint;
    }

    /**
     * Both endpoints are replaced under the lock that draw also holds, so a draw never pairs one
     * new endpoint with one old one.
     */
    public synchronized void setEndpoints(GeoPoint start, GeoPoint end)
    {
        this.start = start;
        this.end = end;
    }

    @Override
    public synchronized boolean draw(MapOrigin mapPosition, float zoomLevel, Canvas canvas,
            PixelOffset origin, int pivotX, int pivotY,
            float angle)
    {
    	if(start == null || end == null || this.paint == null) return false;
    	//Convert start and end
        double latitude = (start.latitude);
    	float y0 = (float) (MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - origin.y);
        float x0 = (float) (MercatorProjection.longitudeToPixelX(start.longitude, zoomLevel) - origin.x);
    	// These local arrays shadow the start and end fields from here on; the fields themselves
    	// are not changed.
    	int[] start = toScreen(x0,y0, pivotX, pivotY, angle);
        
        latitude = (end.latitude);
    	float y1 = (float) (MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - origin.y);
        float x1 = (float) (MercatorProjection.longitudeToPixelX(end.longitude, zoomLevel) - origin.x);
    	int[] end = toScreen(x1,y1, pivotX, pivotY, angle);
        
    	canvas.drawLine(start[0], start[1], end[0], end[1], paint);
    
		return true;
        
    }
    
    /**
     * Scales the offset from (pivotX, pivotY) by Display.density and rotates it by the negated
     * map angle. cos(angle) equals cos(-angle), so this is the same transform the other overlays
     * use. Results are truncated toward zero to whole pixels.
     */
    protected int[] toScreen(float x, float y, int pivotX, int pivotY, float angle)
    {
        int[] end = new int[2];
        // Example: pivot (0, 0), density 1, angle 90 and point (10, 0) give rotatedX = 10 * cos
        // 90° = 0 and rotatedY = -10 * sin(-90°) = 10. The point moves to (0, 10), a quarter turn
        // clockwise on a canvas whose y axis points down.
        double rotatedX = (x - pivotX) * Display.density*Math.cos(angle/180.0*Math.PI)
        	   + (y - pivotY) * Display.density*Math.sin(-angle/180.0*Math.PI);
        double rotatedY = (y - pivotY) * Display.density*Math.cos(angle/180.0*Math.PI)
        	   - (x - pivotX) * Display.density*Math.sin(-angle/180.0*Math.PI);
        rotatedX = rotatedX + pivotX;
        rotatedY = rotatedY + pivotY;
		end[0] = (int)(rotatedX);
		end[1] = (int)(rotatedY);
		return end;
    }
    
    public synchronized GeoPoint getStart()
    {
        return this.start;
    }
    public synchronized GeoPoint getEnd()
    {
    	return this.end;
    }
}
