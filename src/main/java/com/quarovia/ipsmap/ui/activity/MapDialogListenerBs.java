package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class MapDialogListenerBs implements DialogInterface.OnClickListener {

    private final IpsMapActivity owner;

    private MapDialogListenerBs(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity owner) {
        return new MapDialogListenerBs(owner);
    }

    /**
     * Hands the dialog and button index to access$17300; the owner reference is set once in the
     * private constructor.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.access$17300(owner, dialog, which);
    }
}
