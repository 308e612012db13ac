/*
 * Draws its overlays in list order onto one canvas, first turning the map center and scale into a
 * single pixel origin that every overlay subtracts from its projected points. It also runs label
 * collision. The placedLabels list is cleared at the start of each pass, and each LabelOverlay
 * sees only the labels placed before it, so labels earlier in the list win overlaps.
 */
package com.fenrovia.engine.annotation;

import android.graphics.Canvas;

import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.model.PixelOffset;
import com.fenrovia.engine.core.util.MercatorProjection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link Layer} implementation that can draw groups of {@link Overlay}s.
 * 
 */
public class LayerGroup implements Layer
{
    /**
     * Thread-safe list of overlays
     * {@link Collections#synchronizedList(List)}
     */
    private final List<Overlay> overlays = Collections
            .synchronizedList(new ArrayList<Overlay>());

    /**
     * Labels drawn in the current pass; shared by reference with each LabelOverlay through its
     * placedLabels field.
     */
    private List<LabelOverlay> placedLabels = Collections.synchronizedList(new ArrayList<LabelOverlay>());;
    
    /**
     * @return The {@link List} of {@link Overlay}`s that have been added to
     *         this layer. The underlying implementation is thread-safe, but the
     *         caller must use synchronization when iterating over the list.
     */
    public List<Overlay> getOverlays()
    {
        synchronized (this.overlays)
        {
            return this.overlays;
        }
    }

    @Override
    public void draw(MapOrigin mapPosition, float zoomLevel, Canvas canvas,
            float scale, int pivotX, int pivotY,
            float angle)
    {
        synchronized(this)
        {    	
            double centerPixelX = MercatorProjection.longitudeToPixelX(mapPosition.longitude, zoomLevel);
            double centerPixelY = MercatorProjection.latitudeToPixelY(mapPosition.latitude, zoomLevel);

            // Example: width 800 and scale 2 give 800 * 0.5 * 1 / 2 = 200, so pixelX is 200 px
            // left of the center pixel; scale 1 gives the center pixel itself.
            double pixelX = centerPixelX - (canvas.getWidth() * 0.5 * (scale - 1)) / scale;
            double pixelY = centerPixelY - (canvas.getHeight() * 0.5 * (scale - 1)) / scale;
            
            PixelOffset pixelPos = new PixelOffset(pixelX, pixelY);
            
            placedLabels.clear();
            synchronized (this.overlays)
            {
                for (int i = 0, n = this.overlays.size(); i < n; ++i)
                {
                    Overlay layer = this.overlays.get(i);
                    if(layer instanceof LabelOverlay){
                    	LabelOverlay o = (LabelOverlay) layer;
                    	// The list is assigned before draw because the label tests against it
                    	// there. The label is added only afterwards, so it never collides with
                    	// itself.
                    	o.placedLabels = placedLabels;
                        layer.draw(mapPosition, zoomLevel, canvas, pixelPos, pivotX, pivotY, angle);
                        if(o.isPlaced()){
                        	placedLabels.add(o);
                        }
                    }else{
                        layer.draw(mapPosition, zoomLevel, canvas, pixelPos, pivotX, pivotY, angle);
                    }
                }
            }
        }
    }
}
