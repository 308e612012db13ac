/*
 * Shows a bottom sheet where the user types a share code into a Pinview, with close, cancel and
 * next buttons. Close and cancel call dismiss. Next checks the code, passes it to the PinListener
 * and then dismisses. Every close goes through dismiss, which clears the entered pin and hides the
 * keyboard before closing, and the caller's dismiss listener fires afterwards.
 */
package com.quarovia.ipsmap.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.InputMethodUtils;
import com.quarovia.location.ipsmap.utils.ScreenUtils;

/**
 * 输入分享码
 */

public class ShareJoinDialog {
    private Context context;
    private Dialog dialog;
    private ImageView closeButton;
    /**
     * Package-private so that SubmitClickListener can read the entered value.
     */
    Pinview pinView;
    private Button cancelButton;
    private Button nextButton;
    private View view;


    public ShareJoinDialog(Context context, PinListener pinListener, DialogInterface.OnDismissListener dismissListener
    ) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_loc_share_join, null);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        pinView = (Pinview) view.findViewById(R.id.pinview);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        nextButton = (Button) view.findViewById(R.id.btn_next);

        closeButton.setOnClickListener(DismissClickListener.create(this));
        cancelButton.setOnClickListener(CancelClickListener.create(this));
        nextButton.setOnClickListener(SubmitClickListener.create(this, pinListener));

        dialog = new Dialog(context, R.style.IpsmapDialogCommon);
        dialog.setContentView(view, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        // Neither outside touches nor, with setCancelable false below, the back key close the
        // sheet, so its buttons are the way out.
        dialog.setCanceledOnTouchOutside(false);
        Window win = dialog.getWindow();
        int padding = ScreenUtils.dpToPx(context, 16.0F);
        // 16 dp of padding on the sides and bottom, and none on top, keeps the sheet anchored at
        // the bottom off the screen edges.
        win.getDecorView().setPadding(padding, 0, padding, padding);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(dismissListener);
    }


    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        // The keyboard is requested for the pin view before the dialog appears.
        InputMethodUtils.showKeyboard(context, pinView);
        dialog.show();
    }


    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            pinView.clearValue();
            InputMethodUtils.hideKeyboard(context, pinView);
            dialog.dismiss();
        }
    }

    public interface PinListener {
        void onSubmit(String value);
    }
}
