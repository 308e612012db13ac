/*
 * Defines the string names of analytics events, of event property keys and of the fixed values
 * those properties take, as used by AnalyticsTracker when it builds Mixpanel events and super
 * properties. Mixpanel matches events and properties by their exact text, so constants with equal
 * values are interchangeable at the receiving end; START_LOCATION_KEY and START_LOCATION_NAME, for
 * instance, both produce the property Start Location. Changing a value renames that event or
 * property for all later data. A timer's start and end must use the same event constant for the
 * two calls to be paired.
 */
package com.quarovia.location.ipsmap.utils;

public class AnalyticsKeys {

    /**
     * Same text as REAL_VALUE, so a property set with either constant reads Real.
     */
    public static final String REAL_MODE_VALUE = "Real";

    /**
     * These duplicate the values of START_LOCATION_NAME and MY_LOCATION_NAME below; trackFeedback
     * and trackNavigation use the KEY forms.
     */
    public static final String START_LOCATION_KEY = "Start Location";
    public static final String MY_LOCATION_KEY = "My Location";

    public static final String TARGET_LOCATION_KEY = "Target Location";
    public static final String DISTANCE_KEY = "Distance";
    public static final String TIME_KEY = "Time";
    public static final String NAVIGATION_PERCENT_KEY = "Navigation Percent";
    public static final String TARGET_LOCATION_FROM_KEY = "Target Location From";
    /**
     * Region Click differs from Region OnClick, the text of REGION_ONCLICK_EVENT, which is what
     * trackRegionClick sends; the two names count as separate events.
     */
    public static final String REGION_CLICK_EVENT = "Region Click";
    public static final String SEARCH_EVENT = "Search";
    public static final String LOCATION_SHARE_EVENT = "Location Share";
    public static final String LINK_EVENT = "Link";
    public static final String FEEDBACK_EVENT = "Feedback";
    public static final String STAR_KEY = "Star";
    public static final String COMMENTS_KEY = "Comments";
    public static final String CONTENT_KEY = "Content";
    public static final String NAVIGATION_MODE_KEY = "Navigation Mode";
    /**
     * trackFeedback and trackNavigation choose between SIMULATION_VALUE and REAL_VALUE from their
     * isSimulation flag; true gives Navigation Mode = Simulation.
     */
    public static final String SIMULATION_VALUE = "Simulation";
    public static final String REAL_VALUE = "Real";
    public static final String START_LOCATION_NAME = "Start Location";
    public static final String MY_LOCATION_NAME = "My Location";
    public static final String TARGET_LOCATION_NAME = "Target Location";
    public static final String DISTANCE_NAME = "Distance";
    public static final String TIME_NAME = "Time";
    public static final String CLICK_BUTTON_KEY = "Click Button";
    /**
     * trackFeedback writes this under Click Button when isExit is true, and SUBMIT_BUTTON_VALUE
     * otherwise.
     */
    public static final String EXIT_BUTTON_VALUE = "Exit Button";
    /**
     * trackBuilding registers Building Id and Building Name as super properties, so Mixpanel
     * attaches them to events tracked afterwards.
     */
    public static final String BUILDING_ID_KEY = "Building Id";
    public static final String BUILDING_NAME_KEY = "Building Name";

    /**
     * trackAppInfo registers the keys from App Name through Integration Share Module together as
     * super properties; Bluetooth Open carries a boolean rather than a string.
     */
    public static final String APP_NAME_KEY = "App Name";
    public static final String SDK_VERSION_CODE_KEY = "SDK Version Code";
    public static final String SDK_VERSION_NAME_KEY = "SDK Version Name";
    public static final String PARTNER_ID_KEY = "Partner Id";
    public static final String PARTNER_NAME_KEY = "Partner Name";
    public static final String BLUETOOTH_OPEN_KEY = "Bluetooth Open";
    /**
     * trackInThisMap registers this as a boolean super property.
     */
    public static final String IN_THIS_MAP_KEY = "In This Map";
    public static final String RESULT_KEY = "Result";
    /**
     * trackMapLoad picks SUCCESS_VALUE or FAIL_VALUE for the Result key; SUCCESS_RESULT and
     * FAIL_RESULT hold the same text.
     */
    public static final String SUCCESS_VALUE = "Success";
    public static final String FAIL_VALUE = "Fail";
    public static final String INTEGRATION_SHARE_MODULE_KEY = "Integration Share Module";
    public static final String SDK_INIT_EVENT = "SDK Init";
    /**
     * Each of these three timing names goes both to Mixpanel timeEvent and to the later track
     * call; the shared text is what lets Mixpanel attach the elapsed time to the tracked event.
     */
    public static final String TIMING_LOAD_MAP_EVENT = "Timing Load Map";
    public static final String TIMING_LOCATION_FIX_EVENT = "Timing Location Fix";
    public static final String TIMING_KEEP_SDK_EVENT = "Timing Keep SDK";
    public static final String ENTER_SDK_MODE_EVENT = "Enter SDK Mode";
    public static final String MODE_KEY = "Mode";

