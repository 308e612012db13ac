/*
 * Click handler that closes its ShareJoinDialog through dismiss. The dialog attaches it to its
 * close icon, and CancelClickListener to the cancel button.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    private final ShareJoinDialog owner;

    private DismissClickListener(ShareJoinDialog owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ShareJoinDialog owner) {
        return new DismissClickListener(owner);
    }


    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
