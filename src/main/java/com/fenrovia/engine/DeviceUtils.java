/*
 * Static helpers that report whether the device's product name exactly matches an emulator entry,
 * and whether the caller runs on the main looper's thread.
 */
package com.fenrovia.engine;

import android.os.Build;
import android.os.Looper;

public final class DeviceUtils {
    /**
     * The suspicious products.
     */
    private static final String[] emulatorProducts = {
        "google_sdk",
        "sdk"
    };

    private DeviceUtils() {
        // Throws so that even a reflective call to the private constructor cannot create an
        // instance.
        throw new IllegalStateException();
    }

    public static boolean isEmulator() {
        for (int i = 0, n = emulatorProducts.length; i < n; i++) {
            // The match is exact and case-sensitive, so "sdk_phone" does not count.
            if (Build.PRODUCT.equals(emulatorProducts[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
