/*
 * Describes a named map region on a floor, with building, type, coordinates, ids, timestamps and
 * several per-instance flags, and lets it travel between Android components as a Parcelable.
 * Identity rests on three fields: equals and hashCode both use name, floorNumber and floorName,
 * while sorting through compareTo uses only order. writeToParcel and the Parcel constructor must
 * list the same fields in the same order, since values are read back purely by position. CREATOR
 * is the entry point Android uses to rebuild instances.
 */
package com.quarovia.location.ipsmap.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Date;

public class LocationRegionData implements Parcelable, Comparable {
    /**
     * String fields start empty rather than null; equals and hashCode call methods on name and
     * floorName directly.
     */
    private String name = "";
    private String buildingName = "";
    private int floorNumber;
    private String floorName = "";

    private String floorDescription = "";

    private String type = "";
    private String subtype = "";

    private double longitude = 0;
    private double latitude = 0;

    private String objectId = "";
    private String deviceId = "";

    /**
     * Both dates start at the time the object is built; they become null only through a setter or
     * when a parcel carries -1 for them.
     */
    private Date createAt = new Date();
    private Date updatedAt = new Date();

    private double distanceTemp = 0;
    /**
     * order is the only field compareTo looks at; it starts at 0 unless the five-argument
     * constructor or setOrder sets it.
     */
    private int order = 0;
    private boolean isMe = false;
    private boolean selected = false;
    private boolean isFirst = false;
    private boolean isSameFloor = false;
    /**
     * active is the one flag that starts true; isMe, selected, isFirst and isSameFloor start
     * false.
     */
    private boolean active = true;

    public LocationRegionData() {
    }

