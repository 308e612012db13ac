package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Captures the flag and text at creation so that, when either overload fires, groupRowSaved
 * receives them together with the reported exception.
 */
final class GroupRowSavedCallback implements SaveCallback {

    private final IpsMapActivity owner;
    private final boolean flag;
    private final String text;

    private GroupRowSavedCallback(IpsMapActivity owner, boolean flag, String text) {
        this.owner = owner;
        this.flag = flag;
        this.text = text;
    }

    public static SaveCallback create(IpsMapActivity owner, boolean flag, String text) {
        return new GroupRowSavedCallback(owner, flag, text);
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.groupRowSaved(owner, flag, text, e);
    }

    public void a(Throwable e) {
        IpsMapActivity.groupRowSaved(owner, flag, text, (ParseException) e);
    }
}
