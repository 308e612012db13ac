package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

/**
 * Server class name is "AndroidLSR", cased unlike the Java name.
 */
@ParseClassName("AndroidLSR")
public class AndroidLsr extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public ParseFile getFile() {
        return getParseFile("file");
    }

    /**
     * Only forwards to d_(), which itself only forwards to the superclass.
     */
    public String getId() {
        return d_();
    }

    @Override
    public String d_() {
        return super.d_();
    }

    public String getBuildingId() {
        return getString("buildingId");
    }
}
