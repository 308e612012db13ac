package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class MapViewClickListener implements View.OnClickListener {

    private final IpsMapActivity owner;

    private MapViewClickListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(IpsMapActivity owner) {
        return new MapViewClickListener(owner);
    }

    /**
     * Every click goes to access$17400 with the clicked view; the owner reference never changes
     * after construction.
     */
    @Override
    public void onClick(View view) {
        IpsMapActivity.access$17400(owner, view);
    }
}
