/*
 * Typed view of the server class Punch, a record tying a user id to an app pointer, a project, a
 * floor, a location region and a position.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * 打卡
 */
@ParseClassName("Punch")
public class Punch extends ParseObject {

    /**
     * appKey names the pointer read by getApp, while appNameKey has no getter here and is used
     * only through the constant.
     */
    public static final String appKey = "app";
    public static final String userIdKey = "userId";
    public static final String locationRegionKey = "locationRegion";
    public static final String floorKey = "floor";
    public static final String lonlatKey = "lonlat";
    public static final String projectKey = "project";
    public static final String appNameKey = "appName";

    public ParseObject getProject() {
        return getParseObject(projectKey);
    }

    /**
     * Null when lonlat is not set; the key is all lowercase, unlike lonLat in Background, so the
     * two classes cannot share one constant.
     */
    public ParseGeoPoint getLonlat() {
        return getParseGeoPoint(lonlatKey);
    }

    public ParseObject getApp() {
        return getParseObject(appKey);
    }

    public String getUserId() {
        return getString(userIdKey);
    }

    public String getLocationRegion() {
        return getString(locationRegionKey);
    }

    public String getFloor() {
        return getString(floorKey);
    }
}
