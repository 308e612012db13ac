package com.quarovia.ipsmap.ui.activity;

/**
 * Delayed task that refreshes floor overlays only if uiState is not 0 when it runs.
 */
class IpsMapActivity$22$1 implements Runnable {
    final IpsMapActivity$22 parent;

    IpsMapActivity$22$1(IpsMapActivity$22 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.activity.uiState != 0) {
            parent.activity.refreshFloorOverlays();
        }
    }
}
