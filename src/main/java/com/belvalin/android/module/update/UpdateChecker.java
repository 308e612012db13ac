/*
 * Fetches the published version JSON off the main thread, then on the main thread compares its
 * versionCode with the installed one and shows a download dialog when the published code is newer.
 * Errors at any step are printed and dropped.
 */
package com.belvalin.android.module.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.belvalin.android.base_module.R;
import com.belvalin.android.module.BaseModuleApplication;
import com.belvalin.android.module.net.HttpUtil;
import com.belvalin.android.module.utils.RxSchedulers;

import org.json.JSONObject;

import io.reactivex.Observable;
import okhttp3.HttpUrl;

/**
 * OTA check: the portal's update service publishes {"versionCode", "versionName", "downloadUrl"} at
 * VERSION_PATH; a version code above the installed one is offered for download.
 */
public class UpdateChecker {

    public static final String VERSION_PATH = "app/version";

    public static void checkUpdate(Activity activity) {
        // resolve treats VERSION_PATH as relative, so a base path of /api/ gives /api/app/version,
        // while /api without the trailing slash gives /app/version.
        String url = HttpUrl.parse(BaseModuleApplication.getBaseUrl()).resolve(VERSION_PATH).toString();
        // fromCallable defers the request until subscribe; applySchedulers runs it on an io thread
        // and delivers the reply on the main thread, where the dialog is built.
        Observable.fromCallable(() -> HttpUtil.httpGet(url, 10000))
                .compose(RxSchedulers.applySchedulers())
                .subscribe(reply -> offer(activity, new JSONObject(reply)), Throwable::printStackTrace);
    }

    private static void offer(Activity activity, JSONObject published) throws Exception {
        int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        // Equal codes mean the app is up to date; a finishing activity is skipped because the
        // reply can arrive after the user has left it.
        if (published.getInt("versionCode") <= installed || activity.isFinishing()) {
            return;
        }
        String downloadUrl = published.getString("downloadUrl");
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(activity.getString(R.string.update_message, published.getString("versionName")))
                .setPositiveButton(R.string.update_download, (dialog, which) ->
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))))
                .setNegativeButton(R.string.update_later, null)
                .show();
    }
}