    /**
     * Fields not passed keep their defaults, including floorNumber 0, so two regions built here
     * with the same name and floorName are equal.
     */
    public LocationRegionData(String name, String floorName, double longitude, double latitude) {
        this.name = name;
        this.floorName = floorName;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Same as the four-argument form but also sets order, which fixes where the region sorts.
     */
    public LocationRegionData(String name, String floorName, double longitude, double latitude, int order) {
        this.name = name;
        this.floorName = floorName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.order = order;
    }

    /**
     * Leaves both coordinates at 0 and floorNumber at 0.
     */
    public LocationRegionData(String name, String floorName) {
        this.name = name;
        this.floorName = floorName;
    }

    /**
     * Sets building, type and subtype as well, but floorNumber still stays 0 until setFloorNumber
     * runs.
     */
    public LocationRegionData(String name, String buildingName, String floorName, String type, String subtype, double longitude, double latitude) {
        this.name = name;
        this.buildingName = buildingName;
        this.floorName = floorName;
        this.type = type;
        this.subtype = subtype;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public double getDistanceTemp() {
        return distanceTemp;
    }

    public String getFloorName() {
        return floorName;
    }

    public boolean isMe() {
        return isMe;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setMe(boolean me) {
        isMe = me;
    }

    public void setDistanceTemp(double distanceTemp) {
        this.distanceTemp = distanceTemp;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public String getFloorDescription() {
        return floorDescription;
    }

    public void setFloorDescription(String floorDescription) {
        this.floorDescription = floorDescription;
    }

    public boolean isSameFloor() {
        return isSameFloor;
    }

    public void setSameFloor(boolean sameFloor) {
        isSameFloor = sameFloor;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the difference of the two order values. Order 3 against order 5 gives -2, so the
     * first region sorts before the second; equal orders give 0 whatever the names.
     */
    public int compareOrder(@NonNull LocationRegionData o) {
        return this.order - o.getOrder();
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Casts the argument, so passing anything other than a LocationRegionData throws
        // ClassCastException.
        return compareOrder((LocationRegionData) o);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        // instanceof is false for null, so equals(null) returns false.
        if (!(obj instanceof LocationRegionData)) return false;

        LocationRegionData locationRegionData = (LocationRegionData) obj;

        // Equal when floor number, name and floor name match
        if (this.getFloorNumber() != locationRegionData.getFloorNumber()) {
            return false;
        }
        if (!this.getName().equals(locationRegionData.getName())) {
            return false;
        }
        if (!this.getFloorName().equals(locationRegionData.getFloorName())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, so equal regions share a hash. With name hash
        // h, floorNumber 2 and floorName hash f, the result is (31*h + 2)*31 + f, computed with
        // int wraparound.
        int result = this.getName().hashCode();

        result = 31 * result + this.getFloorNumber();
        result = 31 * result + this.getFloorName().hashCode();

        return result;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors or other special objects.
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here is matched by a read at the same position in the Parcel constructor;
        // adding, removing or reordering a field on one side only shifts every later value.
        dest.writeString(this.name);
        dest.writeString(this.buildingName);
        dest.writeInt(this.floorNumber);
        dest.writeString(this.floorName);
        dest.writeString(this.floorDescription);
        dest.writeString(this.type);
        dest.writeString(this.subtype);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeString(this.objectId);
        dest.writeString(this.deviceId);
        // -1 stands for a null date
        dest.writeLong(this.createAt != null ? this.createAt.getTime() : -1);
        dest.writeLong(this.updatedAt != null ? this.updatedAt.getTime() : -1);
        dest.writeDouble(this.distanceTemp);
        dest.writeInt(this.order);
        // Booleans go out as one byte each, 1 for true and 0 for false.
        dest.writeByte(this.isMe ? (byte) 1 : (byte) 0);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFirst ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSameFloor ? (byte) 1 : (byte) 0);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them and overwrites every default, so
     * a string written as null comes back null rather than empty.
     */
    protected LocationRegionData(Parcel in) {
        this.name = in.readString();
        this.buildingName = in.readString();
        this.floorNumber = in.readInt();
        this.floorName = in.readString();
        this.floorDescription = in.readString();
        this.type = in.readString();
        this.subtype = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.objectId = in.readString();
        this.deviceId = in.readString();
        long tmpCreateAt = in.readLong();
        // A stored -1 is turned back into a null date; any other value becomes a Date at that many
        // milliseconds.
        this.createAt = tmpCreateAt == -1 ? null : new Date(tmpCreateAt);
        long tmpUpdatedAt = in.readLong();
        this.updatedAt = tmpUpdatedAt == -1 ? null : new Date(tmpUpdatedAt);
        this.distanceTemp = in.readDouble();
        this.order = in.readInt();
        // Any nonzero byte reads as true.
        this.isMe = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.isFirst = in.readByte() != 0;
        this.isSameFloor = in.readByte() != 0;
        this.active = in.readByte() != 0;
    }

    /**
     * Android's Parcelable mechanism looks up this public static CREATOR field to turn parcel data
     * back into LocationRegionData objects.
     */
    public static final Creator<LocationRegionData> CREATOR = new Creator<LocationRegionData>() {
        @Override
        public LocationRegionData createFromParcel(Parcel source) {
            return new LocationRegionData(source);
        }

        @Override
        public LocationRegionData[] newArray(int size) {
            // The returned array has the requested length, with every slot null.
            return new LocationRegionData[size];
        }
    };

    @Override
    public String toString() {
        // Prints every field, with strings in single quotes and dates through Date.toString.
        return "LocationRegionData{" +
                "name='" + name + '\'' +
                ", buildingName='" + buildingName + '\'' +
                ", floorNumber=" + floorNumber +
                ", floorName='" + floorName + '\'' +
                ", floorDescription='" + floorDescription + '\'' +
                ", type='" + type + '\'' +
                ", subtype='" + subtype + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", objectId='" + objectId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", createAt=" + createAt +
                ", updatedAt=" + updatedAt +
                ", distanceTemp=" + distanceTemp +
                ", order=" + order +
                ", isMe=" + isMe +
                ", selected=" + selected +
                ", isFirst=" + isFirst +
                ", isSameFloor=" + isSameFloor +
                ", active=" + active +
                '}';
    }
}
