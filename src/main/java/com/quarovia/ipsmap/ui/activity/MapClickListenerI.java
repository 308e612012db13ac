package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class MapClickListenerI implements View.OnClickListener {

    private final IpsMapActivity owner;

    private MapClickListenerI(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(IpsMapActivity owner) {
        return new MapClickListenerI(owner);
    }

    /**
     * Every click and its view go to access$22400 on the owning activity set at creation.
     */
    @Override
    public void onClick(View view) {
        IpsMapActivity.access$22400(owner, view);
    }
}
