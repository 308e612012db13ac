/*
 * Binds a dialog button click to one IpsMapActivity: create() captures the activity, and onClick
 * calls the static confirmQuitGroup with it. Each create() call returns a new listener, unlike the
 * shared cancel listener.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class QuitGroupConfirmListener implements DialogInterface.OnClickListener {

    private final IpsMapActivity owner;

    private QuitGroupConfirmListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static DialogInterface.OnClickListener create(IpsMapActivity owner) {
        return new QuitGroupConfirmListener(owner);
    }

    /**
     * Forwards both the dialog and the button index to confirmQuitGroup, so that handler sees which
     * button fired.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.confirmQuitGroup(owner, dialog, which);
    }
}
