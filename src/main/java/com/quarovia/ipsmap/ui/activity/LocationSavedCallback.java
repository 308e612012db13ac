/*
 * Parse save callback that passes the save result to the static IpsMapActivity.groupLocationSaved.
 * That result is a ParseException on failure or null on success.
 */
package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

final class LocationSavedCallback implements SaveCallback {

    /**
     * Needs no owner because groupLocationSaved takes only the exception, so one shared instance
     * covers every call.
     */
    private static final LocationSavedCallback INSTANCE = new LocationSavedCallback();

    private LocationSavedCallback() {
    }

    public static SaveCallback create() {
        return INSTANCE;
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.groupLocationSaved(e);
    }
}
