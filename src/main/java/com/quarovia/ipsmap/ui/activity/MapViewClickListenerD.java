package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class MapViewClickListenerD implements View.OnClickListener {

    private final IpsMapActivity owner;

    private MapViewClickListenerD(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(IpsMapActivity owner) {
        return new MapViewClickListenerD(owner);
    }

    /**
     * Routes every click and its view to access$10000 on the activity passed to create().
     */
    @Override
    public void onClick(View view) {
        IpsMapActivity.access$10000(owner, view);
    }
}
