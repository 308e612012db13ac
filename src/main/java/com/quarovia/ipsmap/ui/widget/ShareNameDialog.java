/*
 * Shows a bottom sheet for editing the share name, prefilled with the given name. The finish
 * button runs handleConfirm, which rejects blank input with a toast, and otherwise reports the
 * name and closes the sheet. handleCancel closes the sheet first and then reports the cancel.
 * dismiss empties the field and hides the keyboard, so a later show starts with an empty field.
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
import android.widget.EditText;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.InputMethodUtils;
import com.quarovia.location.ipsmap.utils.ScreenUtils;
import com.quarovia.location.ipsmap.utils.ToastUtils;

/**
 * 分享姓名
 */

public class ShareNameDialog {
    private Context context;
    /**
     * Package-private so that the static handlers can read the typed text.
     */
    EditText nameEditText;
    private Dialog dialog;
    private View view;

    public interface ShareNameListener {
        void onCancel();

        void onConfirm(String name);
    }

    public ShareNameDialog(Context context, String name, ShareNameListener listener) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.ipsmap_dialog_loc_share_name, null);
        nameEditText = (EditText) view.findViewById(R.id.et_name);
        nameEditText.setText(name);
        // Puts the cursor after the prefilled text. A null name skips this step.
        if (name != null) {
            nameEditText.setSelection(name.length());
        }
        view.findViewById(R.id.iv_close).setOnClickListener(ViewClickForwarder.create(this, listener));
        view.findViewById(R.id.tv_finish).setOnClickListener(v -> handleConfirm(this, listener, v));
        dialog = new Dialog(context, R.style.IpsmapDialogBottom);
        dialog.setContentView(view, new ViewGroup.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        // Outside touches, and with setCancelable below also the back key, do not close the sheet.
        dialog.setCanceledOnTouchOutside(false);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = win.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(layoutParams);
        int padding = ScreenUtils.dpToPx(context, 16.0F);
        win.getDecorView().setPadding(padding, 0, padding, padding);
        win.setGravity(Gravity.BOTTOM);
        dialog.setCancelable(false);
    }

    // 校验输入的姓名，不为空时回调并关闭
    static void handleConfirm(ShareNameDialog dialog, ShareNameListener listener, View view) {
        String name = dialog.nameEditText.getText().toString();
        // Whitespace-only input counts as empty, but the untrimmed text is passed on, so " a "
        // reaches onConfirm with its spaces.
        if (TextUtils.isEmpty(name.trim())) {
            ToastUtils.show(R.string.ipsmap_empty_content);
            return;
        }
        // The callback runs before dismiss, which clears the field.
        listener.onConfirm(name);
        dialog.dismiss();
    }

    // 关闭弹窗并回调取消
    static void handleCancel(ShareNameDialog dialog, ShareNameListener listener, View view) {
        // Dismissing first clears the field before onCancel runs.
        dialog.dismiss();
        listener.onCancel();
    }


    public void show() {
        if (dialog.isShowing()) {
            return;
        }
        InputMethodUtils.showKeyboard(context, nameEditText);
        dialog.show();
    }


    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            nameEditText.setText("");
            InputMethodUtils.hideKeyboard(context, nameEditText);
            dialog.dismiss();
        }
    }
}
