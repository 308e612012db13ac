package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class MapClickListener implements View.OnClickListener {

    private final IpsMapActivity owner;

    private MapClickListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(IpsMapActivity owner) {
        return new MapClickListener(owner);
    }

    /**
     * Forwards every click, with the clicked view, to access$20200 on the owner set at creation.
     */
    @Override
    public void onClick(View view) {
        IpsMapActivity.access$20200(owner, view);
    }
}
