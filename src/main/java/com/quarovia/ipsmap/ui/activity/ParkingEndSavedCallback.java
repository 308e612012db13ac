package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Both overloads end in parkingEndSaved with the owner from create(), so each result path reaches the
 * same handler.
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

    public void a(Throwable e) {
        IpsMapActivity.parkingEndSaved(owner, (ParseException) e);
    }
}
