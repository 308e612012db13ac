// Plain stand-in for Bugly's upgrade check (its served AAR is empty): there is never a newer version.
package com.tencent.bugly.beta;

public class Beta {
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
    }
}
