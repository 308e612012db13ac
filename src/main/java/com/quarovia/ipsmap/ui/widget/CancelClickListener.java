/*
 * Click handler that closes its ShareJoinDialog through dismiss, which also clears the entered pin
 * and hides the keyboard.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    private final ShareJoinDialog owner;

    private CancelClickListener(ShareJoinDialog owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(ShareJoinDialog owner) {
        return new CancelClickListener(owner);
    }


    @Override
    public void onClick(View v) {
        owner.dismiss();
    }
}
