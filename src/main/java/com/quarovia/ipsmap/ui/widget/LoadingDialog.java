/*
 * Wraps a ProgressDialog in one of two forms. One is a non-cancelable horizontal bar with a set
 * maximum, and the other is indeterminate, with cancelability chosen by the caller. show guards
 * against dead activities and restarts a dialog that is already up.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog {
    private ProgressDialog dialog;
    private Context context;

    /**
     * Determinate bar dialog that the user cannot cancel. The horizontal bar is sized
     * 0..maxProgress and driven by setProgress.
     */
    public LoadingDialog(Context context, String message, int maxProgress) {
        this.context = context;
        dismiss();
        this.dialog = new ProgressDialog(context);
        this.dialog.setMessage(message);
        this.dialog.setCancelable(false);
        this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.dialog.setMax(maxProgress);
    }

    public LoadingDialog(Context context, String message, boolean cancelable) {
        this.context = context;
        dismiss();
        this.dialog = new ProgressDialog(context);
        this.dialog.setMessage(message);
        this.dialog.setIndeterminate(true);
        this.dialog.setCancelable(cancelable);
    }

    public void setProgress(int progress) {
        this.dialog.setProgress(progress);
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }

    public void show() {
        // Only Activity contexts are checked. A destroyed or finishing activity makes show return
        // silently, and other contexts go straight to showing.
        if (this.context instanceof Activity) {
            Activity activity = (Activity) this.context;
            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        // Dismissing first means that a call made while the dialog is showing closes it and
        // reopens it.
        dismiss();
        this.dialog.show();
    }

    public void dismiss() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
