package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.StateView;

final class MapIntListenerK implements StateView.StateChangeListener {

    private final IpsMapActivity owner;

    private MapIntListenerK(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static StateView.StateChangeListener create(IpsMapActivity owner) {
        return new MapIntListenerK(owner);
    }

    /**
     * Each state change int goes straight to access$9600; unknown state values are not filtered in
     * this class.
     */
    @Override
    public void onStateChange(int state) {
        IpsMapActivity.access$9600(owner, state);
    }
}
