package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class MapCancelDialogListener implements DialogInterface.OnClickListener {

    /**
     * Holds no owner, so a single static instance is shared; cancelStopNavigation receives only the dialog
     * and index.
     */
    private static final MapCancelDialogListener INSTANCE = new MapCancelDialogListener();

    private MapCancelDialogListener() {
    }

    public static DialogInterface.OnClickListener create() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.cancelStopNavigation(dialog, which);
    }
}
