package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class MapNamedDialogListener implements DialogInterface.OnClickListener {

    private final IpsMapActivity owner;
    private final String text;

    private MapNamedDialogListener(IpsMapActivity owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity owner, String text) {
        return new MapNamedDialogListener(owner, text);
    }

    /**
     * Binds a text at creation, so each button press reports that text along with the dialog and
     * button index to access$10800.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.access$10800(owner, text, dialog, which);
    }
}
