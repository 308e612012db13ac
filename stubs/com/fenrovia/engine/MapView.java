// Stand-in for the engine's map renderer view: keeps position, zoom, rotation and map bounds, holds and draws the overlay layers (no map tiles).
package com.fenrovia.engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;

import com.fenrovia.engine.annotation.JpgOverlay;
import com.fenrovia.engine.annotation.LabelOverlay;
import com.fenrovia.engine.annotation.Layer;
import com.fenrovia.engine.annotation.LayerGroup;
import com.fenrovia.engine.annotation.OverlayRenderer;
import com.fenrovia.engine.annotation.PolygonOverlay;
import com.fenrovia.engine.annotation.Polyline;
import com.fenrovia.engine.core.model.CenterZoom;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapOrigin;
import com.fenrovia.engine.core.util.MercatorProjection;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends View {

    public interface RefreshCallback {
        void onRefresh();
    }

    /** The loaded map's extent. */
    public static class Boundary {
        public final double minLat, minLon, maxLat, maxLon;

        Boundary(double minLat, double minLon, double maxLat, double maxLon) {
            this.minLat = minLat;
            this.minLon = minLon;
            this.maxLat = maxLat;
            this.maxLon = maxLon;
        }

        public boolean contains(GeoPoint p) {
            return p.latitude >= minLat && p.latitude <= maxLat && p.longitude >= minLon && p.longitude <= maxLon;
        }

        public GeoPoint getCenter() {
            return new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2);
        }
    }

    public static class MapZoomControls {
        float min = 0, max = 22;

        public void setZoomLevelMin(float min) {
            this.min = min;
        }

        public void setZoomLevelMax(float max) {
            this.max = max;
        }

        float clamp(float zoom) {
            return Math.max(min, Math.min(max, zoom));
        }
    }

    protected boolean drawBaseMap = true;
    protected boolean baseMapLoaded = false;
    protected boolean mapFlag = false;
    protected boolean viewFlag = false;
    protected RefreshCallback refreshCallback;

    private final List<Layer> overlays = Collections.synchronizedList(new ArrayList<Layer>());
    private final List<Layer> mapOverlays = Collections.synchronizedList(new ArrayList<Layer>());
    private final List<Layer> dynamicOverlays = Collections.synchronizedList(new ArrayList<Layer>());
    private final MapViewPosition position = new MapViewPosition(this);
    private final MapViewProjection projection = new MapViewProjection(this);
    private final MapZoomControls zoomControls = new MapZoomControls();
    private final OverlayRenderer renderer = new OverlayRenderer(this);
    private JpgOverlay jpgOverlay;
    private float rotation = 0;
    private Boundary boundary;
    private Boundary baseBoundary;
    private float downX, downY;
    private boolean moving;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Projection getProjection() {
        return projection;
    }

    public MapViewPosition getMapViewPosition() {
        return position;
    }

    public MapZoomControls getMapZoomControls() {
        return zoomControls;
    }

    public List<Layer> getOverlays() {
        return overlays;
    }

    public List<Layer> getMapOverlays() {
        return mapOverlays;
    }

    public List<Layer> getDynamicOverlays() {
        return dynamicOverlays;
    }

    public JpgOverlay getJPGOverlay() {
        return jpgOverlay;
    }

    public void setJPGOverlay(JpgOverlay overlay) {
        jpgOverlay = overlay;
    }

    public float getRotationAngle() {
        return rotation;
    }

    public void setRotationAngle(float angle) {
        rotation = angle;
        renderer.setRotation(angle);
        redraw();
    }

    /** The stand-in does not animate: the target is applied at once. */
    public void setAnimatingToRotationAngle(float angle) {
        setRotationAngle(angle);
    }

    public void setAnimationMoveMapTo(GeoPoint center) {
        if (center == null)
            return;
        position.setCenter(center);
        redraw();
    }

    public void setAnimationToZoom(float zoom) {
        position.setZoomLevel(zoom);
        redraw();
    }

    /** The map file's extent: the &lt;bounds&gt; element of the floor file. */
    private static Boundary readBoundary(File file) {
        try (FileReader reader = new FileReader(file)) {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(reader);
            for (int e = xpp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xpp.next())
                if (e == XmlPullParser.START_TAG && xpp.getName().equals("bounds"))
                    return new Boundary(Double.parseDouble(xpp.getAttributeValue(null, "minlat")), Double.parseDouble(xpp.getAttributeValue(null, "minlon")),
                            Double.parseDouble(xpp.getAttributeValue(null, "maxlat")), Double.parseDouble(xpp.getAttributeValue(null, "maxlon")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void loadBaseMap(File map, File renderXml) {
        baseBoundary = readBoundary(map);
        baseMapLoaded = true;
    }

    public void loadFloorMap(File map, File renderXml) {
        boundary = readBoundary(map);
        if (boundary != null)
            position.setCenter(boundary.getCenter());
        mapOverlays.clear();
        mapOverlays.add(readFloorPlan(map));
        redraw();
    }

    /** The floor's regions as outlined areas with their names. */
    private static LayerGroup readFloorPlan(File file) {
        LayerGroup plan = new LayerGroup();
        List<LabelOverlay> labels = new ArrayList<>();
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(0xffe8eef5);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(Color.GRAY);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.DKGRAY);
        text.setTextSize(24);
        text.setTextAlign(Paint.Align.CENTER);
        try (FileReader reader = new FileReader(file)) {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(reader);
            for (int e = xpp.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xpp.next()) {
                if (e != XmlPullParser.START_TAG || !xpp.getName().equals("region") || xpp.getAttributeValue(null, "outline") == null)
                    continue;
                List<GeoPoint> ring = new ArrayList<>();
                for (String p : xpp.getAttributeValue(null, "outline").trim().split("\\s+")) {
                    String[] ll = p.split(",");
                    ring.add(new GeoPoint(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
                }
                plan.getOverlays().add(new PolygonOverlay(Collections.singletonList(new Polyline(ring)), fill, stroke));
                if (xpp.getAttributeValue(null, "name") != null && xpp.getAttributeValue(null, "lat") != null)
                    labels.add(new LabelOverlay(new GeoPoint(Double.parseDouble(xpp.getAttributeValue(null, "lat")),
                            Double.parseDouble(xpp.getAttributeValue(null, "lon"))), xpp.getAttributeValue(null, "name"), text, null));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Labels on top of every area.
        plan.getOverlays().addAll(labels);
        return plan;
    }

    public Boundary getMapBoundary() {
        return boundary;
    }

    public void clearMap() {
        boundary = null;
        mapOverlays.clear();
        redraw();
    }

    public void getRidOfMapBoundary() {
        boundary = null;
    }

    public void resetViewport() {
        rotation = 0;
    }

    /** With no map boundary every point counts as inside. */
    public boolean isInsideMap(GeoPoint point) {
        return boundary == null || boundary.contains(point);
    }

    /** Centres on the points and zooms so that they fit the width and the given height. */
    public void fitPointsInView(List<GeoPoint> points, int visibleHeight) {
        if (points == null || points.isEmpty() || getWidth() <= 0 || visibleHeight <= 0)
            return;
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (GeoPoint p : points) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLon = Math.min(minLon, p.longitude);
            maxLon = Math.max(maxLon, p.longitude);
        }
        float zoom = zoomControls.max;
        while (zoom > zoomControls.min
                && (MercatorProjection.longitudeToPixelX(maxLon, zoom) - MercatorProjection.longitudeToPixelX(minLon, zoom) > getWidth()
                || MercatorProjection.latitudeToPixelY(minLat, zoom) - MercatorProjection.latitudeToPixelY(maxLat, zoom) > visibleHeight))
            zoom -= 0.5f;
        position.setCenterZoom(new CenterZoom(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2), zoom));
        redraw();
    }

    public boolean shouldRecycleBitmaps() {
        return false;
    }

    public void refreshOverlays() {
        if (refreshCallback != null)
            refreshCallback.onRefresh();
        redraw();
    }

    public void redraw() {
        renderer.requestRedraw();
        postInvalidate();
    }

    public void saveState(Bundle bundle) {
        CenterZoom cz = position.getCenterZoom();
        bundle.putDouble("mapview_lat", cz.center.latitude);
        bundle.putDouble("mapview_lon", cz.center.longitude);
        bundle.putFloat("mapview_zoom", cz.zoom);
        bundle.putFloat("mapview_rotation", rotation);
    }

    public void restoreState(Bundle bundle) {
        position.setCenterZoom(new CenterZoom(new GeoPoint(bundle.getDouble("mapview_lat"), bundle.getDouble("mapview_lon")), bundle.getFloat("mapview_zoom", 18)));
        rotation = bundle.getFloat("mapview_rotation");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The renderer thread starts once the view has a size to draw at.
        renderer.start();
        renderer.requestResize();
        onMapSizeChanged(w, h);
    }

    /** Map and path layers come from the renderer's buffer; dynamic layers are drawn on top. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.draw(canvas);
        MapOrigin origin = position.getMapOrigin();
        float zoom = position.getZoomLevel();
        synchronized (dynamicOverlays) {
            for (Layer layer : dynamicOverlays)
                layer.draw(origin, zoom, canvas, 1f, getWidth() / 2, getHeight() / 2, rotation);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moving = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moving && Math.hypot(event.getX() - downX, event.getY() - downY) > 10) {
                    moving = true;
                    onMoveStarted();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (moving) {
                    float zoom = position.getZoomLevel();
                    GeoPoint c = position.getCenter();
                    position.setCenter(new GeoPoint(
                            MercatorProjection.pixelYToLatitude(MercatorProjection.latitudeToPixelY(c.latitude, zoom) - (event.getY() - downY), zoom),
                            MercatorProjection.pixelXToLongitude(MercatorProjection.longitudeToPixelX(c.longitude, zoom) - (event.getX() - downX), zoom)));
                    redraw();
                } else if (event.getEventTime() - event.getDownTime() > 500) {
                    onRegionLongPress((int) event.getX(), (int) event.getY());
                } else if (!onMapTap((int) event.getX(), (int) event.getY())) {
                    onRegionTap((int) event.getX(), (int) event.getY());
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    protected void onMapSizeChanged(int width, int height) {
    }

    protected boolean onMapTap(int x, int y) {
        return false;
    }

    protected void onRegionTap(int x, int y) {
    }

    protected void onRegionLongPress(int x, int y) {
    }

    public void onZoomLevelChanged(float zoom) {
        redraw();
    }

    public void onRouteSet(List<GeoPoint> route) {
        redraw();
    }

    public void onRouteSetWithIndex(List<GeoPoint> route, int startPoint) {
        redraw();
    }

    public void onStartRefresh() {
    }

    public void onStopRefresh() {
    }

    public void onCleanup() {
        renderer.finish();
    }

    protected void onMoveStarted() {
    }
}
