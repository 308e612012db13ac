/*
 * Converts between geographic points and screen pixels for a MapView using Mercator pixel math,
 * reading the view's current center and zoom on every call. A screen pixel is a world pixel minus
 * the world position of the view's top-left corner, which is the center's world pixel less half
 * the view's width and height. getViewWidth and getViewHeight call pixelToLatLong on the view's
 * corners, so they share that mapping.
 */
package com.fenrovia.engine;

import android.graphics.Point;
import com.fenrovia.engine.core.model.CenterZoom;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.util.MercatorProjection;

class MapViewProjection implements Projection {
  private static final String VIEW_ERROR = "invalid MapView dimensions";
  private final MapView mapView;

  MapViewProjection(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public double getViewHeight() {
    // An unsized view throws here, while pixelToLatLong and latLongToPoint return null for the
    // same case.
    if (this.mapView.getWidth() <= 0 || this.mapView.getHeight() <= 0) {
      throw new IllegalStateException(VIEW_ERROR);
    }

    GeoPoint upperLeftCorner = this.pixelToLatLong(0, 0);
    GeoPoint lowerLeftCorner = this.pixelToLatLong(0, this.mapView.getHeight());

    double p1, p2;

    p1 = upperLeftCorner.latitude;
    p2 = lowerLeftCorner.latitude;

    return Math.abs(p1 - p2);
  }

  @Override
  public float metersToPixels(float meters, float zoomLevel) {
    // Ground resolution is taken at the current center latitude, not at the measured object. At 2
    // meters per pixel, 100 meters gives 50 pixels.
    double metersPerPixel = MercatorProjection.calculateGroundResolution(
        this.mapView.getMapViewPosition().getCenter().latitude, zoomLevel);
    double division = 1 / metersPerPixel;
    return (float) (meters * division);
  }

  @Override
  public Point latLongToPoint(GeoPoint geoPoint, Point reuse) {
    if (this.mapView.getWidth() <= 0 || this.mapView.getHeight() <= 0) {
      return null;
    }

    CenterZoom ce = this.mapView.getMapViewPosition().getCenterZoom();

    GeoPoint center = ce.center;

    // With width 480 and the center at world x 1000, the left edge is 760, so a point at world x
    // 800 lands at screen x 40.
    double mapPixelLeft = MercatorProjection.longitudeToPixelX(center.longitude, ce.zoom)
        - (this.mapView.getWidth() >> 1);
    double mapPixelTop = MercatorProjection.latitudeToPixelY(center.latitude, ce.zoom)
        - (this.mapView.getHeight() >> 1);

    double x;
    double y;

    // When reuse is null a new Point is returned; otherwise reuse is overwritten and returned. The
    // int casts truncate toward zero.
    if (reuse == null) {
      x = MercatorProjection.longitudeToPixelX(geoPoint.longitude, ce.zoom) - mapPixelLeft;
      y = MercatorProjection.latitudeToPixelY(geoPoint.latitude, ce.zoom) - mapPixelTop;
      return new Point((int) (x), (int) (y));
    }

    x = MercatorProjection.longitudeToPixelX(geoPoint.longitude, ce.zoom) - mapPixelLeft;
    y = MercatorProjection.latitudeToPixelY(geoPoint.latitude, ce.zoom) - mapPixelTop;

    reuse.x = (int) (x);
    reuse.y = (int) (y);

    return reuse;
  }

  @Override
  public Point latLongToPoint(GeoPoint geoPoint, Point reuse, float zoomLevel) {
    // Returns absolute world pixels at the given zoom, not view-relative ones, and does not check
    // the view's size.
    if (reuse == null) {
      return new Point((int) MercatorProjection.longitudeToPixelX(geoPoint.longitude, zoomLevel),
          (int) MercatorProjection.latitudeToPixelY(geoPoint.latitude, zoomLevel));
    }

    reuse.x = (int) MercatorProjection.longitudeToPixelX(geoPoint.longitude, zoomLevel);
    reuse.y = (int) MercatorProjection.latitudeToPixelY(geoPoint.latitude, zoomLevel);

    return reuse;
  }

  @Override
  public GeoPoint pixelToLatLong(int x, int y) {
    if (this.mapView.getWidth() <= 0 || this.mapView.getHeight() <= 0) {
      return null;
    }

    CenterZoom ce = this.mapView.getMapViewPosition().getCenterZoom();

    GeoPoint center = ce.center;

    double mapPixelLeft = MercatorProjection.longitudeToPixelX(center.longitude, ce.zoom)
        - (this.mapView.getWidth() >> 1);
    double mapPixelTop = MercatorProjection.latitudeToPixelY(center.latitude, ce.zoom)
        - (this.mapView.getHeight() >> 1);

    double lat = 0.0;
    double lon = 0.0;
    GeoPoint gp = null;
    try {
      // This preset means that if the Mercator conversion throws, the caller gets the point (0, 0)
      // instead of null.
      gp = new GeoPoint(0.0, 0.0);
      lat = MercatorProjection.pixelYToLatitude(mapPixelTop + y, ce.zoom);
      lon = MercatorProjection.pixelXToLongitude(mapPixelLeft + x, ce.zoom);
      gp = new GeoPoint(lat, lon);
    } catch (Exception e) {
      // do nothing
    }
    return gp;
  }

  @Override
  public double getViewWidth() {
    if (this.mapView.getWidth() <= 0 || this.mapView.getHeight() <= 0) {
      throw new IllegalStateException(VIEW_ERROR);
    }

    GeoPoint upperLeftCorner = this.pixelToLatLong(0, 0);
    GeoPoint upperRightCorner = this.pixelToLatLong(this.mapView.getWidth(), 0);

    double p1, p2;

    p1 = upperLeftCorner.longitude;
    p2 = upperRightCorner.longitude;

    return Math.abs(p1 - p2);
  }

}
