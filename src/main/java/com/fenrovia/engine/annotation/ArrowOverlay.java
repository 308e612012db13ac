/*
 * Draws a polyline with a stroke, then overlays open chevron arrows that point along its direction
 * of travel. draw projects the path through the Polyline source and strokes it with rounded
 * corners. drawArrows then reprojects each vertex itself, walks every segment in small steps and
 * places an arrow each time the accumulated distance passes spacing. The setters and draw share
 * the instance lock, so source and paint cannot change partway through a draw.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay that draws a path with direction arrows along it.
 * 
 */
public class ArrowOverlay implements Overlay
{
    public static double defaultScale;
    private Polyline source;
    private Paint paint;
    /**
     * Overwritten by configure with 1.5 * size * Display.density. For example, size 10 and a
     * factor of 1 give 15 pixels between arrows.
     */
    public double spacing = 5;
    private int size; 
    int color = Color.WHITE;

    public ArrowOverlay(Polyline source, Paint paint, int size)
    {
        configure(source,  paint,  size);
    }
    
    public ArrowOverlay(Polyline source, Paint paint, int size, int color)
    {
        // Arrow color; the constructor without this argument keeps white.
        this.color = color;
        configure(source,  paint,  size);
    }
    private void configure(Polyline source, Paint paint, int size)
    {
        this.source = source;
        this.paint = paint;
        this.size = size;
        spacing = 1.5 * size * Display.density;
    }

    public synchronized Paint getPaint()
    {
        return this.paint;
    }

    public synchronized void setPaint(Paint paint)
    {
        this.paint = paint;
    }

    public synchronized void setSource(Polyline source)
    {
        this.source = source;
    }

    
    /**
     * Screen position of one arrow and its heading in radians from atan2, so 0 points toward +x
     * and positive angles turn toward +y, which is downward on a canvas.
     */
    static class ArrowPoint
    {
    	double x, y, angle;
    	ArrowPoint(double x, double y, double angle)
    	{
    		this.x = x; this.y = y; this.angle = angle;
    	}
    }
    /**
     * Draws direction arrows along the source path.
     * 
     * @param angle map rotation in degrees
     */
    private void drawArrows(float zoomLevel, Canvas canvas, PixelOffset origin, int pivotX, int pivotY, float angle) {

		// Fewer than two vertices give no segment, so no arrows are drawn.
		int n = source.getPoints().size();
		if(n<2) return;
		
		List<ArrowPoint> points = new ArrayList<ArrowPoint>();
		
		double lastX = 0; double lastY = 0;
		// distance carries over from one segment to the next and is reset only when an arrow is
		// placed, so arrows stay evenly spaced across vertices.
		double distance =0;
		
		for(int i=0; i<n; i++) {
	        GeoPoint point = source.getPoints().get(i);
	        double latitude = (point.latitude);
	        float y = (float) (MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - origin.y);
	        float x = (float) (MercatorProjection.longitudeToPixelX(point.longitude, zoomLevel) - origin.x);
	        
	        // Rotate around (pivotX, pivotY) by the map rotation
	        double rotatedX = (x - pivotX) * Display.density*Math.cos(-angle/180.0*Math.PI)
	        	   + (y - pivotY) * Display.density*Math.sin(-angle/180.0*Math.PI);
	        double rotatedY = (y - pivotY) * Display.density*Math.cos(-angle/180.0*Math.PI)
	        	   - (x - pivotX) * Display.density*Math.sin(-angle/180.0*Math.PI);
	        rotatedX = rotatedX + pivotX;
	        rotatedY = rotatedY + pivotY;
	        
	        ArrowPoint point2 =new ArrowPoint(rotatedX,rotatedY, 0);
	        
	        if(i != 0) {
	        	point2.angle = Math.atan2(point2.y - lastY, point2.x - lastX);
	        	// Walk the segment in 500 steps and place an arrow whenever the travelled distance exceeds the spacing
		        for(int j = 0; j < 500; j++)
		        {
		        	// The test runs before each step's length is added. For a 100 px segment each
		        	// step adds 0.2 px, so with spacing 15 and distance starting at 0 the test
		        	// first passes at j = 76 (15.2 px). The arrow lands 76/500 of the way along
		        	// and the next ones follow about every 76 steps.
		        	if(distance > spacing)
		        	{
		        		points.add(new ArrowPoint(lastX + (point2.x - lastX) * j/500, lastY + (point2.y - lastY) * j/500, Math.atan2(point2.y - lastY, point2.x - lastX)));
		        		distance = 0;
		        	}
		        	distance += Math.pow(Math.pow((point2.y - lastY)/500, 2) + Math.pow((point2.x - lastX)/500, 2), 0.5);
		        		
		        }
	        }
	        lastX = point2.x; lastY = point2.y;

		}

		// Arm length of each chevron. For size 10 and density 1 it is about 2.36 px, so the tip
		// sits about 3.5 px ahead of the arrow point.
		double scale = size * 0.23566666666666666 * Display.density;
		Paint base = paint;
		// The local name shadows the field and holds a copy, so the color, 3 px stroke and STROKE
		// style set for the arrows leave the paint used for the line unchanged.
		Paint paint = new Paint(base); 
	    paint.setColor(color);
	    paint.setStrokeWidth(3f);
		paint.setStyle(Paint.Style.STROKE);
		if(points.size() > 0)
		{
        	for(ArrowPoint ctrl : points)
        	{
        		Path path = new Path();
				path.setFillType(Path.FillType.EVEN_ODD);
				// Each chevron is open: it runs from an arm end 60 degrees to one side of the
				// heading, to the tip 1.5 * scale ahead, then to the arm end 60 degrees to the
				// other side.
				path.moveTo((float) (ctrl.x + scale * Math.cos(ctrl.angle + Math.PI/3)), (float) (ctrl.y + scale * Math.sin(ctrl.angle + Math.PI/3))); 
				path.lineTo((float) (ctrl.x + scale * 1.5 * Math.cos(ctrl.angle)), (float) (ctrl.y + scale * 1.5 * Math.sin(ctrl.angle)));
				path.lineTo((float) (ctrl.x + scale * Math.cos(ctrl.angle - Math.PI/3)), (float) (ctrl.y + scale * Math.sin(ctrl.angle - Math.PI/3)));
				canvas.drawPath(path, paint);
        	}
		}
		
        
    }
    

    @Override
    public synchronized boolean draw(MapOrigin mapPosition, float zoomLevel, Canvas canvas,
            PixelOffset origin, int pivotX, int pivotY,
            float angle)
    {
        if(this.source == null || this.paint == null) return false;
        // When toPath returns null, neither the line nor the arrows are drawn and draw returns
        // false.
        Path path = this.source.toPath(zoomLevel,origin, false, pivotX, pivotY, angle);
        if (path != null){
        	// Strokes with a copy of paint whose corners are rounded at radius 15, leaving the
        	// stored paint as it was.
        	Paint temp = new Paint(paint);
        	temp.setPathEffect(new CornerPathEffect(15));
        	temp.setStyle(Paint.Style.STROKE);
        	canvas.drawPath(path,temp);
        	
        	// Arrows are drawn after the line so they sit on top of it.
        	drawArrows(zoomLevel, canvas, origin, pivotX, pivotY, angle);
        	
        	return true;
        }
        return false;
    }


    public synchronized Polyline getSource()
    {
        return this.source;
    }

}
