/*
 * Click handler bound at construction to one ConfirmCenterDialog and to the LocationUpdateListener
 * that raised it. It pairs with the confirm handler for the same dialog.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

import com.quarovia.ipsmap.ui.widget.ConfirmCenterDialog;

/**
 * Decline action of the same start-point dialog. It only closes the dialog and leaves the chosen
 * start and the route unchanged.
 */
class StartHereCancelListener implements View.OnClickListener {
    final LocationUpdateListener parent;
    final ConfirmCenterDialog dialog;

    /**
     * Both references are package-visible final fields, set once here.
     */
    StartHereCancelListener(LocationUpdateListener parent, ConfirmCenterDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
