/*
 * Binds the activity's rating-send handler to a View: create() fixes the activity once, and every
 * click calls the static sendRating with it and the clicked view.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.sendRating; this listener keeps no
 * state and filters nothing.
 */
final class RatingSendClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private RatingSendClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new RatingSendClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.sendRating(activity, view);
    }
}
