package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import java.util.List;

/**
 * Bluetooth panel callbacks. Position and floor updates affect the panel only in state 0.
 */
class IpsMapActivity$19 implements com.fenrovia.engine.MapController.BeaconStatusListener {
    final IpsMapActivity activity;

    IpsMapActivity$19(IpsMapActivity activity) {
        this.activity = activity;
    }

    static void access$2500(IpsMapActivity$19 listener) {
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
            new Handler().postDelayed(Activity19Runnable.create(this), 500);
        }
    }
}
