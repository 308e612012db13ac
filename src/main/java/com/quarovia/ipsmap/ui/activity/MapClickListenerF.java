package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class MapClickListenerF implements View.OnClickListener {

    private final IpsMapActivity owner;

    private MapClickListenerF(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(IpsMapActivity owner) {
        return new MapClickListenerF(owner);
    }

    /**
     * Sends each click and its view to access$22800; keeps no state beyond the owning activity.
     */
    @Override
    public void onClick(View view) {
        IpsMapActivity.access$22800(owner, view);
    }
}
