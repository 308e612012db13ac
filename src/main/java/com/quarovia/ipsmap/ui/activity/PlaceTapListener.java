/*
 * Bridges map region clicks to the activity: the map view calls onRegionClick with its list, and
 * each list goes to IpsMapActivity.placesTapped together with the owner fixed in create().
 */
package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.SAILSMapView;

import java.util.List;

final class PlaceTapListener implements SAILSMapView.RegionClickListener {

    private final IpsMapActivity owner;

    private PlaceTapListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SAILSMapView.RegionClickListener create(IpsMapActivity owner) {
        return new PlaceTapListener(owner);
    }

    /**
     * Passes the raw List from the map view to placesTapped unchanged; element types are not
     * checked here.
     */
    @Override
    public void onRegionClick(List list) {
        IpsMapActivity.placesTapped(owner, list);
    }
}
