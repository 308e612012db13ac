/*
 * Plain data holder for one location report: whether the point lies inside the map, the floor id
 * and its description, the nearest region name, and latitude and longitude. MapController fills
 * one per report and passes it to LocationListener.onLocation. No setter checks its input.
 */
package com.quarovia.location.ipsmap;

public class IpsLocation {

    /**
     * 地点是否在搜索地图范围内
     */
    private boolean inThisMap;

    /**
     * 地点所在楼层的编号
     */
    private String floor;

    /**
     * 地点所在楼层的描述，例如：三楼，
     */
    private String floorDescription;

    /**
     * 地点所在地图的距离最近区域的名称(场所定位)
     */
    private String nearLocationRegion;

    /**
     * 纬度
     */
    private Double latitude;

    /**
     * 经度
     */
    private Double longitude;

    /**
     * Boxed Double, so it is null until setLatitude runs; MapController.reportLocation always sets
     * both coordinates.
     */
    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setNearLocationRegion(String nearLocationRegion) {
        this.nearLocationRegion = nearLocationRegion;
    }

    public void setInThisMap(boolean inThisMap) {
        this.inThisMap = inThisMap;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }


    public void setFloor(String floor) {
        this.floor = floor;
    }

    /**
     * Stays null rather than empty when the region lookup finds nothing, because reportLocation
     * skips the setter for an empty name.
     */
    public String getNearLocationRegion() {
        return nearLocationRegion;
    }

    public void setFloorDescription(String floorDescription) {
        this.floorDescription = floorDescription;
    }

    public boolean isInThisMap() {
        return inThisMap;
    }

    public String getFloor() {
        return floor;
    }

    public String getFloorDescription() {
        return floorDescription;
    }

    @Override
    public String toString() {
        // Text fields are printed in single quotes and unset ones as null inside them, e.g.
        // floor='3' or floor='null'.
        return "IpsLocation{" +
                "inThisMap=" + inThisMap +
                ", floor='" + floor + '\'' +
                ", floorDescription='" + floorDescription + '\'' +
                ", nearLocationRegion='" + nearLocationRegion + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
