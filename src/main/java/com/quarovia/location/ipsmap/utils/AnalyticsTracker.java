/*
 * Turns app actions into Mixpanel analytics. Each method builds a property map from its arguments
 * and then either sends it as a named event with trackMap or registers it as super properties,
 * which Mixpanel adds to later events. Every call fetches the client through getMixpanel, which
 * reads IpsMapSdk.context and the token string resource, so the SDK context must be set before any
 * tracking. Timing works in pairs: a start method calls timeEvent, and a matching call tracks the
 * same event name, as with startMapLoadTimer followed by trackMapLoad. Each method that uses a
 * property map first replaces the shared static field with a new one.
 */
package com.quarovia.location.ipsmap.utils;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.quarovia.location.R;
import com.quarovia.location.ipsmap.IpsMapSdk;
import com.quarovia.location.ipsmap.model.bean.BackgroundData;
import com.quarovia.location.ipsmap.model.entity.MappingProject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AnalyticsTracker {

	/**
	 * The tracking methods share this field, and each one that uses it reassigns it to a new map
	 * first. LinkedHashMap keeps the properties in insertion order.
	 */
	private static LinkedHashMap<String, Object> eventProperties;

	// App Name,SDK Version Code,SDK Version Name,Bluetooth Open,Integration Share Module
	public static void trackAppInfo() {
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.APP_NAME_KEY, AppUtils.getAppName(IpsMapSdk.context));
		eventProperties.put(AnalyticsKeys.SDK_VERSION_CODE_KEY,
				IpsMapSdk.context.getString(R.string.ips_location_sdk_version_code));
		eventProperties.put(AnalyticsKeys.SDK_VERSION_NAME_KEY,
				IpsMapSdk.context.getString(R.string.ips_location_sdk_version_name));
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Reports false when getDefaultAdapter returns null because the device has no Bluetooth
		// adapter, instead of throwing.
		eventProperties.put(AnalyticsKeys.BLUETOOTH_OPEN_KEY, bluetoothAdapter != null && bluetoothAdapter.isEnabled());
		eventProperties.put(AnalyticsKeys.INTEGRATION_SHARE_MODULE_KEY, IpsMapSdk.shareModule);
		// Super properties persist in Mixpanel and are attached to every later event, instead of
		// being put in each event's own map.
		mixpanel.registerSuperPropertiesMap(eventProperties);
	}


	// Star,Comments,Content,Navigation Mode,Start Location,Target Location,Distance,Time,Click Button
	public static void trackFeedback(int star, ArrayList<String> comments, String content,
									 boolean isSimulation, String startLocation, String targetLocation,
									 int distance, String time, boolean isExit) {
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.STAR_KEY, star);
		eventProperties.put(AnalyticsKeys.COMMENTS_KEY, comments);
		eventProperties.put(AnalyticsKeys.CONTENT_KEY, content);
		// isSimulation = true gives Navigation Mode = Simulation; false gives Real.
		eventProperties.put(AnalyticsKeys.NAVIGATION_MODE_KEY, isSimulation ? AnalyticsKeys.SIMULATION_VALUE : AnalyticsKeys.REAL_VALUE);
		eventProperties.put(AnalyticsKeys.START_LOCATION_KEY, startLocation);
		eventProperties.put(AnalyticsKeys.TARGET_LOCATION_KEY, targetLocation);
		eventProperties.put(AnalyticsKeys.DISTANCE_KEY, distance);
		eventProperties.put(AnalyticsKeys.TIME_KEY, time);
		eventProperties.put(AnalyticsKeys.CLICK_BUTTON_KEY, isExit ? AnalyticsKeys.EXIT_BUTTON_VALUE : AnalyticsKeys.SUBMIT_BUTTON_VALUE);
		mixpanel.trackMap(AnalyticsKeys.FEEDBACK_EVENT, eventProperties);
	}

	/**
	 * Registering merges into Mixpanel's existing super properties, so a null project leaves any
	 * Building Id and Building Name registered earlier in place.
	 */
	public static void trackBuilding(MappingProject mappingProject) {
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		// A null project still passes an empty property map to registerSuperPropertiesMap.
		if (mappingProject != null) {
			eventProperties.put(AnalyticsKeys.BUILDING_ID_KEY, mappingProject.getBuildingId());
			eventProperties.put(AnalyticsKeys.BUILDING_NAME_KEY, mappingProject.getName());
		}
		mixpanel.registerSuperPropertiesMap(eventProperties);
	}

	// LocationRegions,LocationRegion,DeviceId,PhoneNumber,FloorName,DurationTime
	public static void trackBackgroundUpload(BackgroundData backgroundData) {
		MixpanelAPI mixpanel = getMixpanel();

		eventProperties = new LinkedHashMap<>();
		// backgroundData and its region list must be non-null, since both are dereferenced without
		// checks.
		ArrayList<String> locationRegions = backgroundData.getLocationRegions();
		String regionString = "{";
		// Each region is quoted and appended with no separator between entries: regions A and B
		// give {'A''B'}, and an empty list gives {}.
		for (int i = 0; i < locationRegions.size(); i++) {
			regionString += "'" + locationRegions.get(i) + "'";
		}
		regionString += "}";

		eventProperties.put(AnalyticsKeys.LOCATION_REGIONS_KEY, regionString);
		eventProperties.put(AnalyticsKeys.LOCATION_REGION_KEY, backgroundData.getLocationRegion());
		eventProperties.put(AnalyticsKeys.DEVICE_ID_KEY, backgroundData.getDeviceId());
		eventProperties.put(AnalyticsKeys.PHONE_NUMBER_KEY, backgroundData.getPhoneNumber());
		eventProperties.put(AnalyticsKeys.FLOOR_NAME_KEY, backgroundData.getFloorName());
		eventProperties.put(AnalyticsKeys.DURATION_TIME_KEY, backgroundData.getDurationTime());
		mixpanel.trackMap(AnalyticsKeys.BACKGROUND_UPLOAD_DATA_EVENT, eventProperties);
	}

	public static void trackJoinDialogClick(String click){
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		// The Click property key here, as in trackLocationShare, is CLICK_NAME; its text equals
		// CLICK_VALUE.
		eventProperties.put(AnalyticsKeys.CLICK_NAME, click);
		mixpanel.trackMap(AnalyticsKeys.LOCATION_SHARE_JOIN_DIALOG_EVENT, eventProperties);

	}

	public static void trackSearch(String content, int resultSize, String searchFrom) {
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.CONTENT_KEY, content);
		eventProperties.put(AnalyticsKeys.RESULT_SIZE_KEY, resultSize);
		eventProperties.put(AnalyticsKeys.SEARCH_FROM_KEY, searchFrom);
		mixpanel.trackMap(AnalyticsKeys.SEARCH_EVENT, eventProperties);
	}

	public static void trackRegionClick(String regionName, String pageStatus) {
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.REGION_NAME_KEY, regionName);
		eventProperties.put(AnalyticsKeys.PAGE_STATUS_KEY, pageStatus);
		mixpanel.trackMap(AnalyticsKeys.REGION_ONCLICK_EVENT, eventProperties);
	}

	// Mode,Target Location,Target LocationId
	public static void trackEnterSdkMode(String mode, String targetLocation, String targetLocationId) {
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.MODE_KEY, mode);
		// Target Location uses the same key as the navigation and feedback events, so this
		// property lines up across those events.
		eventProperties.put(AnalyticsKeys.TARGET_LOCATION_KEY, targetLocation);
		eventProperties.put(AnalyticsKeys.TARGET_LOCATION_ID_KEY, targetLocationId);
		mixpanel.trackMap(AnalyticsKeys.ENTER_SDK_MODE_EVENT, eventProperties);
	}

	// In This Map
	public static void trackInThisMap(boolean inThisMap) {
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.IN_THIS_MAP_KEY, inThisMap);
		// As a super property, the flag stays on later events until it is registered again with a
		// new value.
		mixpanel.registerSuperPropertiesMap(eventProperties);
	}

	// Navigation Mode,Start Location,Target Location,Distance,Time,Navigation Percent,Target Location From
	public static void trackNavigation(boolean isSimulation, String startLocation, String targetLocation,
									   int distance, String time, double navigationPercent, String targetLocationFrom) {
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.NAVIGATION_MODE_KEY, isSimulation ? AnalyticsKeys.SIMULATION_VALUE : AnalyticsKeys.REAL_VALUE);
		eventProperties.put(AnalyticsKeys.START_LOCATION_KEY, startLocation);
		eventProperties.put(AnalyticsKeys.TARGET_LOCATION_KEY, targetLocation);
		eventProperties.put(AnalyticsKeys.DISTANCE_KEY, distance);
		eventProperties.put(AnalyticsKeys.TIME_KEY, time);
		// The percent is sent as the double it arrives as; no scaling or rounding happens here.
		eventProperties.put(AnalyticsKeys.NAVIGATION_PERCENT_KEY, navigationPercent);
		eventProperties.put(AnalyticsKeys.TARGET_LOCATION_FROM_KEY, targetLocationFrom);
		mixpanel.trackMap(AnalyticsKeys.NAVIGATION_EVENT, eventProperties);
	}

	public static MixpanelAPI getMixpanel() {
		// MixpanelAPI.getInstance returns one shared client per context and token, so calling this
		// on every track does not create new clients.
		return MixpanelAPI.getInstance(IpsMapSdk.context, IpsMapSdk.context.getString(R.string.ips_location_mixpanel_token));
	}

	public static void trackLocationShareRegionName(String name){
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.NAME_KEY, name);
		mixpanel.trackMap(AnalyticsKeys.LOCATION_SHARE_LOCATION_REGION_EVENT, eventProperties);
	}

	public static void trackLocationShareCreate(String result, String failPage){
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.RESULT_KEY, result);
		// failPage is left out entirely when it is null or empty, so such an event carries only
		// Result.
		if (!TextUtils.isEmpty(failPage)){
			eventProperties.put(AnalyticsKeys.FAIL_PAGE_KEY, failPage);
		}
		mixpanel.trackMap(AnalyticsKeys.LOCATION_SHARE_CREATE_EVENT, eventProperties);
	}

	public static void trackMapLoad(boolean success) {
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.RESULT_KEY, success ? AnalyticsKeys.SUCCESS_VALUE : AnalyticsKeys.FAIL_VALUE);
		// Tracking the same name as startMapLoadTimer closes that timer, so this event gets the
		// load duration along with Success or Fail.
		mixpanel.trackMap(AnalyticsKeys.TIMING_LOAD_MAP_EVENT, eventProperties);
	}

	public static void trackSdkInit() {
		MixpanelAPI mixpanel = getMixpanel();
		mixpanel.track(AnalyticsKeys.SDK_INIT_EVENT);
		// flush sends queued events right away instead of waiting for Mixpanel's periodic upload.
		mixpanel.flush();
	}

	public static void trackLocationShare(String click, String type){
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.CLICK_NAME, click);
		eventProperties.put(AnalyticsKeys.TYPE_NAME, type);
		mixpanel.trackMap(AnalyticsKeys.LOCATION_SHARE_EVENT, eventProperties);
	}

	public static void startKeepSdkTimer() {
		// This only starts the clock; endKeepSdkTimer tracks the same event name, which adds the
		// elapsed time.
		getMixpanel().timeEvent(AnalyticsKeys.TIMING_KEEP_SDK_EVENT);
	}

	public static void trackLocationShareJoin(String joinFrom ,String type){
		MixpanelAPI mixpanel = getMixpanel();
		eventProperties = new LinkedHashMap<>();
		eventProperties.put(AnalyticsKeys.JOIN_FROM_KEY, joinFrom);
		eventProperties.put(AnalyticsKeys.TYPE_KEY, type);
		mixpanel.trackMap(AnalyticsKeys.LOCATION_SHARE_JOIN_EVENT, eventProperties);
	}

	public static void endKeepSdkTimer() {
		getMixpanel().track(AnalyticsKeys.TIMING_KEEP_SDK_EVENT);
	}

	public static void startLocationFixTimer() {
		// Paired with endLocationFixTimer through the shared event name.
		getMixpanel().timeEvent(AnalyticsKeys.TIMING_LOCATION_FIX_EVENT);
	}

	public static void endLocationFixTimer() {
		getMixpanel().track(AnalyticsKeys.TIMING_LOCATION_FIX_EVENT);
	}

	public static void startMapLoadTimer() {
		// Ended by trackMapLoad, which tracks TIMING_LOAD_MAP_EVENT with a Result property.
		getMixpanel().timeEvent(AnalyticsKeys.TIMING_LOAD_MAP_EVENT);
	}

	public static void trackLocationShareOnClick(){
		getMixpanel().track(AnalyticsKeys.LOCATION_SHARE_ONCLICK_EVENT);
	}

	public static void trackShareLocation(){
		getMixpanel().track(AnalyticsKeys.LOCATION_SHARE_MY_LOCATION_EVENT);
	}
}
