package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Keeps the text chosen at creation; both overloads hand that text and the reported exception to
 * carSaved, so the two paths behave alike.
 */
final class CarSavedCallback implements SaveCallback {

    private final IpsMapActivity owner;
    private final String text;

    private CarSavedCallback(IpsMapActivity owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    public static SaveCallback create(IpsMapActivity owner, String text) {
        return new CarSavedCallback(owner, text);
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.carSaved(owner, text, e);
    }

    public void a(Throwable e) {
        IpsMapActivity.carSaved(owner, text, (ParseException) e);
    }
}
