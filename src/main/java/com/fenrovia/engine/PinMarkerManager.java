/*
 * Extends the marker manager with tap handling. findPinMarker projects each marker of the layer,
 * which reload fills with the browsed floor's pins, to screen pixels, and onTap remembers the
 * nearest one within the touch radius. The listener interface lets callers receive clicks on
 * markers.
 */
package com.fenrovia.engine;

import android.graphics.Point;

import com.fenrovia.engine.annotation.Display;

/**
 * Pin markers that answer taps: a tap within 24 dp of a pin of the browsed floor selects it.
 */
public class PinMarkerManager extends MarkerManager {

    public interface PinMarkerClickListener {
        void onPinMarkerClick(MarkerManager.PinMarker marker);
    }

    static final int TOUCH_RADIUS_DP = 24;
    PinMarkerClickListener clickListener;
    MarkerManager.PinMarker selected;

    PinMarkerManager(SAILSMapView mapView) {
        super(mapView);
    }

    public void setOnPinMarkerClickListener(PinMarkerClickListener listener) {
        clickListener = listener;
    }

    MarkerManager.PinMarker findPinMarker(int x, int y) {
        MarkerManager.PinMarker found = null;
        // The radius in pixels grows with screen density: 24 dp at density 2 is 48 px.
        double best = TOUCH_RADIUS_DP * Display.density;
        // The array type requires every overlay in the layer to be a PinMarker.
        for (MarkerManager.PinMarker m : layer.getOverlays().toArray(new MarkerManager.PinMarker[0])) {
            Point p = mapView.getProjection().latLongToPoint(m.point, null);
            // Each hit shrinks the radius, so the nearest pin wins; at equal distance the later
            // one replaces the earlier.
            if (p != null && Math.hypot(p.x - x, p.y - y) <= best) {
                best = Math.hypot(p.x - x, p.y - y);
                found = m;
            }
        }
        return found;
    }

    /** Remembers the pin under a region tap, or null. */
    void onTap(int x, int y, MapController engine) {
        selected = findPinMarker(x, y);
    }
}
