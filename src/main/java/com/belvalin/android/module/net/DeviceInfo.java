/*
 * Holds process-wide static session state for analytics logging (environment index, login log id,
 * pending click logs, user agent) and reads device and app details from Build and PackageManager,
 * plus form-encoding helpers for request parameters.
 */
package com.belvalin.android.module.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 埋点用的设备信息与会话数据
 */
public class DeviceInfo {
    /**
     * 服务器环境下标, 见HttpUtil.ENV_*_URL
     */
    public static int envIndex = 0;
    /**
     * 登录埋点返回的日志id
     */
    public static String loginId = "";
    /**
     * 待上传的点击日志
     */
    public static JSONArray clickLogs = new JSONArray();
    /**
     * Starts empty and no method here sets it.
     */
    public static String userAgent = "";

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for basic package info only; a missing package yields "" instead of
            // throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 表单参数编码(UTF-8)
     */
    public static String encodeData(String data) {
        try {
            // Form encoding turns spaces into plus signs, so "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return data;
        }
    }
}
