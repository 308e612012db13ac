/*
 * Typed view of the server class Partner with a name, a title and a relation handle to
 * MappingProject rows, whose projects are read by querying that relation.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseRelation;

@ParseClassName("Partner")
public class Partner extends ParseObject {

    public String getName() {
        return getString("name");
    }

    public String getTitle() {
        return getString("title");
    }

    public ParseRelation<MappingProject> getMappingProject() {
        return getRelation("mappingProject");
    }
}
