package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.es;

/**
 * Captures the flag and text at creation so that, when either overload fires, access$11500
 * receives them together with the reported exception.
 */
final class MapSaveCallback implements es {

    private final IpsMapActivity owner;
    private final boolean flag;
    private final String text;

    private MapSaveCallback(IpsMapActivity owner, boolean flag, String text) {
        this.owner = owner;
        this.flag = flag;
        this.text = text;
    }

    public static es create(IpsMapActivity owner, boolean flag, String text) {
        return new MapSaveCallback(owner, flag, text);
    }

    @Override
    public void a(ParseException e) {
        IpsMapActivity.access$11500(owner, flag, text, e);
    }

    @Override
    public void a(Throwable e) {
        IpsMapActivity.access$11500(owner, flag, text, (ParseException) e);
    }
}
