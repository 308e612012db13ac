/*
 * Parse-backed record stored under the server class name CarCheck2, with typed getters that read
 * its fields by key.
 */
package com.quarovia.ipsmap.parse;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;

@ParseClassName("CarCheck2")
public class CarCheck extends ParseObject {
    /**
     * Key names for queries. These are non-final statics, and the getters use their own literal
     * strings, so changing a constant does not change what the getters read.
     */
    public static String LOCATION = "location";
    public static String FLOOR = "floor";
    public static String DEVICE_ID = "deviceId";
    public static String IS_FINISH = "isFinish";
    public static String REGION_NAME = "regionName";
    public static String PROJECT = "project";
    public static String UPDATED_AT = "updatedAt";


    public String getFloor() {
        return getString("floor");
    }
    public String getDeviceId() {
        return getString("deviceId");
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint("location");
    }
    public Date getUpdatedAt() {
        return super.getUpdatedAt();
    }

    public ParseObject getProject() {
        return getParseObject("project");
    }

    /**
     * getBoolean yields false when isFinish is absent.
     */
    public boolean isFinish() {
        return getBoolean("isFinish");
    }

    public String getRegionName() {
        return getString("regionName");
    }
}
