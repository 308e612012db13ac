package com.quarovia.ipsmap.ui.widget;

import com.quarovia.location.ipsmap.utils.LogUtils;

// Stores a changed rating as the dialog's score and shows it on the rating bar
final class RatingChangeForwarder implements IpsmapRatingBar.OnRatingChangeListener {

    private final NavFinishBottomDialog dialog;

    private RatingChangeForwarder(NavFinishBottomDialog dialog) {
        this.dialog = dialog;
    }

    public static IpsmapRatingBar.OnRatingChangeListener create(NavFinishBottomDialog dialog) {
        return new RatingChangeForwarder(dialog);
    }

    @Override
    public void onRatingChange(int score) {
        dialog.score = score;
        LogUtils.warn("ddd", "score+" + dialog.score);
        // The stored score is pushed back so the stars shown match dialog.score.
        dialog.ratingBar.setCountSelected(dialog.score);
    }
}
