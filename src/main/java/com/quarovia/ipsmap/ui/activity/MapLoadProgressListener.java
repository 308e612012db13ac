/*
 * Turns map-engine load events into UI changes on the owning IpsMapActivity: a loading dialog with
 * progress, an error toast, a download progress bar and the map setup. onLoaded posts
 * finishLoading. A mapData progress event before onLoaded instead dismisses the dialog itself and
 * posts setUpLoadedMap. The shared mapLoaded flag decides whether progress goes to the dialog or
 * the bar.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

import com.quarovia.location.ipsmap.utils.AnalyticsTracker;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.ToastUtils;

/**
 * Map load listener. mapLoaded routes progress to the loading dialog before the first load and to
 * the download bar afterwards.
 */
class MapLoadProgressListener implements com.fenrovia.engine.MapController.MapLoadListener {
    final IpsMapActivity activity;
    /**
     * Starts false and turns true in onLoaded or on a mapData progress event. Nothing in this
     * class sets it back to false.
     */
    boolean mapLoaded = false;

    MapLoadProgressListener(IpsMapActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses the dialog before initMap and onMapReady. setUpLoadedMap makes the same two calls
     * without dismissing, because its caller has already dismissed.
     */
    static void finishLoading(MapLoadProgressListener listener) {
        listener.activity.loadingDialog.dismiss();
        listener.activity.initMap();
        listener.activity.onMapReady();
    }

    static void showLoadError(MapLoadProgressListener listener, String errorMessage) {
        ToastUtils.show(errorMessage);
        listener.activity.loadingDialog.dismiss();
    }

    static void showDownloadProgress(MapLoadProgressListener listener, int percentage) {
        listener.activity.downloadProgressBar.setVisibility(View.VISIBLE);
        listener.activity.downloadProgressBar.setProgress(percentage);
    }

    /**
     * Progress is reset to 0 so the bar starts empty the next time it is shown.
     */
    static void hideDownloadProgress(MapLoadProgressListener listener) {
        listener.activity.downloadProgressBar.setVisibility(View.GONE);
        listener.activity.downloadProgressBar.setProgress(0);
    }

    static void setUpLoadedMap(MapLoadProgressListener listener) {
        listener.activity.initMap();
        listener.activity.onMapReady();
    }

    @Override
    public void onLoaded() {
        // Set first so that later progress callbacks go to the bar instead of the dialog.
        mapLoaded = true;
        // The GPS floor layer is turned into a string by concatenation with an empty string.
        activity.sailsEngine.setGpsFloor(activity.ipsMapData.getGpsFloorlayer() + "");
        activity.runOnUiThread(MapLoadedRunnable.create(this));
    }

    @Override
    public void onLoadFailed(String errorMessage) {
        LogUtils.warn("sails", "load map fail");
        AnalyticsTracker.trackMapLoad(false);
        activity.runOnUiThread(LoadFailedRunnable.create(this, errorMessage));
    }

    @Override
    public void onProgress(boolean mapData, int percentage) {
        // After loading, the bar is shown only when the intent has no request_target_id extra.
        if (!mapLoaded) {
            // Example: before loading, onProgress(false, 40) sets the dialog to 40. After loading,
            // the same call posts 40 to the bar unless the intent carries request_target_id.
            activity.loadingDialog.setProgress(percentage);
        } else if (mapLoaded && activity.getIntent().getStringExtra("request_target_id") == null) {
            activity.runOnUiThread(DownloadProgressRunnable.create(this, percentage));
        }

        // With mapData true after loading, the bar update posted above is followed by a posted
        // DownloadDoneRunnable, so the done step runs after that final progress value.
        if (mapData && mapLoaded && activity.getIntent().getStringExtra("request_target_id") == null) {
            activity.runOnUiThread(DownloadDoneRunnable.create(this));
        } else if (mapData && !mapLoaded) {
            // Loaded without onLoaded: later progress goes to the bar, and setup runs once.
            mapLoaded = true;
            AnalyticsTracker.trackMapLoad(true);
            activity.sailsEngine.setGpsFloor(activity.ipsMapData.getGpsFloorlayer() + "");
            activity.loadingDialog.dismiss();
            activity.runOnUiThread(MapSetupRunnable.create(this));
        }
    }
}
