/*
 * Typed view of the server class App. The getters read string fields straight from the record and
 * return null for absent ones, while getProject exposes the project relation.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseRelation;

@ParseClassName("App")
public class AppInfo extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public String getPkgName() {
        return getString("pkgName");
    }

    public String getType() {
        return getString("type");
    }

    public ParseRelation<MappingProject> getProject() {
        // Gives a relation handle, not the projects themselves; the linked MappingProject rows are
        // read by running its query.
        return getRelation("project");
    }

    public String getShareKey() {
        return getString("shareKey");
    }

    public String getScheme() {
        return getString("scheme");
    }
}
