/*
 * Wraps an AlertDialog that either constructor builds and shows at once. The dialog is titled with
 * the given text and has a confirm button, with an optional cancel button.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.quarovia.ipsmap.R;

/**
* 弹窗
*/


public class ConfirmDialog {
    private AlertDialog dialog;

    public ConfirmDialog(Context context, String str, DialogInterface.OnClickListener callback) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(str)
                .setPositiveButton(R.string.ipsmap_confirm, callback)
                .show();
    }

    /**
     * This variant is not cancelable, so only its two buttons close it.
     */
    public ConfirmDialog(Context context, String str, DialogInterface.OnClickListener confirmCallback, DialogInterface.OnClickListener cancelCallback) {
        dialog = new AlertDialog.Builder(context)
                .setTitle(str)
                .setCancelable(false)
                .setPositiveButton(R.string.ipsmap_confirm, confirmCallback)
                .setNegativeButton(R.string.ipsmap_cancel, cancelCallback)
                .show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        // isShowing and dismiss act on the dialog the constructor created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
