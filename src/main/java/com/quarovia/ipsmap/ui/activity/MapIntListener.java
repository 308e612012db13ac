package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.item.ItemPositionListener;

final class MapIntListener implements ItemPositionListener {

    private final IpsMapActivity owner;

    private MapIntListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static ItemPositionListener create(IpsMapActivity owner) {
        return new MapIntListener(owner);
    }

    /**
     * Each position change is passed unchanged to access$21100; no range check on position happens
     * in this class.
     */
    @Override
    public void onItemClick(int position) {
        IpsMapActivity.access$21100(owner, position);
    }
}
