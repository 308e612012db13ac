/*
 * Relays a dialog's dismissal to a static IpsMapActivity callback, passing along the activity
 * instance this listener was built for.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class JoinDialogDismissListener implements DialogInterface.OnDismissListener {

    private final IpsMapActivity owner;

    private JoinDialogDismissListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    /**
     * The only way to build one, since the constructor is private; callers see just the interface
     * type.
     */
    public static DialogInterface.OnDismissListener create(IpsMapActivity owner) {
        return new JoinDialogDismissListener(owner);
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
