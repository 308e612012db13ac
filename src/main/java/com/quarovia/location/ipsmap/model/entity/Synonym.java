/*
 * Declares only the field names name and synonym of the server class Synonym; values are read with
 * the inherited ParseObject get methods.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Synonym")
public class Synonym extends ParseObject {

    public static final String nameKey = "name";
    public static final String synonymKey = "synonym";
}
