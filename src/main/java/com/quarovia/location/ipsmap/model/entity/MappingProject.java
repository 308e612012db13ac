/*
 * Typed view of the server class MappingProject, holding map configuration: two cloud building id
 * and token pairs, name, title and picture, floor data, zoom and rotation defaults, thresholds,
 * GPS offsets, a center point, flags, an escalator list, a district pointer and a genre relation.
 * Several getters are named differently from their server keys, so the key string in each body,
 * not the method name, is what must match the server.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseRelation;

import org.json.JSONArray;

@ParseClassName("MappingProject")
public class MappingProject extends ParseObject {

    /**
     * Reads gps_offset_lon as a double, 0.0 when absent; its partner getGpsOffsetLat sits at the
     * end of the class.
     */
    public double getGpsOffsetLon() { return getDouble("gps_offset_lon"); }

    public String getBuildingId() {
        // Reads ipsmap_cloud_buildingid; the bg_cloud_ getters below read a second, separate id
        // and token from different fields.
        return getString("ipsmap_cloud_buildingid");
    }

    public String getCloudToken() {
        return getString("ipsmap_cloud_token");
    }

    public String getBgCloudBuildingId() {
        return getString("bg_cloud_buildingid");
    }

    public String getBgCloudToken() {
        return getString("bg_cloud_token");
    }

    public String getName() {
        return getString("name");
    }

    public String getPicture() {
        return getString("picture");
    }

    /**
     * Reads the field named angle, not one named rotationAngle.
     */
    public double getRotationAngle() {
        return getDouble("angle");
    }

    public int getPowerThreshold() {
        return getInt("powerThreshold");
    }

    public int getInToOut() {
        return getInt("inToOut");
    }

    public int getOutToIn() {
        return getInt("outToIn");
    }

    /**
     * Reads zoom; like every double getter here, it returns 0.0 for a missing field.
     */
    public double getDefaultZoom() {
        return getDouble("zoom");
    }

    public int getFloorNumber() {
        return getInt("floorNumber");
    }

    public String getFloorName() {
        return getString("floorName");
    }

    public int getOrder() {
        return getInt("order");
    }

    public int getGpsFloorlayer() {
        return getInt("gpsFloorlayer");
    }

    public boolean isVisible() {
        return getBoolean("visible");
    }

    public double getNavigationZoom() {
        return getDouble("navigationZoom");
    }

    /**
     * Relation handle only; the linked PoiGenre rows come from running its query.
     */
    public ParseRelation<PoiGenre> getGenre() {
        return getRelation("genre");
    }

    public boolean isDebug() {
        return getBoolean("isDebug");
    }

    /**
     * Null when the field is absent or does not hold a JSON array.
     */
    public JSONArray getEscalatorFirst() {
        return getJSONArray("escalatorFirst");
    }

    public boolean isWifi() {
        return getBoolean("wifi");
    }

    public ParseGeoPoint getCenterPoint() {
        return getParseGeoPoint("centerPoint");
    }

    /**
     * Untyped district pointer; its name is only readable once the object was included in the
     * query or fetched.
     */
    public ParseObject getDistrict() {
        return getParseObject("district");
    }

    public String getTitle() {
        return getString("title");
    }

    public double getGpsOffsetLat() { return getDouble("gps_offset_lat"); }

}
