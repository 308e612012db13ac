package com.quarovia.ipsmap.parse;

import com.parse.bd;
import com.parse.ce;
import com.parse.co;

import java.util.Date;

@bd(a = "CarCheck2")
public class CarCheck extends co {
    /**
     * The getters below pass string literals, not these constants. Renaming a constant does not
     * change what a getter reads, so keep each pair equal.
     */
    public static String LOCATION = "location";
    public static String FLOOR = "floor";
    public static String DEVICE_ID = "deviceId";
    public static String IS_FINISH = "isFinish";
    public static String REGION_NAME = "regionName";
    public static String PROJECT = "project";
    public static String UPDATED_AT = "updatedAt";


    public String getFloor() {
        return o("floor");
    }
    public String getDeviceId() {
        return o("deviceId");
    }

    public ce getLocation() {
        return D("location");
    }
    public Date getUpdatedAt() {
        return D();
    }

    public co getProject() {
        return A("project");
    }

    public boolean isFinish() {
        return y("isFinish");
    }

    public String getRegionName() {
        return o("regionName");
    }
}
