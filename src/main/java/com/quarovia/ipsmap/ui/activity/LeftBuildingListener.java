/*
 * Connects the map engine's out-of-building event to the activity that created the listener. The
 * private constructor means instances come only from the static factory, one per call.
 */
package com.quarovia.ipsmap.ui.activity;

/**
 * Implements MapController.OutOfBuildingListener; its one callback only calls IpsMapActivity.leftBuilding on the
 * held activity.
 */
final class LeftBuildingListener implements com.fenrovia.engine.MapController.OutOfBuildingListener {
    private final IpsMapActivity activity;

    private LeftBuildingListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static com.fenrovia.engine.MapController.OutOfBuildingListener create(IpsMapActivity activity) {
        return new LeftBuildingListener(activity);
    }

    @Override
    public void onOutOfBuilding() {
        IpsMapActivity.leftBuilding(activity);
    }
}
