/*
 * Applies a fixed trigonometric offset to a longitude/latitude pair and returns the shifted pair
 * in the order {lon, lat}.
 */
package com.belvalin.android.healthcity_wonders.utils;

/**
 * Convert gcj02 to bd09
 */
public class CoordinateTransform {

    public static double[] applyOffset(double gcj_lon,double gcj_lat) {
        double bd_lon;
        double bd_lat;
        // The input is treated as a point in the plane: its radius and angle are each perturbed
        // slightly, then converted back to x and y and shifted by constants.
        double x = gcj_lon,y = gcj_lat;
        // 52.35987755982988 = PI * 3000 / 180
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * 52.35987755982988);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * 52.35987755982988);
        bd_lon = z * Math.cos(theta) + 0.0065;
        bd_lat = z * Math.sin(theta) + 0.006;
        double[] bdll = {bd_lon,bd_lat};
        return bdll;
    }
}
