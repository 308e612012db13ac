package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

final class MapReadyListener implements SAILSMapView.NothingClickListener {

    private final IpsMapActivity owner;

    private MapReadyListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.NothingClickListener create(IpsMapActivity owner) {
        return new MapReadyListener(owner);
    }

    /**
     * Every callback from the map view triggers access$20500 on the owner; nothing else is passed.
     */
    @Override
    public void onNothingClick() {
        IpsMapActivity.access$20500(owner);
    }
}
