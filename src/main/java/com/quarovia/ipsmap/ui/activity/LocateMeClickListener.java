/*
 * Click listener bound to one map activity that leaves all behavior to the static
 * IpsMapActivity.locateMe.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class LocateMeClickListener implements View.OnClickListener {

    private final IpsMapActivity owner;

    private LocateMeClickListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(IpsMapActivity owner) {
        return new LocateMeClickListener(owner);
    }

    /**
     * Routes every click and its view to locateMe on the activity passed to create().
     */
    @Override
    public void onClick(View view) {
        IpsMapActivity.locateMe(owner, view);
    }
}
