/*
 * Adapts the activity's place-share handling to a View click listener: create() binds one
 * activity, and each click reaches the static sharePlace together with that activity.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.sharePlace; this listener keeps no
 * state and filters nothing.
 */
final class PlaceShareClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    /**
     * The constructor is private, so create() is the only way to build one.
     */
    private PlaceShareClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new PlaceShareClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.sharePlace(activity, view);
    }
}
