package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

final class MapTwoIntListener implements SAILSMapView.MoveListener {

    private final IpsMapActivity owner;

    private MapTwoIntListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.MoveListener create(IpsMapActivity owner) {
        return new MapTwoIntListener(owner);
    }

    /**
     * Keeps argument order: first and second reach access$9700 in the same positions, so swapping
     * them here changes meaning.
     */
    @Override
    public void onMove(int first, int second) {
        IpsMapActivity.access$9700(owner, first, second);
    }
}
