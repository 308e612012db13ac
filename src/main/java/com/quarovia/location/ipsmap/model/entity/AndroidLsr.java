/*
 * Typed view of the server class AndroidLSR, mapped by the annotation. It exposes a name, a file,
 * a building id and the object id; each getter reads one field and returns null when that field is
 * absent.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

@ParseClassName("AndroidLSR")
public class AndroidLsr extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public ParseFile getFile() {
        // Returns the file handle only; its bytes still have to be downloaded, for example with
        // getDataInBackground.
        return getParseFile("file");
    }

    /**
     * Only forwards to getObjectId(), which itself only forwards to the superclass.
     */
    public String getId() {
        return getObjectId();
    }

    @Override
    public String getObjectId() {
        return super.getObjectId();
    }

    public String getBuildingId() {
        return getString("buildingId");
    }
}
