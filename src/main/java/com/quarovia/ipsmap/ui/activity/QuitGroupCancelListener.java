/*
 * Forwards a dialog button click, with the dialog and button index, to
 * IpsMapActivity.cancelQuitGroup; holding no activity reference is what lets one shared instance
 * serve every dialog.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class QuitGroupCancelListener implements DialogInterface.OnClickListener {

    /**
     * No per-call state exists, so create() always returns this one instance, and cancelQuitGroup
     * handles each click.
     */
    private static final QuitGroupCancelListener INSTANCE = new QuitGroupCancelListener();

    private QuitGroupCancelListener() {
    }

    public static DialogInterface.OnClickListener create() {
        return INSTANCE;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.cancelQuitGroup(dialog, which);
    }
}
