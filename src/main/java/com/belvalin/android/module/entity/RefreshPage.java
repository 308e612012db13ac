/*
 * Pairs a page path with the path to load when that page is shown again; both fields are read-only
 * here and null until set.
 */
package com.belvalin.android.module.entity;

/**
 * H5 refreshPage: when the page at pageUrl is shown again, it loads refreshUrl (both relative to BASE_URL).
 */
public class RefreshPage {
    private String pageUrl;
    private String refreshUrl;

    public String getPageUrl() {
        return pageUrl;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }
}
