/*
 * Bridges the map view's tap-on-nothing callback to IpsMapActivity.emptyTapped for the one
 * activity bound through create.
 */
package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

final class EmptyTapListener implements SAILSMapView.NothingClickListener {

    private final IpsMapActivity owner;

    private EmptyTapListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.NothingClickListener create(IpsMapActivity owner) {
        return new EmptyTapListener(owner);
    }

    /**
     * Every callback from the map view triggers emptyTapped on the owner; nothing else is passed.
     */
    @Override
    public void onNothingClick() {
        IpsMapActivity.emptyTapped(owner);
    }
}
