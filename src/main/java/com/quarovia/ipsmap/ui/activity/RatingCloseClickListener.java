/*
 * Turns clicks into calls on IpsMapActivity.closeRating for the activity given to create(); the
 * constructor is private, so create() is the only way to obtain one.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

final class RatingCloseClickListener implements View.OnClickListener {

    private final IpsMapActivity owner;

    private RatingCloseClickListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(IpsMapActivity owner) {
        return new RatingCloseClickListener(owner);
    }

    /**
     * Sends each click and its view to closeRating; keeps no state beyond the owning activity.
     */
    @Override
    public void onClick(View view) {
        IpsMapActivity.closeRating(owner, view);
    }
}
