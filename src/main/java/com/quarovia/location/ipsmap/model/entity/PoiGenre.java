/*
 * Typed view of the server class POIGenre with name, type, subtype, an icon flag and URL, a map
 * flag and an order.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("POIGenre")
public class PoiGenre extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public String getType() {
        return getString("type");
    }

    public String getSubtype() {
        return getString("subtype");
    }

    public boolean isIcon() {
        return getBoolean("isIcon");
    }

    public String getIconUrl() {
        return getString("iconUrl");
    }

    public Boolean getUseMap() {
        // getBoolean returns a primitive, so this boxed Boolean is never null and is false when
        // useMap is absent.
        return getBoolean("useMap");
    }

    public int getOrder() {
        return getInt("order");
    }
}
