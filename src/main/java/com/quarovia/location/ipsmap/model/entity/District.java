/*
 * Typed view of the server class District exposing only its name, keyed by the public nameKey
 * constant.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("District")
public class District extends ParseObject {

    public static final String nameKey = "name";

    public String getName() {
        return getString(nameKey);
    }
}
