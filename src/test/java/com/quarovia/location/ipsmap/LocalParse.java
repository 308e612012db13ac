/*
 * Shared helpers for the tests: startSdk runs the SDK's app-record check for a given key, and
 * await pumps the main looper until a condition holds or time runs out.
 */
package com.quarovia.location.ipsmap;

import android.os.Looper;

import com.belvalin.android.healthcity_wonders.AppBuildConfig;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK on the local Parse server (bash stubs/parse-server/run.sh start) with the demo
 * building's app key, and waits for answers on the main looper (its clock keeps pace).
 */
public final class LocalParse {
    /**
     * Taken from the app's build config, so the tests use whatever key that build carries.
     */
    public static final String APP_KEY = AppBuildConfig.APP_KEY;
    public static final String MAP_ID = "demoMap01";

    private LocalParse() {
    }

    public static void startSdk(String appKey, boolean debug) {
        IpsMapSdk.checkAppRecord(new IpsMapSdk.Config.ConfigBuilder(RuntimeEnvironment.getApplication())
                .setAppKey(appKey).setDebug(debug).setShareModule(false).build());
    }

    public static void await(BooleanSupplier done) {
        // A budget of 20000 ms of wall time; each pass idles 20 ms of looper time and sleeps 20
        // ms, so there are about 1000 passes at most before failing.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the Parse server on 127.0.0.1 (bash stubs/parse-server/run.sh start)");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need no throws clause.
                throw new IllegalStateException(e);
            }
        }
    }
}
