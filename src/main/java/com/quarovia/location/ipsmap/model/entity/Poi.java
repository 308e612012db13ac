/*
 * Typed view of the server class POI: name, genre pointer, floor string, lon and lat, order and
 * link.
 */
package com.quarovia.location.ipsmap.model.entity;

import android.text.TextUtils;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("POI")
public class Poi extends ParseObject {

    public String getName() {
        // Prefers showName. TextUtils.isEmpty treats null and "" alike, so showName "" with name
        // "Gate A" returns "Gate A", while showName "Exit" returns "Exit".
        return TextUtils.isEmpty(getShowName()) ? getString("name") : getShowName();
    }

    public String getShowName() {
        return getString("showName");
    }

    public ParseObject getGenre() {
        return getParseObject("genre");
    }

    public String getFloor() {
        return getString("floor");
    }

    /**
     * Coordinates come from plain double fields, 0.0 when missing, not from a geo point.
     */
    public double getLon() {
        return getDouble("lon");
    }

    public double getLat() {
        return getDouble("lat");
    }

    public int getOrder() {
        return getInt("order");
    }

    public String getLink() {
        return getString("link");
    }
}
