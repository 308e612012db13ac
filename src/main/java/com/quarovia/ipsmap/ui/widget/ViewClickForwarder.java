package com.quarovia.ipsmap.ui.widget;

import android.view.View;

// Forwards clicks to the ShareNameDialog together with its listener
final class ViewClickForwarder implements View.OnClickListener {

    private final ShareNameDialog dialog;
    private final ShareNameDialog.ShareNameListener listener;

    private ViewClickForwarder(ShareNameDialog dialog, ShareNameDialog.ShareNameListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    public static View.OnClickListener create(ShareNameDialog dialog, ShareNameDialog.ShareNameListener listener) {
        return new ViewClickForwarder(dialog, listener);
    }

    @Override
    public void onClick(View v) {
        // Passes the captured dialog and listener, plus the clicked view, to the static
        // ShareNameDialog.handleCancel. This forwarder keeps no other state.
        ShareNameDialog.handleCancel(dialog, listener, v);
    }
}
