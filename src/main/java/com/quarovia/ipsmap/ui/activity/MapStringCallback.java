package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.es;

/**
 * Keeps the text chosen at creation; both overloads hand that text and the reported exception to
 * access$10900, so the two paths behave alike.
 */
final class MapStringCallback implements es {

    private final IpsMapActivity owner;
    private final String text;

    private MapStringCallback(IpsMapActivity owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    public static es create(IpsMapActivity owner, String text) {
        return new MapStringCallback(owner, text);
    }

    @Override
    public void a(ParseException e) {
        IpsMapActivity.access$10900(owner, text, e);
    }

    @Override
    public void a(Throwable e) {
        IpsMapActivity.access$10900(owner, text, (ParseException) e);
    }
}
