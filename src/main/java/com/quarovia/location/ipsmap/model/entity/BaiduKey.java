/*
 * Typed view of the server class BaiduKey, holding a package name, app id, app name, API key and
 * secret key as strings.
 */
package com.quarovia.location.ipsmap.model.entity;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("BaiduKey")
public class BaiduKey extends ParseObject {

    /**
     * The public key constants let queries and writes use the same field names the getters read;
     * each getter returns null for an absent field.
     */
    public static final String packageNameKey = "packageName";
    public static final String appIdKey = "appId";
    public static final String apiKeyName = "apiKey";
    public static final String appNameKey = "appName";
    public static final String secretKeyName = "secretKey";

    public String getPackageName() {
        return getString(packageNameKey);
    }

    public String getAppId() {
        return getString(appIdKey);
    }

    public String getApiKey() {
        return getString(apiKeyName);
    }

    public String getAppName() {
        return getString(appNameKey);
    }

    public String getSecretKey() {
        return getString(secretKeyName);
    }
}
