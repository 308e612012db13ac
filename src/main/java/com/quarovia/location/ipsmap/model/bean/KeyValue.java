/*
 * Mutable pair of two strings, key and value; both start null, and the setters store any value,
 * null included.
 */
package com.quarovia.location.ipsmap.model.bean;

public class KeyValue {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
