package com.quarovia.ipsmap.parse;

import com.parse.bd;
import com.parse.co;

@bd(a = "District")
public class District extends co {
    public static final String NAME = "name";

    /**
     * Reads through the NAME constant, so the column name is written in one place only.
     */
    public String getName() {
        return o(NAME);
    }
}
