/*
 * Dialog button listener that pairs one map activity with a text. On a press it passes both, plus
 * the dialog and button index, to IpsMapActivity.confirmJoinLinkedGroup.
 */
package com.quarovia.ipsmap.ui.activity;

import android.content.DialogInterface;

final class JoinLinkedGroupConfirmListener implements DialogInterface.OnClickListener {

    private final IpsMapActivity owner;
    private final String text;

    private JoinLinkedGroupConfirmListener(IpsMapActivity owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    /**
     * Each call builds a fresh listener, unlike the shared cancel listener, because every instance
     * carries its own owner and text.
     */
    public static DialogInterface.OnClickListener create(IpsMapActivity owner, String text) {
        return new JoinLinkedGroupConfirmListener(owner, text);
    }

    /**
     * Binds a text at creation, so each button press reports that text along with the dialog and
     * button index to confirmJoinLinkedGroup.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        IpsMapActivity.confirmJoinLinkedGroup(owner, text, dialog, which);
    }
}
