/*
 * Holds the table-name strings as constants so that callers share one spelling. Each value has to
 * match the name used on the other end exactly, including case, as in FeedBack, and suffixes, as
 * in CarCheck2.
 */
package com.quarovia.location.ipsmap.utils;

public class RemoteTableNames {
	/**
	 * Changing a value here points every user of that constant at a different table.
	 */
	public static final String TABLE_MAPPING_PROJECT = "MappingProject";
	public static final String TABLE_PARTNER = "Partner";
	public static final String TABLE_NAVIGATION_PHOTO = "NavigationPhoto";
	public static final String TABLE_ANDROID_LSR = "AndroidLSR";
	public static final String TABLE_IPS_USER = "IpsUser";
	public static final String TABLE_POI = "POI";
	public static final String TABLE_POI_GENRE = "POIGenre";
	public static final String TABLE_FEEDBACK = "FeedBack";
	public static final String TABLE_LOCATION_SHARE = "LocationShare";
	public static final String TABLE_BAIDU_KEY = "BaiduKey";
	public static final String TABLE_BACKGROUND = "Background";
	public static final String TABLE_BEACON_MAP = "BeaconMap";
	public static final String TABLE_CAR_CHECK = "CarCheck2";
	public static final String TABLE_APP = "App";
	public static final String TABLE_PUNCH = "Punch";
	public static final String TABLE_DISTRICT = "District";
	public static final String TABLE_SYNONYM = "Synonym";
}
