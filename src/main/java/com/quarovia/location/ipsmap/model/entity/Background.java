/*
 * Typed view of the server class Background, a record holding device id, user description, phone
 * number, floor, project, position, location regions and enter, leave and duration values. The
 * field names are public constants so queries and writes elsewhere can use the same keys that each
 * getter here reads.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

@ParseClassName("Background")
public class Background extends ParseObject {

    public static final String deviceIdKey = "deviceId";
    public static final String durationTimeKey = "durationTime";
    public static final String enterAtKey = "enterAt";
    public static final String floorNameKey = "floorName";
    public static final String floorNumberKey = "floorNumber";
    public static final String leaveAtKey = "leaveAt";
    public static final String locationRegionKey = "locationRegion";
    public static final String locationRegionsKey = "locationRegions";
    public static final String lonLatKey = "lonLat";
    public static final String phoneNumberKey = "phoneNumber";
    public static final String projectKey = "project";
    public static final String userDescriptionKey = "userDescription";

    /**
     * Returns null when the field is absent, not an empty list; this list is stored separately
     * from the single locationRegion string below, and the two are read independently.
     */
    public List<String> getLocationRegions() {
        return getList(locationRegionsKey);
    }

    public String getLocationRegion() {
        return getString(locationRegionKey);
    }

    public String getDeviceId() {
        return getString(deviceIdKey);
    }

    public String getUserDescription() {
        return getString(userDescriptionKey);
    }

    public String getPhoneNumber() {
        return getString(phoneNumberKey);
    }

    /**
     * getInt yields 0 when the field is missing or not a number, so an absent floor reads as floor
     * 0.
     */
    public int getFloorNumber() {
        return getInt(floorNumberKey);
    }

    /**
     * Null when the field is not set; the same holds for getLeaveAt.
     */
    public Date getEnterAt() {
        return getDate(enterAtKey);
    }

    public Date getLeaveAt() {
        return getDate(leaveAtKey);
    }

    public String getFloorName() {
        return getString(floorNameKey);
    }

    /**
     * Untyped pointer; unless it was included in the query or fetched, its own fields are not
     * loaded.
     */
    public ParseObject getProject() {
        return getParseObject(projectKey);
    }

    public ParseGeoPoint getLonLat() {
        return getParseGeoPoint(lonLatKey);
    }

    /**
     * Also 0 when unset, so a missing duration cannot be told apart from a zero one.
     */
    public int getDurationTime() {
        return getInt(durationTimeKey);
    }
}
