/*
 * Passes beacon callbacks to the activity's Bluetooth panel and reads the activity's fields
 * directly. A reset dismisses the panel, and a new position updates its compass. A detected floor
 * re-shows the panel half a second later. The position and floor callbacks act only while uiState
 * is 0.
 */
package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import java.util.List;

/**
 * Bluetooth panel callbacks. Position and floor updates affect the panel only in state 0.
 */
class BeaconCompassListener implements com.fenrovia.engine.MapController.BeaconStatusListener {
    final IpsMapActivity activity;

    BeaconCompassListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Static so that CompassPanelShowRunnable can call it when the delayed post fires.
     */
    static void showCompassPanel(BeaconCompassListener listener) {
        listener.activity.bluetoothPanel.show(listener.activity.rootView, listener.activity.uiState);
    }

    @Override
    public void onReset() {
        activity.bluetoothPanel.dismiss();
    }

    @Override
    public void onBeaconPosition(float latitude, float longitude, List<Integer> floors, int accuracy) {
        if (activity.uiState == 0) {
            activity.bluetoothPanel.updateCompass(latitude, longitude, floors);
        }
    }

    @Override
    public void onFloorDetected(int floor) {
        if (activity.uiState == 0) {
            // The delayed refresh passes uiState as it is when it runs, which may no longer be 0.
            new Handler().postDelayed(CompassPanelShowRunnable.create(this), 500);
        }
    }
}
