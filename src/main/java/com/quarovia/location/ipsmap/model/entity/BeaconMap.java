/*
 * Typed view of the server class BeaconMap, linking a beacon's UUID, major, minor and MAC to a
 * store and a project pointer.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("BeaconMap") public class BeaconMap extends ParseObject {

    public String getStoreName() {
        return getString("store_name");
    }

    public String getInfo() {
        return getString("info");
    }

    public String getMac() {
        return getString("mac");
    }

    public int getMinor() {
        return getInt("minor");
    }

    /**
     * Server keys mix cases (store_name, store_ID, ID, UUID) and must match exactly; the int
     * getters return 0 when a field is missing.
     */
    public int getStoreId() {
        return getInt("store_ID");
    }

    public int getMajor() {
        return getInt("major");
    }

    /**
     * Reads the numeric ID field, not the Parse objectId.
     */
    public int getId() {
        return getInt("ID");
    }

    public String getUuid() {
        return getString("UUID");
    }

    public ParseObject getProject() {
        return getParseObject("project");
    }
}
