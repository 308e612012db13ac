/*
 * Carries one record of region, device, user, floor, timing, project and Parse geopoint data as
 * plain mutable fields, with a getter and setter for each and a toString that prints them all.
 * Nothing links the fields to one another. durationTime is stored as given and is not derived from
 * enterAt and leaveAt, and locationRegion is kept apart from locationRegions.
 */
package com.quarovia.location.ipsmap.model.bean;

import com.parse.ParseGeoPoint;

import java.util.ArrayList;
import java.util.Date;

public class BackgroundData {

    /**
     * Every reference field starts null until its setter runs, so readers of a fresh instance get
     * null rather than empty values.
     */
    private ArrayList<String> locationRegions = null;
    private String locationRegion = null;
    private String deviceId = null;
    private String userDescription = null;
    private String phoneNumber = null;
    private String floorNumber = null;
    private Date enterAt = null;
    private Date leaveAt = null;
    private String floorName = null;
    private String project = null;
    private ParseGeoPoint lonLat = null;

    /**
     * durationTime starts at 0 and lastOne at false.
     */
    private long durationTime = 0;
    private boolean lastOne = false;

    public ParseGeoPoint getLonLat() {
        return lonLat;
    }

    public void setDurationTime(long durationTime) {
        this.durationTime = durationTime;
    }

    public void setLonLat(ParseGeoPoint lonLat) {
        this.lonLat = lonLat;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Stores the list reference itself, so later changes to the caller's list show through
     * getLocationRegions, which returns that same list.
     */
    public void setLocationRegions(ArrayList locationRegions) {
        this.locationRegions = locationRegions;
    }

    public void setEnterAt(Date enterAt) {
        this.enterAt = enterAt;
    }

    public void setLastOne(boolean lastOne) {
        this.lastOne = lastOne;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setLocationRegion(String locationRegion) {
        this.locationRegion = locationRegion;
    }

    public void setLeaveAt(Date leaveAt) {
        this.leaveAt = leaveAt;
    }

    public ArrayList getLocationRegions() {
        return locationRegions;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLocationRegion() {
        return locationRegion;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setFloorNumber(String floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFloorNumber() {
        return floorNumber;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public Date getEnterAt() {
        return enterAt;
    }

    public Date getLeaveAt() {
        return leaveAt;
    }

    public String getFloorName() {
        return floorName;
    }

    public String getProject() {
        return project;
    }

    public long getDurationTime() {
        return durationTime;
    }

    public boolean isLastOne() {
        return lastOne;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and null fields print as null, so a null
        // phoneNumber appears as phoneNumber='null', the same as the text null; dates and the
        // geopoint print through their own toString.
        return "BackgroundData{" +
                "locationRegions=" + locationRegions +
                ", locationRegion='" + locationRegion + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", userDescription='" + userDescription + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", floorNumber='" + floorNumber + '\'' +
                ", enterAt=" + enterAt +
                ", leaveAt=" + leaveAt +
                ", floorName='" + floorName + '\'' +
                ", project='" + project + '\'' +
                ", lonLat=" + lonLat +
                ", durationTime=" + durationTime +
                ", lastOne=" + lastOne +
                '}';
    }
}
