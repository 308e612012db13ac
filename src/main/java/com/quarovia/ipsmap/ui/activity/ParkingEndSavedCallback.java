/*
 * Parse save callback bound to a map activity. Unlike the location-saved callback it needs an
 * owner, so create() builds a new instance each time.
 */
package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Hands the reported exception to parkingEndSaved with the owner from create().
 */
final class ParkingEndSavedCallback implements SaveCallback {

    private final IpsMapActivity owner;

    private ParkingEndSavedCallback(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SaveCallback create(IpsMapActivity owner) {
        return new ParkingEndSavedCallback(owner);
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.parkingEndSaved(owner, e);
    }
}
