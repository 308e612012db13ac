/*
 * Parse-backed District record whose one typed getter reads its name field.
 */
package com.quarovia.ipsmap.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("District")
public class District extends ParseObject {
    public static final String NAME = "name";

    public String getName() {
        return getString(NAME);
    }
}
