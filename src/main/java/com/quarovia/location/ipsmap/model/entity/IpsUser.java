/*
 * Typed view of the server class IpsUser with name, mobile and device id strings. Each is read
 * through its public key constant and is null when absent.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("IpsUser")
public class IpsUser extends ParseObject {

    public static final String deviceIdKey = "deviceId";
    public static final String mobileKey = "mobile";
    public static final String nameKey = "name";


    public String getName() {
        return getString(nameKey);
    }

    public String getMobile() {
        return getString(mobileKey);
    }

    public String getDeviceId() {
        return getString(deviceIdKey);
    }
}
