package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.SearchResultPanel;

final class MapIntListenerK implements SearchResultPanel.StateChangeListener {

    private final IpsMapActivity owner;

    private MapIntListenerK(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SearchResultPanel.StateChangeListener create(IpsMapActivity owner) {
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
