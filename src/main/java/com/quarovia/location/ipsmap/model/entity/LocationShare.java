/*
 * Typed view of the server class LocationShare: one member's shared position in a group, with
 * name, device id, geo point, floor, project, and quit and owner flags.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

/**
 * 位置共享用户实体
 */
@ParseClassName("LocationShare")
public class LocationShare extends ParseObject {

    /**
     * These two constants name Parse's built-in timestamp fields; no getter here reads them, since
     * the inherited getCreatedAt and getUpdatedAt return those values.
     */
    public static final String createdAtKey = "createdAt";
    public static final String updatedAtKey = "updatedAt";
    public static final String userNameKey = "userName";
    public static final String deviceIdKey = "deviceId";
    public static final String locationKey = "location";
    public static final String groupIdKey = "groupId";
    public static final String isQuitKey = "isQuit";
    public static final String projectKey = "project";
    public static final String floorKey = "floor";
    public static final String ownerKey = "owner";

    public String getUserName() {
        return getString(userNameKey);
    }

    public String getDeviceId() {
        return getString(deviceIdKey);
    }

    public ParseGeoPoint getLocation() {
        return getParseGeoPoint(locationKey);
    }

    public String getGroupId() {
        return getString(groupIdKey);
    }

    /**
     * getBoolean gives false for a missing field, so a record without isQuit reads as not quit and
     * one without owner reads as not the owner.
     */
    public boolean isQuit() {
        return getBoolean(isQuitKey);
    }

    public ParseObject getProject() {
        return getParseObject(projectKey);
    }

    /**
     * The floor is a string here, unlike the int floor numbers in Background and MappingProject.
     */
    public String getFloor() {
        return getString(floorKey);
    }

    public boolean isOwner() {
        return getBoolean(ownerKey);
    }
}
