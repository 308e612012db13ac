/*
 * Checks that CoordinateTransform.applyOffset shifts a GCJ-02 point in Beijing to its BD-09
 * position, returning longitude first and latitude second.
 */
package com.belvalin.android.healthcity_wonders.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoordinateTransformTest {

    @Test
    public void gcj02PointMovesToItsBd09Position() {
        double[] bd = CoordinateTransform.applyOffset(116.397428, 39.90923);
        // BD-09 lies about 0.0065 east and 0.006 north of GCJ-02 around Beijing
        assertEquals(116.397428 + 0.0064, bd[0], 5e-4);
        assertEquals(39.90923 + 0.006, bd[1], 5e-4);
    }
}
