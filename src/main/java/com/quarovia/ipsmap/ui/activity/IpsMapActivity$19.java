package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import java.util.List;

/**
 * Bluetooth panel callbacks. Position and floor updates affect the panel only in state 0.
 */
class IpsMapActivity$19 implements com.fenrovia.engine.o.c {
    final IpsMapActivity activity;

    IpsMapActivity$19(IpsMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        activity.bluetoothPanel.reset();
    }

    @Override
    public void a(float latitude, float longitude, List<Integer> floors, int accuracy) {
        if (activity.uiState == 0) {
            activity.bluetoothPanel.updatePosition(latitude, longitude, floors);
        }
    }

    @Override
    public void a(int floor) {
        if (activity.uiState == 0) {
            // The delayed refresh passes uiState as it is when it runs, which may no longer be 0.
            new Handler().postDelayed(() -> activity.bluetoothPanel.refresh(activity.rootView, activity.uiState), 500);
        }
    }
}
