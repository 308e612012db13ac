/*
 * Converts between degrees and world pixels at a float zoom, where the world is 256 × 2^zoom
 * pixels wide, and gives metres per pixel at a latitude. Each pixel function has an inverse that
 * undoes it.
 */
package com.fenrovia.engine.core.util;

/**
 * Spherical Mercator with 256-pixel tiles and a float zoom level.
 */
public final class MercatorProjection {
    public static final double EARTH_CIRCUMFERENCE = 40075016.686;
    private static final int TILE_SIZE = 256;

    private MercatorProjection() {
    }

    private static double mapSize(float zoomLevel) {
        return TILE_SIZE * Math.pow(2, zoomLevel);
    }

    /**
     * Metres per pixel shrink with cos(latitude); at zoom 0 on the equator the result is about
     * 156543.
     */
    public static double calculateGroundResolution(double latitude, float zoomLevel) {
        return Math.cos(latitude * (Math.PI / 180)) * EARTH_CIRCUMFERENCE / mapSize(zoomLevel);
    }

    public static double longitudeToPixelX(double longitude, float zoomLevel) {
        return (longitude + 180) / 360 * mapSize(zoomLevel);
    }

    /**
     * Latitude 0 maps to half the map size, which is 128 at zoom 0; at ±90 the logarithm diverges,
     * so the poles give an infinite y.
     */
    public static double latitudeToPixelY(double latitude, float zoomLevel) {
        double sinLatitude = Math.sin(latitude * (Math.PI / 180));
        return (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * mapSize(zoomLevel);
    }

    public static double pixelXToLongitude(double pixelX, float zoomLevel) {
        return 360 * ((pixelX / mapSize(zoomLevel)) - 0.5);
    }

    public static double pixelYToLatitude(double pixelY, float zoomLevel) {
        double y = 0.5 - (pixelY / mapSize(zoomLevel));
        return 90 - 360 * Math.atan(Math.exp(-y * (2 * Math.PI))) / Math.PI;
    }
}
