/*
 * Handles the confirm button of the stop-navigation dialog and is the counterpart of the shared
 * cancel listener. Unlike that one it needs the activity, so create makes a new instance on every
 * call.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class StopNavigationConfirmListener implements DialogInterface.OnClickListener {

    private final IpsMapActivity owner;

    private StopNavigationConfirmListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity owner) {
        return new StopNavigationConfirmListener(owner);
    }

    /**
     * Hands the dialog and button index to confirmStopNavigation; the owner reference is set once in the
     * private constructor.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.confirmStopNavigation(owner, dialog, which);
    }
}
