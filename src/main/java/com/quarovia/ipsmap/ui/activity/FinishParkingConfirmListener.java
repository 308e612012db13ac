/*
 * Turns a dialog button press into the end of parking: confirmFinishParking closes the dialog and
 * calls finishParking, which marks the car row finished on the server; which button fired the
 * listener does not change that outcome.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class FinishParkingConfirmListener implements DialogInterface.OnClickListener {

    private final IpsMapActivity owner;

    private FinishParkingConfirmListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity owner) {
        return new FinishParkingConfirmListener(owner);
    }

    /**
     * Forwards the dialog and the index of the pressed button to confirmFinishParking on the owner
     * captured at creation.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.confirmFinishParking(owner, dialog, which);
    }
}
