/*
 * Turns a save-completion callback into a call to IpsMapActivity.carSaved. Because the key is
 * captured, each save reports which car it was for, and the exception the save reports is passed
 * on unchanged, null included.
 */
package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Keeps the car's key chosen at creation and hands it, with the reported exception, to carSaved.
 */
final class CarSavedCallback implements SaveCallback {

    private final IpsMapActivity owner;
    private final String key;

    private CarSavedCallback(IpsMapActivity owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public static SaveCallback create(IpsMapActivity owner, String key) {
        return new CarSavedCallback(owner, key);
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.carSaved(owner, key, e);
    }
}
