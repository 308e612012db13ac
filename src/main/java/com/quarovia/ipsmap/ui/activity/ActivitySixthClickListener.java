package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.access$20700; this listener keeps no
 * state and filters nothing.
 */
final class ActivitySixthClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private ActivitySixthClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new ActivitySixthClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.access$20700(activity, view);
    }
}
