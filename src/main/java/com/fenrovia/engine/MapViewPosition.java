/*
 * Holds the map view's centre point and zoom level, guarded by this object's lock so that readers
 * see a matching pair. Zoom changes are clamped by the view's zoom controls and reported to the
 * view after the lock is released, while centre-only changes notify nobody. getMapOrigin derives
 * the geographic point of the view's upper-left corner from both values and the view size.
 */
package com.fenrovia.engine;

import com.fenrovia.engine.core.model.CenterZoom;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.util.MercatorProjection;

/**
 * The map view's centre and zoom level.
 */
public class MapViewPosition {
    private final MapView mapView;
    private GeoPoint center = new GeoPoint(0, 0);
    private float zoomLevel = 18;

    MapViewPosition(MapView mapView) {
        this.mapView = mapView;
    }

    public synchronized GeoPoint getCenter() {
        return center;
    }

    public synchronized CenterZoom getCenterZoom() {
        return new CenterZoom(center, zoomLevel);
    }

    /**
     * The view callback runs outside the lock, so it can read this position without waiting on it.
     */
    public void setCenterZoom(CenterZoom centerZoom) {
        synchronized (this) {
            center = centerZoom.center;
            zoomLevel = mapView.getMapZoomControls().clamp(centerZoom.zoom);
        }
        mapView.onZoomLevelChanged(zoomLevel);
    }

    /**
     * Only the centre changes; the view is not notified.
     */
    public void setCenter(GeoPoint point) {
        synchronized (this) {
            center = point;
        }
    }

    public synchronized float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoom) {
        setCenterZoom(new CenterZoom(getCenter(), zoom));
    }

    /**
     * The point half a view to the upper left of the centre, in world pixels at the current
     * zoom: where the overlay layers start drawing.
     */
    public synchronized MapOrigin getMapOrigin() {
        // Mercator pixel y grows southwards, so subtracting half the height moves north; for a
        // 1080 px wide view, x moves 540 px west of the centre.
        double x = MercatorProjection.longitudeToPixelX(center.longitude, zoomLevel) - mapView.getWidth() / 2.0;
        double y = MercatorProjection.latitudeToPixelY(center.latitude, zoomLevel) - mapView.getHeight() / 2.0;
        return new MapOrigin(MercatorProjection.pixelXToLongitude(x, zoomLevel), MercatorProjection.pixelYToLatitude(y, zoomLevel));
    }
}
