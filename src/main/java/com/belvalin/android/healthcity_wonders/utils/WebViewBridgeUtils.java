/*
 * Builds a small JSON reply and pushes it to the page through the bridge handler named by the
 * caller.
 */
package com.belvalin.android.healthcity_wonders.utils;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 未读消息数：tells the page how many chat messages are unread.
 */
public class WebViewBridgeUtils {

    /**
     * isLoginHx is "true" once the user is signed in to chat. The app carries no chat client (the
     * easemob page actions are empty), so no message can be unread and the count is 0.
     */
    public static void sendUnreadMsgCount(BridgeWebView webView, String callBackMethod, String isLoginHx) {
        JSONObject json = new JSONObject();
        try {
            // Only the exact string "true" gives true; null or any other text gives false.
            json.put("isLoginHx", "true".equals(isLoginHx));
            json.put("unReadMsgCount", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // No response callback is passed, so any answer from the page is not read.
        webView.callHandler(callBackMethod, json.toString(), null);
    }
}
