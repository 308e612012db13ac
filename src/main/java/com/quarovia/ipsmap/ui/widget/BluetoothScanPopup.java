/*
 * Presents a full-screen popup that lets the user retry a Bluetooth scan. The caller's listener
 * receives clicks on the reload area, and the cancel button only closes the popup. The view and
 * the PopupWindow are built once in the constructor. show and dismiss both check isShowing, so
 * extra calls do nothing.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.ScreenUtils;

public class BluetoothScanPopup {
    private Context context;
    private View view;
    private LinearLayout reloadLayout;
    private PopupWindow popupWindow;
    private int otherViewHeight;
    private final Button cancelButton;

    public BluetoothScanPopup(Context context, View.OnClickListener listener) {
        this.context = context;
        this.view = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_scanf_bluetooth, null);
        this.reloadLayout = (LinearLayout) this.view.findViewById(R.id.ll_reload_blue_tooth);
        this.cancelButton = (Button) this.view.findViewById(R.id.btn_cancel);
        this.reloadLayout.setOnClickListener(listener);
        // The popup is sized to the full screen width and height. The last argument makes it
        // focusable, so it takes input while shown.
        this.popupWindow = new PopupWindow(this.view, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context), true);
        this.popupWindow.setOutsideTouchable(false);
        this.popupWindow.setAnimationStyle(R.style.IpsmapDialogBottom);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BluetoothScanPopup.this.dismiss();
            }
        });
    }

    public void dismiss() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    public void show(View anchorView, int otherViewHeight) {
        try {
            this.otherViewHeight = otherViewHeight;
            // The popup shows only when it is not already showing, the anchor is non-null and the
            // activity has window focus. The context must be an Activity for this cast to succeed.
            if (this.popupWindow != null && !this.popupWindow.isShowing() && anchorView != null && ((Activity) this.context).hasWindowFocus()) {
                this.popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
            }
        } catch (WindowManager.BadTokenException e) {
            // A BadTokenException, raised when the window can no longer take a popup, is logged
            // instead of propagating.
            LogUtils.warn(this.context.getString(R.string.ipsmap_find_error), e.toString());
        }
    }
}
