/*
 * Mutable settings whose setters return this so calls chain, e.g. new
 * ConfigOption().setDebug(true).setBaseUrl(url); fields that are never set stay false and null.
 */
package com.belvalin.android.module.entity;

/**
 * 模块配置: debug switch and the portal's base URL.
 */
public class ConfigOption {
    private boolean debug;
    private String baseUrl;

    public ConfigOption setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public ConfigOption setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
