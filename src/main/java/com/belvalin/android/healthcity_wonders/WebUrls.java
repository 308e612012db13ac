/*
 * Collects the page addresses the app loads; each full URL is BASE_URL, copied from
 * AppBuildConfig, followed by a fixed page path.
 */
package com.belvalin.android.healthcity_wonders;

public class WebUrls {
    /**
     * baseurl
     */
    public static String BASE_URL = AppBuildConfig.BASE_URL;

    private static final String PORT_SUFFIX = ":9090";

    public static String LOGIN_PATH = "/html/gzd/login/login.html";

    public static String INDEX_PATH = "/html/gzd/navigation/index.html";

    public static String TREATMENT_PATH = "/html/gzd/navigation/treatment.html";

    public static String MEASUREMENT_PATH = "/html/gzd/measurement.html";

    public static String SELF_TEST_PATH = "/html/gzd/measurement/selfTest_mobile.html";

    public static String PERSONAL_PATH = "/html/gzd/navigation/personal.html";

    //加载的url
    public static String LOGIN_URL = BASE_URL + LOGIN_PATH;

    /**
     * These URLs are concatenated once, when the class loads; the fields are not final, but
     * changing BASE_URL or a path later leaves the built URLs as they were.
     */
    public static String INDEX_URL = BASE_URL + INDEX_PATH;

    public static String TREATMENT_URL = BASE_URL + TREATMENT_PATH;

    public static String MEASUREMENT_URL = BASE_URL + MEASUREMENT_PATH;

    public static String SELF_TEST_URL = BASE_URL + SELF_TEST_PATH;

    public static String PERSONAL_URL = BASE_URL + PERSONAL_PATH;

}
