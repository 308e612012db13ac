/*
 * Application subclass that installs MultiDex, keeps a static context and instance for the whole
 * process, and starts the third-party SDKs at launch. A screen-off receiver and an activity-resume
 * callback share the needRefresh flag. Turning the screen off sets the flag and blanks the stored
 * cookie. The next resumed activity clears the flag and runs onAppResumed once. The current
 * username is loaded from shared preferences on first read and then cached. getAppContext returns
 * null until onCreate has run.
 */
package com.belvalin.android.healthcity_wonders;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.quarovia.ipsmap.IpsMap;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.Bugly;
import com.belvalin.android.module.ModuleManager;
import com.belvalin.android.module.entity.ConfigOption;
import com.belvalin.android.module.entity.RefreshPage;
import com.belvalin.android.module.utils.LogUtil;
import com.belvalin.android.module.utils.PreferenceUtils;
import com.belvalin.android.module.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.yokeyword.fragmentation.Fragmentation;

/**
 * Application entry point. onCreate sets the shared context first, then initializes preferences,
 * Fragmentation, LeakCanary, the map SDK, the module manager and Bugly, in that order.
 */
public class AppApplication extends MultiDexApplication {

    private static final String TAG = "AppApplication";

    /**
     * Monitor object for the double-checked creation in getInstance.
     */
    private static final String syncLock = "SYNC_LOCK";

    /**
     * Assigned in onCreate; getInstance builds one itself only when it is read while this is still
     * null.
     */
    private static AppApplication instance;

    /**
     * Cached login name; null means it has not been loaded yet, which makes getUsername read
     * preferences.
     */
    private String username;

    private static Context appContext;

    /**
     * Starts as an empty list rather than null; setRefreshPages replaces the whole list.
     */
    private List<RefreshPage> refreshPages = new ArrayList<>();

    /**
     * Starts true so the first activity resume after launch also runs onAppResumed.
     */
    private boolean needRefresh = true;

    private RefWatcher refWatcher;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate so the secondary dex files are loaded before any class in them is
        // used.
        MultiDex.install(this);
    }

    /**
     * Lazy double-checked accessor; once onCreate has assigned instance, it returns the
     * framework-created application.
     */
    public static AppApplication getInstance() {
        if (null == instance) {
            synchronized (syncLock) {
                if (null == instance) {
                    instance = new AppApplication();
                }
            }
        }
        return instance;
    }

    /**
     * 设置当前登录用户
     */
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 获取当前的用户
     */
    public String getUsername() {
        if (null == username) {
            // Reads under the key held in the username string resource, defaulting to an empty
            // string; an empty result is non-null, so later calls return it without reading again.
            username = (String) SharedPrefsUtils.get(getAppContext(), getAppContext().getString(R.string.username), "");
        }
        return username;
    }

    public void setRefreshPages(List<RefreshPage> refreshPages) {
        this.refreshPages = refreshPages;
    }

    public List<RefreshPage> getRefreshPages() {
        return refreshPages;
    }



    public boolean isNeedRefresh() {
        return needRefresh;
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any init step so every later caller of getAppContext or getInstance sees this
        // object.
        appContext = this;
        instance = this;

        // Runs before the channel value below is written.
        SharedPrefsUtils.migrateIfNeeded(this);
        // The channel that the pages read under "SD" is the build flavour.
        PreferenceUtils.putString(this, "SD", AppBuildConfig.FLAVOR);

        //初始化Fragmentation页面
        initFragmentation();

        initLeakCanary();

        //初始化地图
        initIpsMap();

        //初始化模块
        initModule();

        //初始化bug收集
        initBugly();

        // Both listeners are registered after every SDK has been initialised.
        registerLifecycleCallbacks();
        registerScreenOffReceiver();

    }



    /**
     * Walks the running app processes and returns the name of the one whose pid matches, or null
     * when none does.
     */
    private String getProcessName(int pid) {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        PackageManager pm = this.getPackageManager();
        ActivityManager.RunningAppProcessInfo info = null;
        while (iterator.hasNext()) {
            info = iterator.next();
            try {
                if (info.pid == pid) {
                    return info.processName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Null when initLeakCanary returned early.
     */
    public static RefWatcher getRefWatcher(Context context) {
        // Casts the caller's application context, so the context must belong to this app.
        return ((AppApplication)context.getApplicationContext()).refWatcher;
    }

    /**
     * 初始化Fragmentation
     */
    private void initFragmentation() {
        // Bubble stack view, with debug tracking tied to the build's DEBUG flag, which is false in
        // this release config.
        boolean isDebug = AppBuildConfig.DEBUG;
        Fragmentation.builder()
                .stackViewMode(Fragmentation.BUBBLE)
                .debug(isDebug)
                .install();
    }

    private void initBugly() {
        boolean isDebug = AppBuildConfig.DEBUG;
        String appId = "YOUR_BUGLY_APP_ID";
        // Bugly gets the application context and the same debug flag as the other SDKs.
        Bugly.init(getApplicationContext(), appId, isDebug);
    }

    private void initLeakCanary() {
        // When this check is true, refWatcher is left null.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        // install returns the watcher that getRefWatcher hands out.
        refWatcher = LeakCanary.install(this);
    }



    private void initIpsMap() {
        // Map SDK keyed by the flavour's APP_KEY, with sharing turned off.
        IpsMap.initWithConfig(new IpsMap.IpsMapConfig.Builder(this)
                .setAppKey(AppBuildConfig.APP_KEY)
                .setEnableShare(false)
                .build());

    }

    private void initModule() {

        // Module manager gets the debug flag and the flavour base URL that WebUrls copies from
        // AppBuildConfig.
        final ConfigOption option = new ConfigOption()
                .setDebug(AppBuildConfig.DEBUG)
                .setBaseUrl(WebUrls.BASE_URL);

        ModuleManager.getInstance().init(this, option);

    }


    /**
     * 注册生命周期监听
     */
    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the first resume after launch or after a screen-off runs onAppResumed;
                // later resumes do nothing until the receiver sets the flag again.
                if (needRefresh) {
                    needRefresh = false;
                    onAppResumed();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * 注册屏幕锁屏监听
     */
    private void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Screen-off broadcasts reach only receivers registered at runtime, which is why this one
        // is registered in code.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Rearms the resume hook, so the first activity resumed after the screen comes
                // back runs onAppResumed.
                needRefresh = true;
                onEnterBackground();
            }
        }, filter);
    }

    /**
     * 从后台回到前台触发
     */
    private void onAppResumed() {
    }

    /**
     * 通知切换到后台
     */
    private void onEnterBackground() {
        LogUtil.info("notifyBackground");
        // Stores an empty string under the cookie key, so the next reader of that preference gets
        // an empty value.
        SharedPrefsUtils.put(this, getString(R.string.cookie), "");

    }
}
