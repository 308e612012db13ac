/*
 * Collects the result of relating a user position to a target: target id and name, building,
 * nearest region name and id, distance, coordinates, the two floors, and a success flag with an
 * error code and message. Each field has a plain getter and setter, and toString prints them all.
 */
package com.quarovia.location.ipsmap.model.bean;

public class UserToTargetData {

    /**
     * Fields have package access, so code in the same package can read and write them without the
     * accessors.
     */
    String targetId = "";
    String target = "";

    /**
     * String fields start empty rather than null.
     */
    String errorMessage = "";
    String buildingName = "";
    String nearLocationRegionName = "";
    /**
     * Numeric fields start at fixed values: -1 for distance, coordinates and errorCode, and -1000
     * for both floors, while success starts false. These stay in place until a setter overwrites
     * them, so a reader cannot tell an unset field from one set to the same value.
     */
    float toTargetDistance = -1;
    double latitude = -1;
    double longitude = -1;
    int locationFloor = -1000;
    int targetFloor = -1000;
    int errorCode = -1;
    boolean success = false;
    String nearLocationRegionUuid = "";

    public String getNearLocationRegionUuid() {
        return nearLocationRegionUuid;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    /**
     * Distance is stored as a float, while the coordinates are doubles.
     */
    public void setToTargetDistance(float toTargetDistance) {
        this.toTargetDistance = toTargetDistance;
    }

    public void setLocationFloor(int locationFloor) {
        this.locationFloor = locationFloor;
    }

    public void setNearLocationRegionUuid(String nearLocationRegionUuid) {
        this.nearLocationRegionUuid = nearLocationRegionUuid;
    }

    /**
     * setSuccess does not touch errorCode or errorMessage; each is set separately.
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTargetFloor(int targetFloor) {
        this.targetFloor = targetFloor;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTarget() {
        return target;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getNearLocationRegionName() {
        return nearLocationRegionName;
    }

    public void setNearLocationRegionName(String nearLocationRegionName) {
        this.nearLocationRegionName = nearLocationRegionName;
    }

    public float getToTargetDistance() {
        return toTargetDistance;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocationFloor() {
        return locationFloor;
    }

    public int getTargetFloor() {
        return targetFloor;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        // Prints every field; the last entry appears under the label nearLocationRegionUUid, which
        // is the text to look for in printed output.
        return "UserToTargetData{" +
                "targetId='" + targetId + '\'' +
                ", target='" + target + '\'' +
                ", errorMessage='" + errorMessage + '\'' +
                ", buildingName='" + buildingName + '\'' +
                ", nearLocationRegionName='" + nearLocationRegionName + '\'' +
                ", toTargetDistance=" + toTargetDistance +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", locationFloor=" + locationFloor +
                ", targetFloor=" + targetFloor +
                ", errorCode=" + errorCode +
                ", success=" + success +
                ", nearLocationRegionUUid='" + nearLocationRegionUuid + '\'' +
                '}';
    }
}
