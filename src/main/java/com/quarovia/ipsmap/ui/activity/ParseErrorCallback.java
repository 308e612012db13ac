package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.es;

/**
 * Adapts the es callback to IpsMapActivity, passing each ParseException unchanged to access$17600.
 */
final class ParseErrorCallback implements es {
    private final IpsMapActivity activity;

    private ParseErrorCallback(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static es create(IpsMapActivity activity) {
        return new ParseErrorCallback(activity);
    }

    @Override
    public void a(ParseException e) {
        IpsMapActivity.access$17600(activity, e);
    }
}
