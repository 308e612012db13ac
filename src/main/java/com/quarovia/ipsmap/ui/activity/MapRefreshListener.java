/*
 * Connects the map view's refresh callback to the static IpsMapActivity.mapRefreshed for the one
 * activity given to create(). Each refresh triggers exactly one call.
 */
package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.MapView;

final class MapRefreshListener implements MapView.RefreshCallback {

    private final IpsMapActivity owner;

    private MapRefreshListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static MapView.RefreshCallback create(IpsMapActivity owner) {
        return new MapRefreshListener(owner);
    }

    /**
     * Carries no data; each call simply triggers mapRefreshed on the owning activity.
     */
    @Override
    public void onRefresh() {
        IpsMapActivity.mapRefreshed(owner);
    }
}
