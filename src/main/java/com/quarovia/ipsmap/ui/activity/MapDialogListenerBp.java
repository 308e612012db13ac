package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class MapDialogListenerBp implements DialogInterface.OnClickListener {

    private final IpsMapActivity owner;

    private MapDialogListenerBp(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity owner) {
        return new MapDialogListenerBp(owner);
    }

    /**
     * Forwards the dialog and the index of the pressed button to access$20100 on the owner
     * captured at creation.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.access$20100(owner, dialog, which);
    }
}
