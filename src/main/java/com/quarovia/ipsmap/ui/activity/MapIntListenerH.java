package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.item.ItemPositionListener;

final class MapIntListenerH implements ItemPositionListener {

    private final IpsMapActivity owner;

    private MapIntListenerH(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static ItemPositionListener create(IpsMapActivity owner) {
        return new MapIntListenerH(owner);
    }

    /**
     * Relays each position to access$19200 unchanged; no range check happens here, so negative
     * values pass through.
     */
    @Override
    public void onItemClick(int position) {
        IpsMapActivity.access$19200(owner, position);
    }
}
