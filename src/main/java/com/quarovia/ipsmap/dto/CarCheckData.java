/*
 * Mutable holder for one car check record: floor, region, project, timestamps, finish and stop
 * flags, and a latitude/longitude pair. Fields start as null, false or 0. reset returns every
 * field to those same values, so one instance can be reused for the next record.
 */
package com.quarovia.ipsmap.dto;

import java.util.Date;

public class CarCheckData {
    private String floor = null;
    private String objectId = null;
    /**
     * A boxed Boolean, so setIsFinish(null) is allowed and getIsFinish can then return null,
     * although the starting and reset value is false.
     */
    private Boolean isFinish = false;
    private String regionName = null;
    private String project = null;
    private Date createAt = null;
    private Date updatedAt = null;
    private boolean hasStop = false;
    /**
     * Coordinates start at 0 and reset sets them back to 0, so an unset position looks the same as
     * 0,0.
     */
    private double latitude = 0;
    private double longitude = 0;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setIsFinish(Boolean isFinish) {
        this.isFinish = isFinish;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setHasStop(boolean hasStop) {
        this.hasStop = hasStop;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setProject(String project) {
        this.project = project;
    }

    /**
     * Must stay in step with the field list: a new field needs a line here, or a reused instance
     * carries old data into the next record.
     */
    public void reset(){
        this.floor = null;
        this.latitude = 0;
        this.longitude = 0;
        this.objectId = null;
        this.isFinish = false;
        this.regionName = null;
        this.project = null;
        this.createAt = null;
        this.updatedAt = null;
        this.hasStop = false;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public boolean isHasStop() {
        return hasStop;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getProject() {
        return project;
    }

    public String getFloor() {
        return floor;
    }

    public Boolean getIsFinish() {
        return isFinish;
    }

    public String getRegionName() {
        return regionName;
    }

    @Override
    public String toString() {
        // Lists every field for logging; null fields print as null.
        return "CarCheckData{" +
                "floor='" + floor + '\'' +
                ", objectId='" + objectId + '\'' +
                ", isFinish=" + isFinish +
                ", regionName='" + regionName + '\'' +
                ", project='" + project + '\'' +
                ", createAt=" + createAt +
                ", updatedAt=" + updatedAt +
                ", hasStop=" + hasStop +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