    public static final String HOME_PAGE_EVENT = "Home Page";
    public static final String NAVIGATION_PAGE_EVENT = "Navigation Page";
    public static final String TARGET_LOCATION_EVENT_NAME = "Target Location";
    /**
     * Written as Target LocationId, with no space before Id, and queries must use this exact text.
     * trackEnterSdkMode sends it alongside Target Location.
     */
    public static final String TARGET_LOCATION_ID_KEY = "Target LocationId";
    public static final String NAVIGATION_EVENT = "Navigation";
    public static final String NAVIGATION_MODE_NAME = "Navigation Mode";
    public static final String SIMULATION_NAME = "Simulation";
    public static final String SUCCESS_RESULT = "Success";
    public static final String FAIL_RESULT = "Fail";
    public static final String FAIL_PAGE_KEY = "Fail Page";
    public static final String CREATE_PAGE_EVENT = "Create Page";
    public static final String NAME_PAGE_EVENT = "Name Page";
    /**
     * LOCATION_SHARE_TAG, LOCATION_SHARE_VALUE, LOCATION_SHARE_NAME and LOCATION_SHARE_LABEL all
     * equal the LOCATION_SHARE_EVENT text.
     */
    public static final String LOCATION_SHARE_TAG = "Location Share";
    public static final String CLICK_VALUE = "Click";
    public static final String CLOSE_VALUE = "Close";
    public static final String WECHAT_VALUE = "Wechat";
    public static final String QQ_VALUE = "QQ";
    public static final String SMS_VALUE = "SMS";
    public static final String COPY_VALUE = "Copy";
    public static final String TYPE_KEY = "Type";
    public static final String FRIEND_LOCATION_VALUE = "Friend Location";
    public static final String LOCATION_REGION_VALUE = "Location Region";
    public static final String LOCATION_SHARE_VALUE = "Location Share";
    public static final String LOCATION_SHARE_JOIN_EVENT = "Location Share Join";
    public static final String JOIN_FROM_KEY = "Join From";
    public static final String URL_KEY = "Url";
    public static final String COPY_NAME = "Copy";
    public static final String TYPE_NAME = "Type";
    public static final String FRIEND_LOCATION_NAME = "Friend Location";
    public static final String LOCATION_REGION_NAME = "Location Region";
    public static final String LOCATION_SHARE_NAME = "Location Share";
    public static final String LOCATION_SHARE_JOIN_DIALOG_EVENT = "Location Share Join Dialog";
    public static final String CLICK_NAME = "Click";
    public static final String SUBMIT_BUTTON_VALUE = "Submit Button";
    public static final String REGION_ONCLICK_EVENT = "Region OnClick";
    public static final String REGION_NAME_KEY = "Region Name";
    public static final String NOTHING_VALUE = "Nothing";
    public static final String PAGE_STATUS_KEY = "Page Status";
    public static final String DEFAULT_VALUE = "Default";
    public static final String SHOW_REGION_STATE = "Show Region";
    public static final String PREPARE_NAVIGATION_STATE = "Prepare Navigation";
    public static final String NAVIGATING_STATE = "Navigating";
    public static final String NAVIGATING_PAUSE_STATE = "Navigating Pause";
    public static final String LOCATION_SHARE_LABEL = "Location Share";
    public static final String SEARCH_RESULT_EVENT = "Search Result";
    public static final String SEARCH_LABEL = "Search";
    public static final String CONTENT_LABEL = "Content";
    public static final String RESULT_SIZE_KEY = "Result Size";
    public static final String SEARCH_FROM_KEY = "Search From";
    public static final String MAP_VOICE_VALUE = "Map Voice";
    public static final String SEARCH_VOICE_VALUE = "Search Voice";
    public static final String SEARCH_TEXT_VALUE = "Search Text";
    public static final String SEARCH_GENRE_VALUE = "Search Genre";
    public static final String SEARCH_POI_VALUE = "Search Poi";
    public static final String SEARCH_HOT_VALUE = "Search Hot";
    public static final String SEARCH_HISTORY_VALUE = "Search History";
    public static final String LOCATION_SHARE_ONCLICK_EVENT = "Location Share OnClick";
    public static final String LOCATION_SHARE_CREATE_EVENT = "Location Share Create";
    public static final String RESULT_NAME = "Result";
    public static final String CLOSE_NAME = "Close";
    public static final String JOIN_VALUE = "Join";
    public static final String LOCATION_SHARE_MY_LOCATION_EVENT = "Location Share My Location";
    public static final String LOCATION_SHARE_LOCATION_REGION_EVENT = "Location Share Location Region";
    public static final String NAME_KEY = "Name";
    public static final String BACKGROUND_UPLOAD_DATA_EVENT = "Background Upload Data";
    /**
     * These keys are written without spaces, unlike the earlier ones. trackBackgroundUpload sends
     * its properties under them, with LocationRegions holding its brace-wrapped list string.
     */
    public static final String LOCATION_REGIONS_KEY = "LocationRegions";
    public static final String LOCATION_REGION_KEY = "LocationRegion";
    public static final String DEVICE_ID_KEY = "DeviceId";
    public static final String FLOOR_NUMBER_KEY = "FloorNumber";
    public static final String FLOOR_NAME_KEY = "FloorName";
    public static final String DURATION_TIME_KEY = "DurationTime";
    public static final String PHONE_NUMBER_KEY = "PhoneNumber";
}
