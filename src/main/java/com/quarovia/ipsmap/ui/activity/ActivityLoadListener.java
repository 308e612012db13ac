package com.quarovia.ipsmap.ui.activity;

/**
 * Implements com.fenrovia.engine.MapController.OutOfBuildingListener; its a() callback only calls IpsMapActivity.access$22300 on the
 * held activity.
 */
final class ActivityLoadListener implements com.fenrovia.engine.MapController.OutOfBuildingListener {
    private final IpsMapActivity activity;

    private ActivityLoadListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    public static com.fenrovia.engine.MapController.OutOfBuildingListener create(IpsMapActivity activity) {
        return new ActivityLoadListener(activity);
    }

    @Override
    public void onOutOfBuilding() {
        IpsMapActivity.access$22300(activity);
    }
}
