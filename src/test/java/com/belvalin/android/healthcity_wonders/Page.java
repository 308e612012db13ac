package com.belvalin.android.healthcity_wonders;

import android.webkit.WebViewClient;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.Message;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Plays the web page's side of the JS bridge with the bridge's own yy:// messages. */
public final class Page {

    private Page() {
    }

    /** WebUrls is static: a test that switched server puts the built-in one back. */
    public static void resetUrls() {
        // The base is set first, because every URL below is rebuilt by appending its path to the
        // new WebUrls.BASE_URL.
        WebUrls.BASE_URL = AppBuildConfig.BASE_URL;
        WebUrls.LOGIN_URL = WebUrls.BASE_URL + WebUrls.LOGIN_PATH;
        WebUrls.INDEX_URL = WebUrls.BASE_URL + WebUrls.INDEX_PATH;
        WebUrls.TREATMENT_URL = WebUrls.BASE_URL + WebUrls.TREATMENT_PATH;
        WebUrls.MEASUREMENT_URL = WebUrls.BASE_URL + WebUrls.MEASUREMENT_PATH;
        WebUrls.SELF_TEST_URL = WebUrls.BASE_URL + WebUrls.SELF_TEST_PATH;
        WebUrls.PERSONAL_URL = WebUrls.BASE_URL + WebUrls.PERSONAL_PATH;
    }

    /** The page finished loading: the bridge hands over the messages it held; returns them by handler name. */
    public static Map<String, JSONObject> finishLoading(BridgeWebView web) throws Exception {
        // The held messages are copied out before onPageFinished, because that call dispatches
        // them to the page.
        Map<String, JSONObject> held = new HashMap<>();
        for (Message m : web.getStartupMessage()) {
            JSONObject json = new JSONObject(m.toJson());
            // Keyed by handler name, so two held messages for the same handler leave only the
            // later one.
            held.put(json.optString("handlerName"), json);
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        return held;
    }

    /** The page calls the native handler {@code handler} with {@code data}. */
    public static void send(BridgeWebView web, String handler, String data) throws Exception {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The first URL makes the bridge ask the page for its queue and wait for the answer under
        // _fetchQueue. The second URL is that answer, so the two must come in this order.
        client.shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
        // The callbackId gives the native handler an id to answer to. data stays a string, as the
        // page's script sends it.
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "JS_CB_1");
        // The queue travels as a URL-encoded JSON array that here always holds the one message.
        client.shouldOverrideUrlLoading(web, "yy://return/_fetchQueue/" + URLEncoder.encode("[" + message + "]", "UTF-8"));
    }

    /** The last message native sent to the page ({handlerName, data, ...}), or null. */
    public static JSONObject lastMessage(BridgeWebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        // Cuts off the prefix and the closing "');", which leaves the single-quoted JavaScript
        // string literal.
        String literal = url.substring(prefix.length(), url.length() - "');".length());
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // Undoes the escaping of backslash, double quote and single quote, so \" becomes " and
            // \\ becomes \. Any other backslash pair is kept for the JSON parser.
            if (c == '\\' && "\\\"'".indexOf(literal.charAt(i + 1)) >= 0) {
                c = literal.charAt(++i);
            }
            json.append(c);
        }
        return new JSONObject(json.toString());
    }
}
