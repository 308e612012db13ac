/*
 * Click listener bound to one map activity that leaves all handling of each click to the static
 * IpsMapActivity.toggleNavigationPause.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class NavigationPauseClickListener implements View.OnClickListener {

    private final IpsMapActivity owner;

    private NavigationPauseClickListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(IpsMapActivity owner) {
        return new NavigationPauseClickListener(owner);
    }

    /**
     * Every click and its view go to toggleNavigationPause on the owning activity set at creation.
     */
    @Override
    public void onClick(View view) {
        IpsMapActivity.toggleNavigationPause(owner, view);
    }
}
