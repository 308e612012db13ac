/*
 * Built only through create, it binds one IpsMapActivity for its lifetime. A click on the stop
 * button then reaches the activity's static askStopNavigation handler.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.askStopNavigation; this listener keeps no
 * state and filters nothing.
 */
final class StopNavigationClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private StopNavigationClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new StopNavigationClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.askStopNavigation(activity, view);
    }
}
