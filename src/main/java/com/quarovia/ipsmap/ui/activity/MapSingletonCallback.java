package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.es;

final class MapSingletonCallback implements es {

    /**
     * Needs no owner because access$11600 takes only the exception, so one shared instance covers
     * every call.
     */
    private static final MapSingletonCallback INSTANCE = new MapSingletonCallback();

    private MapSingletonCallback() {
    }

    public static es create() {
        return INSTANCE;
    }

    @Override
    public void a(ParseException e) {
        IpsMapActivity.access$11600(e);
    }

    @Override
    public void a(Throwable e) {
        IpsMapActivity.access$11600((ParseException) e);
    }
}
