/*
 * Passes the map view's mode-change events to the static IpsMapActivity.mapModeChanged for one
 * activity. It holds no state beyond that activity reference.
 */
package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

final class MapModeListener implements SAILSMapView.ModeChangedListener {

    private final IpsMapActivity owner;

    private MapModeListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.ModeChangedListener create(IpsMapActivity owner) {
        return new MapModeListener(owner);
    }

    /**
     * Relays the int value to mapModeChanged unchanged, with the owner captured when create() ran.
     */
    @Override
    public void onModeChanged(int value) {
        IpsMapActivity.mapModeChanged(owner, value);
    }
}
