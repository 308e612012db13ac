package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class MapDismissListener implements DialogInterface.OnDismissListener {

    private final IpsMapActivity owner;

    private MapDismissListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnDismissListener create(IpsMapActivity owner) {
        return new MapDismissListener(owner);
    }

    /**
     * Fires on every dismissal, whether by dismiss or cancel, and hands the dismissed dialog to
     * joinDialogClosed on the owner.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        IpsMapActivity.joinDialogClosed(owner, dialog);
    }
}
