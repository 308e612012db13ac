// Stand-in for JsBridge (com.github.lzyzsd.jsbridge, not served): takes the page's yy:// messages; flushes the startup queue.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            url = URLDecoder.decode(url.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (url.startsWith(BridgeUtil.YY_RETURN_DATA)) {
            webView.handlerReturnData(url);
            return true;
        } else if (url.startsWith(BridgeUtil.YY_OVERRIDE_SCHEMA)) { // yy://__QUEUE_MESSAGE__/
            webView.flushMessageQueue();
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs the asset as read, line breaks included; the library's helper drops whole-line //
        // comments and joins the rest into one line.
        try (InputStream in = view.getContext().getAssets().open(BridgeWebView.toLoadJs)) {
            ByteArrayOutputStream js = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                js.write(buffer, 0, n);
            }
            view.loadUrl("javascript:" + js.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<Message> startup = webView.getStartupMessage();
        webView.setStartupMessage(null);
        if (startup != null) {
            for (Message m : startup) {
                webView.dispatchMessage(m);
            }
        }
    }
}
