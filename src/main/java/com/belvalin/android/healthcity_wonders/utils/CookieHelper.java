/*
 * Writes a cookie string into the WebView cookie store under the portal base URL and flushes it.
 * CookieSyncManager.createInstance has to run before its getInstance().sync() call, which is why
 * it comes first.
 */
package com.belvalin.android.healthcity_wonders.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.belvalin.android.healthcity_wonders.WebUrls;
import com.belvalin.android.module.utils.LogUtil;

public class CookieHelper {

    /**
     * 参数为要添加的Cookie
     * 同步Cookie
     */
    public static void syncCookie(Context context, String cookie) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);


        LogUtil.info("cookie", "syncCookie");

        // The cookie is stored against WebUrls.BASE_URL, so only pages under that address receive
        // it.
        cookieManager.setCookie(WebUrls.BASE_URL, cookie);
        CookieSyncManager.getInstance().sync();
    }
}
