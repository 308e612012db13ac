/*
 * Built only through the static factory, one per call. The handler receives the same view the
 * framework passed to onClick.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.navigateToPlace; this listener keeps no
 * state and filters nothing.
 */
final class PlaceNavigateClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private PlaceNavigateClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new PlaceNavigateClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.navigateToPlace(activity, view);
    }
}
