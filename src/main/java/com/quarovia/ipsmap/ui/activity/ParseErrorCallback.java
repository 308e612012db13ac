package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Adapts the es callback to IpsMapActivity, passing each ParseException unchanged to access$17600.
 */
final class ParseErrorCallback implements SaveCallback {
    private final IpsMapActivity activity;

    private ParseErrorCallback(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static SaveCallback create(IpsMapActivity activity) {
        return new ParseErrorCallback(activity);
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.access$17600(activity, e);
    }
}
