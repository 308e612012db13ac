/*
 * Holds one record made of a location string, a Parse file, a name, an objectId and a creation
 * date, each stored by plain setters and returned unchanged by getters.
 */
package com.quarovia.location.ipsmap.model.bean;

import com.parse.ParseFile;

import java.util.Date;

public class TrackingRecord {
    /**
     * All fields are null until their setters run; the class does no checking or conversion.
     */
    private String location;

    private ParseFile file;
    private String name;

    private String objectId;

    private Date createdAt;

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setFile(ParseFile file) {
        this.file = file;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getLocation() {
        return location;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public ParseFile getFile() {
        return file;
    }

    public String getObjectId() {
        return objectId;
    }

}
