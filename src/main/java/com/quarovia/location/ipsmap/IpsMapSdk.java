/*
 * checkAppRecord copies a Config into static fields, starts Parse once with server settings from
 * string resources, and starts two background lookups. Their callbacks store the App row and the
 * BaiduKey row here. Other code reads these statics directly (ToastUtils uses context, for
 * example), so checkAppRecord has to run before that code. appRecord is cleared on every call and
 * becomes non-null only if the App lookup succeeds; a failed lookup only writes a warning to the
 * log.
 */
package com.quarovia.location.ipsmap;

import android.content.Context;

import com.quarovia.ipsmap.parse.CarCheck;
import com.quarovia.location.R;
import com.quarovia.location.ipsmap.model.entity.AndroidLsr;
import com.quarovia.location.ipsmap.model.entity.AppInfo;
import com.quarovia.location.ipsmap.model.entity.BaiduKey;
import com.quarovia.location.ipsmap.model.entity.Background;
import com.quarovia.location.ipsmap.model.entity.BeaconMap;
import com.quarovia.location.ipsmap.model.entity.District;
import com.quarovia.location.ipsmap.model.entity.FeedBack;
import com.quarovia.location.ipsmap.model.entity.IpsUser;
import com.quarovia.location.ipsmap.model.entity.LocationShare;
import com.quarovia.location.ipsmap.model.entity.MappingProject;
import com.quarovia.location.ipsmap.model.entity.NavigationPhoto;
import com.quarovia.location.ipsmap.model.entity.Partner;
import com.quarovia.location.ipsmap.model.entity.Poi;
import com.quarovia.location.ipsmap.model.entity.PoiGenre;
import com.quarovia.location.ipsmap.model.entity.Punch;
import com.quarovia.location.ipsmap.model.entity.Synonym;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * SDK bootstrap: keeps the context and flags, starts Parse on the server named by the
 * ips_location_parse_* settings, and looks up the App row of the app key (its objectId).
 */
public class IpsMapSdk {
    /**
     * Always the application context, so holding it in a static field keeps no Activity alive; it
     * is null before the first checkAppRecord.
     */
    public static Context context;
    /** The App row of the app key; null until the lookup answers. */
    public static AppInfo appRecord;
    /**
     * Written only when a BaiduKey lookup succeeds, so a failed lookup leaves the earlier value in
     * place.
     */
    public static BaiduKey baiduKey;
    /** Show maps marked isDebug too. */
    public static boolean debug;
    /** The host integrates the location-share module (it gave a share callback). */
    public static boolean shareModule;
    /**
     * Makes sure Parse is set up only once per process, however many times checkAppRecord runs.
     */
    private static boolean parseStarted;

    /**
     * Plain holder filled by ConfigBuilder and read by checkAppRecord; no value is checked, and a
     * null context fails at checkAppRecord's first line.
     */
    public static class Config {
        private Context context;
        private String appKey;
        private boolean debug;
        private boolean shareModule;

        /**
         * Static and reads the shared appRecord rather than this Config, so it returns null until
         * the App lookup answers with a row.
         */
        public static String getScheme() {
            return appRecord == null ? null : appRecord.getScheme();
        }

        public static final class ConfigBuilder {
            /**
             * build returns this same object, so a setter called after build still changes the
             * Config that was returned.
             */
            private final Config config = new Config();

            public ConfigBuilder(Context context) {
                config.context = context;
            }

            public ConfigBuilder setAppKey(String appKey) {
                config.appKey = appKey;
                return this;
            }

            public ConfigBuilder setDebug(boolean debug) {
                config.debug = debug;
                return this;
            }

            public ConfigBuilder setShareModule(boolean shareModule) {
                config.shareModule = shareModule;
                return this;
            }

            public Config build() {
                return config;
            }
        }
    }

    /**
     * Keeps the config's values, starts Parse once, then fetches the App row (into appRecord) and
     * the BaiduKey row of this package in the background.
     */
    public static void checkAppRecord(Config config) {
        context = config.context.getApplicationContext();
        debug = config.debug;
        shareModule = config.shareModule;
        // Cleared before the new lookup so that, while it runs, no scheme from an earlier app key
        // is reported.
        appRecord = null;
        // Parse has to be initialized before the queries below are created.
        initParse(context);
        // getInBackground looks up by objectId, so the app key has to be the App row's objectId.
        ParseQuery.getQuery(AppInfo.class).getInBackground(config.appKey, AppInfoCallback.getInstance());
        // getFirstInBackground reports an error when no row matches the package name, and that
        // ends as the warning in onBaiduKeyResult.
        ParseQuery.getQuery(BaiduKey.class).whereEqualTo(BaiduKey.packageNameKey, context.getPackageName())
                .getFirstInBackground(BaiduKeyCallback.getInstance());
    }

    private static synchronized void initParse(Context context) {
        if (parseStarted) {
            return;
        }
        parseStarted = true;
        // Subclasses are registered before Parse.initialize, so rows of these classes come back as
        // these Java types, e.g. AppInfo for the App lookup.
        ParseObject.registerSubclass(AppInfo.class);
        ParseObject.registerSubclass(MappingProject.class);
        ParseObject.registerSubclass(Poi.class);
        ParseObject.registerSubclass(PoiGenre.class);
        ParseObject.registerSubclass(Synonym.class);
        ParseObject.registerSubclass(LocationShare.class);
        ParseObject.registerSubclass(Background.class);
        ParseObject.registerSubclass(AndroidLsr.class);
        ParseObject.registerSubclass(NavigationPhoto.class);
        ParseObject.registerSubclass(BaiduKey.class);
        ParseObject.registerSubclass(BeaconMap.class);
        ParseObject.registerSubclass(District.class);
        ParseObject.registerSubclass(FeedBack.class);
        ParseObject.registerSubclass(IpsUser.class);
        ParseObject.registerSubclass(Partner.class);
        ParseObject.registerSubclass(Punch.class);
        ParseObject.registerSubclass(CarCheck.class);
        // Application id, client key and server URL come from string resources, so each host build
        // picks its server without code changes.
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(context.getString(R.string.ips_location_parse_app_id))
                .clientKey(context.getString(R.string.ips_location_parse_client_key))
                .server(context.getString(R.string.ips_location_parse_server))
                .build());
    }

    /**
     * On error appRecord keeps the null that checkAppRecord set.
     */
    static void onAppInfoResult(AppInfo appInfo, ParseException e) {
        if (e != null) {
            LogUtils.warn("IpsMapSdk", "no App row for this app key: " + e.getMessage());
            return;
        }
        appRecord = appInfo;
    }

    static void onBaiduKeyResult(BaiduKey key, ParseException e) {
        if (e != null) {
            LogUtils.warn("IpsMapSdk", "no BaiduKey row for this package: " + e.getMessage());
            return;
        }
        baiduKey = key;
    }
}
