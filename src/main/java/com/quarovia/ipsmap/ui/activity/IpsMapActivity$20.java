package com.quarovia.ipsmap.ui.activity;

import android.view.View;

import com.quarovia.location.ipsmap.utils.AnalyticsTracker;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.ToastUtils;

/**
 * Map load listener. mapLoaded routes progress to the loading dialog before the first load and to
 * the download bar afterwards.
 */
class IpsMapActivity$20 implements com.fenrovia.engine.o.j {
    final IpsMapActivity activity;
    boolean mapLoaded = false;

    IpsMapActivity$20(IpsMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a() {
        // Set first so that later progress callbacks go to the bar instead of the dialog.
        mapLoaded = true;
        activity.sailsEngine.f(activity.ipsMapData.getFloorId() + "");
        activity.runOnUiThread(() -> {
            activity.loadingDialog.dismiss();
            activity.initMap();
            activity.onMapReady();
        });
    }

    @Override
    public void a(String errorMessage) {
        LogUtils.warn("sails", "load map fail");
        AnalyticsTracker.trackMapLoad(false);
        activity.runOnUiThread(() -> {
            ToastUtils.show(errorMessage);
            activity.loadingDialog.dismiss();
        });
    }

    @Override
    public void a(boolean mapData, int percentage) {
        // After loading, the bar is shown only when the intent has no request_target_id extra.
        if (!mapLoaded) {
            activity.loadingDialog.setProgress(percentage);
        } else if (mapLoaded && activity.getIntent().getStringExtra("request_target_id") == null) {
            activity.runOnUiThread(() -> {
                activity.downloadProgressBar.setVisibility(View.VISIBLE);
                activity.downloadProgressBar.setProgress(percentage);
            });
        }

        if (mapData && mapLoaded && activity.getIntent().getStringExtra("request_target_id") == null) {
            activity.runOnUiThread(() -> {
                activity.downloadProgressBar.setVisibility(View.GONE);
                activity.downloadProgressBar.setProgress(0);
            });
        } else if (mapData && !mapLoaded) {
            AnalyticsTracker.trackMapLoad(true);
            activity.sailsEngine.f(activity.ipsMapData.getFloorId() + "");
            activity.loadingDialog.dismiss();
            activity.runOnUiThread(() -> {
                activity.initMap();
                activity.onMapReady();
            });
        }
    }
}
