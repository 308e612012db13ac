/*
 * Builds a centered, dimmed confirmation dialog showing a start region, a target region and a
 * content message, which its close icon or an outside touch can close. Callers attach click
 * handlers to the two region labels through the setters and open the dialog with show. The dialog
 * and its views are created once in the constructor and reused for every show.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarovia.ipsmap.R;

/**
 * 居中确认弹窗
 */
public class ConfirmCenterDialog {
    private Context context;
    private Dialog dialog;
    private View view;
    private TextView startRegionText;
    private TextView targetRegionText;
    private TextView contentText;
    private ImageView closeButton;
    /**
     * Kept so that show can write the message again before each display.
     */
    private final String content;

    public ConfirmCenterDialog(Context context, String startRegion, String targetRegion, String content) {
        this.context = context;
        this.content = content;
        view = LayoutInflater.from(context).inflate(R.layout.ipsmap_confirm_center, null);
        startRegionText = (TextView) view.findViewById(R.id.tv_start_region);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        targetRegionText = (TextView) view.findViewById(R.id.tv_target_region);
        // An empty or null text leaves the label with whatever the layout defines.
        if (!TextUtils.isEmpty(startRegion)) {
            startRegionText.setText(startRegion);
        }
        if (!TextUtils.isEmpty(targetRegion)) {
            targetRegionText.setText(targetRegion);
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }

        closeButton = (ImageView) view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmCenterDialog.this.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.IpsmapDialogDimEnabled);
        dialog.setContentView(view, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        // Outside touches, and with setCancelable below also the back key, close the dialog.
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        // Padding of 20 pixels on every side keeps the full-width card off the screen edges.
        win.getDecorView().setPadding(20, 20, 20, 20);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
    }

    public void show() {
        // Showing a dialog that is already visible does nothing.
        if (dialog.isShowing()) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
        dialog.show();
    }

    public void setStartRegionClickListener(View.OnClickListener listener) {
        startRegionText.setOnClickListener(listener);
        // Besides attaching the listener, the setter closes the dialog if it is open.
        dismiss();
    }

    public void dismiss() {
        // Calling this on a hidden dialog does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setTargetRegionClickListener(View.OnClickListener listener) {
        targetRegionText.setOnClickListener(listener);
        dismiss();
    }
}
