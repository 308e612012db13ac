/*
 * Builds permission names from the flavour's application id, so each flavour gets its own JPush
 * message permission string.
 */
package com.belvalin.android.healthcity_wonders;

public final class Permissions {

    /** 极光推送消息推送 */
    public static final class JPushPermission {
        /**
         * For this flavor, this is
         * com.belvalin.android.healthcity_wonders.nantong.permission.JPUSH_MESSAGE.
         */
        public static final String JPUSH_MESSAGE = AppBuildConfig.APPLICATION_ID +
                ".permission.JPUSH_MESSAGE";
    }

}
