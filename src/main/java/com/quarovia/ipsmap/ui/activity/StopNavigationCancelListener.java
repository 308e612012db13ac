/*
 * Handles the decline button of the stop-navigation dialog. create always returns the one instance
 * built when the class loads, and the private constructor prevents any other, so callers may reuse
 * it freely.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class StopNavigationCancelListener implements DialogInterface.OnClickListener {

    /**
     * Holds no owner, so a single static instance is shared; cancelStopNavigation receives only
     * the dialog and index.
     */
    private static final StopNavigationCancelListener INSTANCE = new StopNavigationCancelListener();

    private StopNavigationCancelListener() {
    }

    public static DialogInterface.OnClickListener create() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.cancelStopNavigation(dialog, which);
    }
}
