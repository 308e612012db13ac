package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.access$23200; this listener keeps no
 * state and filters nothing.
 */
final class ActivityThirdClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private ActivityThirdClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new ActivityThirdClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.access$23200(activity, view);
    }
}
