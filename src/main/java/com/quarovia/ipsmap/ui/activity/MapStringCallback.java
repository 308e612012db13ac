package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Keeps the text chosen at creation; both overloads hand that text and the reported exception to
 * access$10900, so the two paths behave alike.
 */
final class MapStringCallback implements SaveCallback {

    private final IpsMapActivity owner;
    private final String text;

    private MapStringCallback(IpsMapActivity owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    public static SaveCallback create(IpsMapActivity owner, String text) {
        return new MapStringCallback(owner, text);
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.access$10900(owner, text, e);
    }

    public void a(Throwable e) {
        IpsMapActivity.access$10900(owner, text, (ParseException) e);
    }
}
