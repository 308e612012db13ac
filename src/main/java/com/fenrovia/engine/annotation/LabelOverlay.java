/*
 * Draws a label whose text is split into lines on " - ", centered on a projected and rotated
 * anchor point, and skips it if its box overlaps any label in placedLabels. The box is measured
 * once and cached until setText. Each draw moves a copy of the box to the anchor and tests it
 * against the canvas and the other labels. It then draws every line with haloPaint and then with
 * paint, so the fill sits on the halo. draw returns true whenever the box reaches the canvas, even
 * if a collision suppressed the text; isPlaced tells whether the text was drawn.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.List;

/**
 * An overlay that draws a multi-line text label at a geographic anchor and
 * skips it when it overlaps labels that were already placed.
 * 
 */
public class LabelOverlay implements Overlay
{
    private String text;
    private String[] lines;
    private GeoPoint anchor;
    private Paint paint, haloPaint;
    /**
     * Set by each on-screen draw; LayerGroup reads it through isPlaced to decide whether this
     * label joins the collision list.
     */
    private boolean placed = false;
    private boolean needsLayout = true;
    private float textSize;
    
    private Rect bounds = new Rect(), textBounds = new Rect();
    private double padding = 5;
    
    /**
     * Set by LayerGroup before each draw to the labels already placed in the current pass; null
     * skips the collision test.
     */
    public List<LabelOverlay> placedLabels = null;


    public LabelOverlay(GeoPoint anchor, String text, Paint paint, Paint haloPaint)
    {
        this.anchor = anchor;
        this.text = text;
        this.paint = paint;
        this.haloPaint = haloPaint;
    }
    
    public synchronized GeoPoint getAnchor()
    {
        return this.anchor;
    }

    public synchronized void setPaint(Paint paint)
    {
        this.paint = paint;
    }

    public synchronized void setAnchor(GeoPoint anchor)
    {
        this.anchor = anchor;
    }
    
    public synchronized void setText(String text)
    {
        this.text = text;
        needsLayout = true;
    }
    
