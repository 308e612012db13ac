package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.access$19400; this listener keeps no
 * state and filters nothing.
 */
final class ActivityFirstClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private ActivityFirstClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new ActivityFirstClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.access$19400(activity, view);
    }
}
