/*
 * Plain mutable holder for one map's settings, not a Parse object. Its fields parallel
 * MappingProject's values (name, title, picture, building id, token, floor, zoom, angle,
 * thresholds, navigation zoom), plus a position, a marker id, a district name and a selection
 * flag. Every field is set and read only through its own setter and getter, with no checks or
 * derived values, and toString dumps them all.
 */
package com.quarovia.location.ipsmap.model.entity;

/**
 * Has only the implicit no-argument constructor, so a new instance holds null strings, zero
 * numbers and selected false until the setters run.
 */
public class MapData {
    /**
     * A plain string copied in by setObjectId; nothing here ties it to a stored record.
     */
    private String objectId;
    private String name;
    private String title;
    private String picture;
    private String buildingId;
    private String token;
    private int floorNumber;
    private String floorName;
    private double zoom;
    private double angle;
    private int powerThreshold;
    /**
     * Two int fields declared together, each with its own getter and setter.
     */
    private int inToOut, outToIn;
    private int gpsFloorlayer;
    private double navigationZoom;
    /**
     * lat and lng default to 0.0, so an instance whose position was never set reads as the point
     * 0,0 rather than as missing.
     */
    private double lat;
    private double lng;
    /**
     * A long, unlike the int fields, and 0 until setMarkerId is called.
     */
    private long markerId;
    private String districtName;
    /**
     * Only stored and returned; nothing in this class changes it on its own.
     */
    private boolean selected;

    public String getObjectId() {
        return objectId;
    }

    /**
     * Setters and getters are interleaved rather than paired. Each setter only assigns its field,
     * so values are kept as given with no range check; a negative zoom, for example, stays
     * negative.
     */
    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public void setMarkerId(long markerId) {
        this.markerId = markerId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public void setPowerThreshold(int powerThreshold) {
        this.powerThreshold = powerThreshold;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setNavigationZoom(double navigationZoom) {
        this.navigationZoom = navigationZoom;
    }

    public void setInToOut(int inToOut) {
        this.inToOut = inToOut;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setOutToIn(int outToIn) {
        this.outToIn = outToIn;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBuildingId() {
        return buildingId;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setGpsFloorlayer(int gpsFloorlayer) {
        this.gpsFloorlayer = gpsFloorlayer;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public double getZoom() {
        return zoom;
    }

    public double getAngle() {
        return angle;
    }

    public int getPowerThreshold() {
        return powerThreshold;
    }

    public int getInToOut() {
        return inToOut;
    }

    public int getOutToIn() {
        return outToIn;
    }

    public int getGpsFloorlayer() {
        return gpsFloorlayer;
    }

    public double getNavigationZoom() {
        return navigationZoom;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public long getMarkerId() {
        return markerId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field. String fields are wrapped in single quotes and a
        // null one prints as 'null', so a fresh instance given only setName("Gate") starts
        // MapData{objectId='null', name='Gate', title='null' and ends with selected=false}.
        return "MapData{" +
                "objectId='" + objectId + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", picture='" + picture + '\'' +
                ", buildingId='" + buildingId + '\'' +
                ", token='" + token + '\'' +
                ", floorNumber=" + floorNumber +
                ", floorName='" + floorName + '\'' +
                ", zoom=" + zoom +
                ", angle=" + angle +
                ", powerThreshold=" + powerThreshold +
                ", inToOut=" + inToOut +
                ", outToIn=" + outToIn +
                ", gpsFloorlayer=" + gpsFloorlayer +
                ", navigationZoom=" + navigationZoom +
                ", lat=" + lat +
                ", lng=" + lng +
                ", markerId=" + markerId +
                ", districtName='" + districtName + '\'' +
                ", selected=" + selected +
                '}';
    }
}
