package com.quarovia.ipsmap.ui.activity;

import com.fenrovia.engine.MapView;

final class MapNoArgListener implements MapView.b_2 {

    private final IpsMapActivity owner;

    private MapNoArgListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static MapView.b_2 create(IpsMapActivity owner) {
        return new MapNoArgListener(owner);
    }

    /**
     * Carries no data; each call simply triggers access$21000 on the owning activity.
     */
    @Override
    public void a() {
        IpsMapActivity.access$21000(owner);
    }
}
