/*
 * Click listener bound to one map activity that sends each click, with its view, to the static
 * IpsMapActivity.lockClicked and does nothing else.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class LockModeClickListener implements View.OnClickListener {

    private final IpsMapActivity owner;

    private LockModeClickListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(IpsMapActivity owner) {
        return new LockModeClickListener(owner);
    }

    /**
     * Every click goes to lockClicked with the clicked view; the owner reference never changes
     * after construction.
     */
    @Override
    public void onClick(View view) {
        IpsMapActivity.lockClicked(owner, view);
    }
}
