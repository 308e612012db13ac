package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

final class MapIntListenerE implements SAILSMapView.ModeChangedListener {

    private final IpsMapActivity owner;

    private MapIntListenerE(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.ModeChangedListener create(IpsMapActivity owner) {
        return new MapIntListenerE(owner);
    }

    /**
     * Relays the int value to access$20000 unchanged, with the owner captured when create() ran.
     */
    @Override
    public void onModeChanged(int value) {
        IpsMapActivity.access$20000(owner, value);
    }
}
