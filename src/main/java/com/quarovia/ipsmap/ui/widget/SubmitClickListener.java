/*
 * Handles the next button of ShareJoinDialog. It reads the entered pin from the dialog's
 * package-private pinView, passes a valid pin to the PinListener, then closes the dialog.
 */
package com.quarovia.ipsmap.ui.widget;

import android.view.View;

import com.quarovia.ipsmap.R;
import com.quarovia.location.ipsmap.utils.ToastUtils;

final class SubmitClickListener implements View.OnClickListener {
    private final ShareJoinDialog owner;
    private final ShareJoinDialog.PinListener pinListener;

    private SubmitClickListener(ShareJoinDialog owner, ShareJoinDialog.PinListener pinListener) {
        this.owner = owner;
        this.pinListener = pinListener;
    }

    public static View.OnClickListener create(ShareJoinDialog owner, ShareJoinDialog.PinListener pinListener) {
        return new SubmitClickListener(owner, pinListener);
    }

    @Override
    public void onClick(View v) {
        String groupId = owner.pinView.getValue();
        // Only a value of exactly four characters is accepted. For example, "123" or null shows
        // the invalid-group toast and leaves the dialog open.
        if (groupId == null || groupId.length() != 4) {
            ToastUtils.show(R.string.ipsmap_invalid_groupId);
            return;
        }
        pinListener.onSubmit(groupId);
        // Dismiss runs after the callback because it clears the pin.
        owner.dismiss();
    }
}
