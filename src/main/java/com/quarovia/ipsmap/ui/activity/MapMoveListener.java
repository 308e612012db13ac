/*
 * Connects the map view's move events to the static IpsMapActivity.mapMoved for the activity
 * captured by create(). It adds no filtering or state of its own.
 */
package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

final class MapMoveListener implements SAILSMapView.MoveListener {

    private final IpsMapActivity owner;

    private MapMoveListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.MoveListener create(IpsMapActivity owner) {
        return new MapMoveListener(owner);
    }

    /**
     * Keeps argument order: first and second reach mapMoved in the same positions, so swapping
     * them here changes meaning.
     */
    @Override
    public void onMove(int first, int second) {
        IpsMapActivity.mapMoved(owner, first, second);
    }
}
