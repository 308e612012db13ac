/*
 * Forwards each scroll change of a bridge WebView to one optional listener, passing only the new
 * vertical offset.
 */
package com.belvalin.android.healthcity_wonders.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * A bridge WebView that reports its vertical scroll position.
 */
public class ScrollWebview extends BridgeWebView {

    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScrolled(float scrollY);
    }

    public ScrollWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The super call runs first so the WebView finishes its own scroll handling before the
        // listener sees t, the top offset in pixels, widened from int to float.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrolled(t);
        }
    }
}
