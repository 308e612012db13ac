package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

final class MapZoomListener implements SAILSMapView.ZoomChangedListener {

    private final IpsMapActivity owner;

    private MapZoomListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.ZoomChangedListener create(IpsMapActivity owner) {
        return new MapZoomListener(owner);
    }

    /**
     * Passes the float value from the map view straight to zoomChanged without rounding or
     * clamping.
     */
    @Override
    public void onZoomChanged(float value) {
        IpsMapActivity.zoomChanged(owner, value);
    }
}
