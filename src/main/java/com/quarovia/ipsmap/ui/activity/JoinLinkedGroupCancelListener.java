/*
 * Dialog button listener that passes the dialog and the pressed button index to
 * IpsMapActivity.cancelJoinLinkedGroup. It holds no reference of its own, so the handler gets only
 * what the dialog supplies.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class JoinLinkedGroupCancelListener implements DialogInterface.OnClickListener {

    /**
     * Stateless, so one shared instance serves every dialog and create() never allocates a new
     * listener.
     */
    private static final JoinLinkedGroupCancelListener INSTANCE = new JoinLinkedGroupCancelListener();

    private JoinLinkedGroupCancelListener() {
    }

    public static DialogInterface.OnClickListener create() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.cancelJoinLinkedGroup(dialog, which);
    }
}
