package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.item.ItemPositionListener;

final class MapIntListenerJ implements ItemPositionListener {

    private final IpsMapActivity owner;

    private MapIntListenerJ(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static ItemPositionListener create(IpsMapActivity owner) {
        return new MapIntListenerJ(owner);
    }

    /**
     * Passes each changed position unchanged to access$17200; this class keeps no previous
     * position to compare against.
     */
    @Override
    public void onItemClick(int position) {
        IpsMapActivity.access$17200(owner, position);
    }
}
