package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.access$22000; this listener keeps no
 * state and filters nothing.
 */
final class ActivitySecondClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private ActivitySecondClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new ActivitySecondClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.access$22000(activity, view);
    }
}
