/*
 * Connects a clickable View to the activity's search handling: create() fixes the activity, and
 * every click calls the static searchTarget with it and the view.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

/**
 * Forwards every click, with its View, to IpsMapActivity.searchTarget; this listener keeps no
 * state and filters nothing.
 */
final class SearchClickListener implements View.OnClickListener {
    private final IpsMapActivity activity;

    private SearchClickListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(IpsMapActivity activity) {
        return new SearchClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        IpsMapActivity.searchTarget(activity, view);
    }
}
