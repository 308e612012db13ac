/*
 * Keeps every pin marker with the id of the floor it belongs to, and a single overlay layer that
 * shows only some of them. reload puts that layer on the map view once, then refills it with the
 * markers whose floor id matches the floor the view is browsing. It must be called again after the
 * browsed floor or the marker list changes.
 */
package com.fenrovia.engine;

import android.graphics.Bitmap;

import com.fenrovia.engine.annotation.GoalMarker;
import com.fenrovia.engine.annotation.LayerGroup;
import com.fenrovia.engine.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers placed on floors; the map view shows those of the floor it browses.
 */
public class MarkerManager {

    /** A marker at a point of one floor. */
    public static class PinMarker extends GoalMarker {
        public final String floorId;
        public final GeoPoint point;

        public PinMarker(GeoPoint point, String floorId, Bitmap bitmap) {
            super(point, bitmap);
            this.point = point;
            this.floorId = floorId;
        }
    }

    final SAILSMapView mapView;
    final List<PinMarker> markers = new ArrayList<>();
    final LayerGroup layer = new LayerGroup();

    MarkerManager(SAILSMapView mapView) {
        this.mapView = mapView;
    }

    /** Shows the markers of the browsed floor. */
    void reload() {
        // Adds the layer only on first use, so repeated reloads never stack copies.
        if (!mapView.getDynamicOverlays().contains(layer))
            mapView.getDynamicOverlays().add(layer);
        layer.getOverlays().clear();
        for (PinMarker m : markers)
            if (m.floorId.equals(mapView.getCurrentBrowseFloorName()))
                layer.getOverlays().add(m);
    }
}
