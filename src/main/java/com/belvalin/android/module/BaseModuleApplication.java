/*
 * Static holder of the application context and ConfigOption that module code reads from anywhere;
 * ModuleManager.init fills both through the package-private init.
 */
package com.belvalin.android.module;

import android.content.Context;

import com.belvalin.android.module.entity.ConfigOption;

/**
 * The module's view of the application: its context and the config set by ModuleManager.init.
 */
public class BaseModuleApplication {

    private static Context context;
    /**
     * Starts as an empty ConfigOption, so before init runs getBaseUrl returns null and isDebug
     * returns false; getContext stays null until then.
     */
    private static ConfigOption option = new ConfigOption();

    static void init(Context appContext, ConfigOption config) {
        context = appContext;
        option = config;
    }

    public static Context getContext() {
        return context;
    }

    public static String getBaseUrl() {
        return option.getBaseUrl();
    }

    public static boolean isDebug() {
        return option.isDebug();
    }
}
