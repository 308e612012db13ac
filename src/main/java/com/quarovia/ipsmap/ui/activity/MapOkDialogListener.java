package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class MapOkDialogListener implements DialogInterface.OnClickListener {

    private final IpsMapActivity owner;

    private MapOkDialogListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity owner) {
        return new MapOkDialogListener(owner);
    }

    /**
     * Forwards both the dialog and the button index to access$9900, so that handler sees which
     * button fired.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.access$9900(owner, dialog, which);
    }
}
