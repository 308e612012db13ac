/*
 * Turns a dialog button click into a call to IpsMapActivity.confirmEnableBluetooth, holding only
 * the activity it was created for.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class BluetoothEnableConfirmListener implements DialogInterface.OnClickListener {

    private final IpsMapActivity owner;

    private BluetoothEnableConfirmListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    /**
     * Returns the plain interface type, so callers depend on nothing but OnClickListener.
     */
    public static DialogInterface.OnClickListener create(IpsMapActivity owner) {
        return new BluetoothEnableConfirmListener(owner);
    }

    /**
     * Sends the dialog and pressed button index to confirmEnableBluetooth, so the owner's handler
     * receives the exact dialog that was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.confirmEnableBluetooth(owner, dialog, which);
    }
}
