package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.BottomSheetPanel2;

final class MapIntListenerK implements BottomSheetPanel2.StateChangeListener {

    private final IpsMapActivity owner;

    private MapIntListenerK(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static BottomSheetPanel2.StateChangeListener create(IpsMapActivity owner) {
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
