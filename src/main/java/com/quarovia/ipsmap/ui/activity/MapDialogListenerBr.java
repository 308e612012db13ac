package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class MapDialogListenerBr implements DialogInterface.OnClickListener {

    private final IpsMapActivity owner;

    private MapDialogListenerBr(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity owner) {
        return new MapDialogListenerBr(owner);
    }

    /**
     * Sends the dialog and pressed button index to access$19300, so the owner's handler receives
     * the exact dialog that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.access$19300(owner, dialog, which);
    }
}
