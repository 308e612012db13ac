package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.access$21200; this listener keeps no
 * state and filters nothing.
 */
final class ActivityFifthClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private ActivityFifthClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new ActivityFifthClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.access$21200(activity, view);
    }
}
