package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

final class MapSingletonCallback implements SaveCallback {

    /**
     * Needs no owner because access$11600 takes only the exception, so one shared instance covers
     * every call.
     */
    private static final MapSingletonCallback INSTANCE = new MapSingletonCallback();

    private MapSingletonCallback() {
    }

    public static SaveCallback create() {
        return INSTANCE;
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.access$11600(e);
    }

    public void a(Throwable e) {
        IpsMapActivity.access$11600((ParseException) e);
    }
}