    @Override
    public boolean draw(MapOrigin mapPosition, float zoomLevel, Canvas canvas,
            PixelOffset origin, int pivotX, int pivotY,
            float angle)
    {
    	synchronized(this)
    	{
	    	if(anchor == null || (haloPaint == null && paint == null)) return false;
	    	// Convert the anchor to screen coordinates
	        double latitude = (anchor.latitude);
	    	float y0 = (float) (MercatorProjection.latitudeToPixelY(latitude, zoomLevel) - origin.y);
	        float x0 = (float) (MercatorProjection.longitudeToPixelX(anchor.longitude, zoomLevel) - origin.x);
	        // Same rotation about (pivotX, pivotY) as the other overlays. The int casts snap the
	        // anchor to whole pixels.
	        double dx = (x0 - pivotX) * Display.density;
	        double dy = (y0 - pivotY) * Display.density;
	        double radians = -angle / 180.0 * Math.PI;
	        float screenX = (int) (pivotX + (Math.cos(radians) * dx + Math.sin(radians) * dy));
	        float screenY = (int) (pivotY + (dy * Math.cos(radians) - dx * Math.sin(radians)));
	        
	        if(needsLayout){
	        	// Example: "Main St - Exit 4" gives two lines, "Main St" and "Exit 4".
	        	lines = text.split(" - ");
	        	//Get the longest string
	        	String the_string = "";
	        	for (int i = 0; i < lines.length; i++) {
	        		if (lines[i].length() > the_string.length()) {
	        			the_string = lines[i];
	            	}
	        	}
	        	
	            if (haloPaint != null)
	            {
	            	haloPaint.getTextBounds(the_string, 0, the_string.length(), textBounds);	
	            }
	            else if (paint != null)
	            {
	            	paint.getTextBounds(the_string, 0, the_string.length(), textBounds);
	            }
	            
	            int lineHeight = textBounds.height();

	            // The box grows by (lineHeight + padding/2) * lines / 2 above and below. For
	            // example, line height 12, padding 5 and two lines add 14.5 px on each side before
	            // the int cast, and the right edge gains 20 px.
	            textBounds.bottom = (int)(textBounds.bottom + (lineHeight + padding/2) * lines.length / 2);
	            textBounds.top = (int)(textBounds.top  - (lineHeight + padding/2) * lines.length / 2);
	            textBounds.right = textBounds.right + 20;
	            // Only setText sets needsLayout again; changing a paint keeps the old
	            // measurements.
	            needsLayout = false;
	        }
	        
        	// Copied so that offset moves only bounds, and textBounds keeps the cached layout
        	// relative to the anchor.
        	bounds = new Rect(textBounds);
        	// Horizontally centered on screenX; vertically shifted to screenY plus half the box
        	// height.
        	bounds.offset((int) screenX - textBounds.width() / 2, (int)(textBounds.height() / 2 + screenY));
        	
        	if(isOnScreen(canvas, bounds.left, bounds.top, bounds.right, bounds.bottom)) {
        		placed = true;
        		
        		if(placedLabels != null){
        			for(LabelOverlay label : placedLabels){
        				// Rect.intersect overwrites the rect it is called on, so a copy is tested
        				// to keep bounds intact.
        				if(new Rect(bounds).intersect(label.bounds)){
        					placed = false;
        					break;
        				}
        			}
        		}
        		
        		if(placed){
		        	if (haloPaint != null)
		        	{
			        	//Draw text
			            double textHeight = (lines.length - 1) * (haloPaint.descent() - haloPaint.ascent() + padding) / 2;
			            
			            // Let s = descent - ascent + padding and n = the number of lines.
			            // textHeight is (n-1)*s/2 and the first baseline is screenY - (descent +
			            // ascent)/2 - textHeight/2. For example, three lines with s = 20 start 10
			            // px above the single-line baseline, and the next lines follow at +20 and
			            // +40.
			            double y = screenY - ((haloPaint.descent() + haloPaint.ascent()) / 2) - textHeight / 2;
			            for (int i = 0; i < lines.length; i++)
			            {
			                canvas.drawText(lines[i], screenX, (float) (i * (haloPaint.descent() - haloPaint.ascent() + padding) + y), haloPaint);
			            }
			        }
			        
	        		if (paint != null)
			        {
	        			//Draw text
			            double textHeight = (lines.length - 1) * (paint.descent() - paint.ascent() + padding) / 2;
			            double y = screenY - ((paint.descent() + paint.ascent()) / 2) - textHeight / 2;
			            for (int i = 0; i < lines.length; i++)
			            {
			                canvas.drawText(lines[i], screenX, (float) (i * (paint.descent() - paint.ascent() + padding) + y), paint);
			            }
			        }
	        	}
	        
	        	return true;
        	}
        	return false;
    	}
    }

    public synchronized Paint getPaint()
    {
        return paint;
    }
     
    public synchronized void setHaloPaint(Paint haloPaint)
    {
    	this.haloPaint = haloPaint;
    }

    public synchronized Paint getHaloPaint()
    {
    	return this.haloPaint;
    }
    
    public synchronized float getTextSize()
    {
        return textSize;
    }

	private static double scaleForZoom(double latitude, float size, float zoomLevel)
    {
        return size / MercatorProjection.calculateGroundResolution(latitude, zoomLevel);
    }
    
    private static void requireNonNegative(float radius) {
		if (radius < 0)
		{
			throw new IllegalArgumentException(
					"radius must not be negative: " + radius);
		}
	}

    /**
     * True when the box touches the canvas at all, including partial overlap; the edges count as
     * inside.
     */
    private static boolean isOnScreen(Canvas canvas, float minX, float minY, float maxX, float maxY)
    {
    	return maxX >= 0 && minX <= canvas.getWidth() && maxY >= 0 && minY <= canvas.getHeight();
    }

	public boolean isPlaced() {
		return placed;
	}
}
