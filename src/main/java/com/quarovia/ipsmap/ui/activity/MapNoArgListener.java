package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.MapView;

final class MapNoArgListener implements MapView.RefreshCallback {

    private final IpsMapActivity owner;

    private MapNoArgListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static MapView.RefreshCallback create(IpsMapActivity owner) {
        return new MapNoArgListener(owner);
    }

    /**
     * Carries no data; each call simply triggers access$21000 on the owning activity.
     */
    @Override
    public void onRefresh() {
        IpsMapActivity.access$21000(owner);
    }
}
