/*
 * Shows a full-screen compass calibration popup anchored at the bottom of an Activity window, with
 * an exit button that closes it. Callers open it with show, feed readings into updateCompass while
 * it is visible, and close it with dismiss. The mode passed to show decides which status bar color
 * dismiss restores. The context must be an Activity, because show and dismiss cast it to set the
 * status bar color.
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
import com.quarovia.ipsmap.ui.utils.StatusBarUtils;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.ScreenUtils;

import java.util.List;

/**
 * 指南针校准弹窗
 */
public class CompassDialog {
    private Context context;
    private View view;
    private LinearLayout compassContainer;
    private CompassView compassView;
    private PopupWindow popup;
    private Button exitButton;
    private boolean initialized = false;
    /**
     * Last mode given to show. On dismiss, 0 and 1 restore the primary dark status bar color and
     * any other value restores the translucent one.
     */
    private int mode;

    public CompassDialog(Context context) {
        this.context = context;
        view = LayoutInflater.from(context)
                .inflate(R.layout.ipsmap_dialog_vertify_compass, null);
        compassContainer = (LinearLayout) view.findViewById(R.id.ll_verifyCompass);
        compassView = (CompassView) view.findViewById(R.id.compas_view);
        exitButton = (Button) view.findViewById(R.id.bt_exit);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompassDialog.this.dismiss();
            }
        });

        // Focusable popup sized to the whole screen. Touches outside it do not close it.
        popup = new PopupWindow(view, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context), true);
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.IpsmapDialogBottom);
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            if (mode == 0 || mode == 1) {
                StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.ipsmap_colorPrimaryDark));
            } else {
                StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.ipsmap_colorPrimaryTranslucent));
            }
            popup.dismiss();
        }
    }

    public void updateCompass(float degree, float strength, List<Integer> counts) {
        // Readings that arrive while the popup is hidden are dropped and not drawn.
        if (popup == null || !popup.isShowing()) {
            return;
        }
        compassView.update(degree, strength, counts);
        compassView.invalidate();
    }

    public void show(View view, int mode) {
        try {
            // The mode is stored before the checks, so it changes even when the popup is already
            // showing or the view is null.
            this.mode = mode;
            if (popup == null || popup.isShowing()) {
                return;
            }
            if (view == null) {
                return;
            }
            // Without window focus nothing is shown. A BadTokenException from a window that is
            // gone is caught and logged.
            if (((Activity) context).hasWindowFocus()) {
                popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                StatusBarUtils.setStatusBarColor((Activity) context, context.getResources().getColor(R.color.ipsmap_tvBlack2));
            }
        } catch (WindowManager.BadTokenException e) {
            LogUtils.warn(context.getString(R.string.ipsmap_find_error), e.toString());
        }
    }
}
