package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class MapSingletonDialogListener implements DialogInterface.OnClickListener {

    /**
     * No per-call state exists, so create() always returns this one instance, and access$9300
     * handles each click.
     */
    private static final MapSingletonDialogListener INSTANCE = new MapSingletonDialogListener();

    private MapSingletonDialogListener() {
    }

    public static DialogInterface.OnClickListener create() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.access$9300(dialog, which);
    }
}
