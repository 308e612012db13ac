// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): the URL scheme between page and native.
package com.github.lzyzsd.jsbridge;

public class BridgeUtil {
    public static final String YY_OVERRIDE_SCHEMA = "yy://";
    public static final String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    public static final String YY_FETCH_QUEUE = YY_RETURN_DATA + "_fetchQueue/";
    public static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s";
    public static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";
    public static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";

    /** "javascript:WebViewJavascriptBridge._fetchQueue();" gives "_fetchQueue". */
    public static String parseFunctionName(String jsUrl) {
        return jsUrl.replace("javascript:WebViewJavascriptBridge.", "").replaceAll("\\(.*\\);", "");
    }

    /** "yy://return/_fetchQueue/[...]" gives "_fetchQueue". */
    public static String getFunctionFromReturnUrl(String url) {
        return url.replace(YY_RETURN_DATA, "").split("/", 2)[0];
    }

    public static String getDataFromReturnUrl(String url) {
        // Slashes inside the data are kept here; the library splits on every slash and joins the
        // later pieces without them.
        String[] functionAndData = url.replace(YY_RETURN_DATA, "").split("/", 2);
        return functionAndData.length > 1 ? functionAndData[1] : null;
    }
}
