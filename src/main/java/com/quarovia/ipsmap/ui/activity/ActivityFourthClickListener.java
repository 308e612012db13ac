package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.access$21600; this listener keeps no
 * state and filters nothing.
 */
final class ActivityFourthClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private ActivityFourthClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new ActivityFourthClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.access$21600(activity, view);
    }
}
