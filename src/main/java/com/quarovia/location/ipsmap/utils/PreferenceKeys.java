/*
 * Holds preference key strings; stored data is found only by the exact text, so editing a value
 * loses access to anything saved under the old key.
 */
package com.quarovia.location.ipsmap.utils;

public class PreferenceKeys {

	public static final String PREF_SEARCH_HISTORY = "ipsmap_search_history";
	public static final String PREF_LOC_SHARE_MAP_IDS = "ipsmap_loc_share_map_ids";
	public static final String PREF_KEY_BACKGROUND = "key_background";
	public static final String PREF_USER_MOBILE = "user_mobile";

	public static final String PREF_HAS_GUIDE_VERSION_CODE = "has_guide_verison_code";
	public static final String PREF_HAS_GUIDE_WHITELIST = "has_guide_whitelist";

	public static final String PREF_NOTIFICATION_TIME = "NotificationTime";

	public static final String PREF_SEARCH_DATA = "search_data";
	public static final String PREF_CAR_CHECK_DATA = "car_check_data";

}
