package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Both overloads end in access$10500 with the owner from create(), so each result path reaches the
 * same handler.
 */
final class MapCallbackN implements SaveCallback {

    private final IpsMapActivity owner;

    private MapCallbackN(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SaveCallback create(IpsMapActivity owner) {
        return new MapCallbackN(owner);
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.access$10500(owner, e);
    }

    public void a(Throwable e) {
        IpsMapActivity.access$10500(owner, (ParseException) e);
    }
}
