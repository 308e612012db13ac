/*
 * Built only through create, it binds one IpsMapActivity so that a view's click can start
 * navigation through the activity's static handler. The activity reference is final and set once.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.startNavigationClick; this listener keeps no
 * state and filters nothing.
 */
final class StartNavigationClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private StartNavigationClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new StartNavigationClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.startNavigationClick(activity, view);
    }
}
