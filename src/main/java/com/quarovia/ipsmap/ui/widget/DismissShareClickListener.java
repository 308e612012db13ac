/*
 * Click listener that calls SharePopup.dismiss, which also notifies that popup's cancel listener
 * if it is showing. Instances come only from create.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

final class DismissShareClickListener implements View.OnClickListener {
    private final SharePopup owner;

    private DismissShareClickListener(SharePopup owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(SharePopup owner) {
        return new DismissShareClickListener(owner);
    }

    @Override
    public void onClick(View v) {
        this.owner.dismiss();
    }
}
