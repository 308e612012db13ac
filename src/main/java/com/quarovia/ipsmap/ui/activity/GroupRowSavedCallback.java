/*
 * Serves both the owner row saved by createGroup and the member row saved by queryAnswered; on
 * success groupRowSaved starts the group's refresh chain and opens the member dialog, and on
 * failure the error is shown and no group is joined.
 */
package com.quarovia.ipsmap.ui.activity;

import com.parse.ParseException;
import com.parse.SaveCallback;

/**
 * Captures whether the row is the group owner's and the group id at creation, and hands them to
 * groupRowSaved together with the reported exception.
 */
final class GroupRowSavedCallback implements SaveCallback {

    private final IpsMapActivity owner;
    private final boolean ownerRow;
    private final String group;

    private GroupRowSavedCallback(IpsMapActivity owner, boolean ownerRow, String group) {
        this.owner = owner;
        this.ownerRow = ownerRow;
        this.group = group;
    }

    public static SaveCallback create(IpsMapActivity owner, boolean ownerRow, String group) {
        return new GroupRowSavedCallback(owner, ownerRow, group);
    }

    @Override
    public void done(ParseException e) {
        IpsMapActivity.groupRowSaved(owner, ownerRow, group, e);
    }
}
