/*
 * Builds its five star TextViews in the constructor and shows them as text characters. The stars
 * shown and the score reported are kept apart: a tap only notifies the listener. setCountSelected
 * must be called to change the stars.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five stars; tapping the n-th star reports a score of n.
 */
public class IpsmapRatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(int score);
    }

    private OnRatingChangeListener listener;

    public IpsmapRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 1; i <= 5; i++) {
            final int score = i;
            TextView star = new TextView(context);
            star.setPadding(8, 4, 8, 4);
            star.setOnClickListener(v -> {
                if (listener != null) listener.onRatingChange(score);
            });
            addView(star);
        }
        // Starts with all five stars empty.
        setCountSelected(0);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setCountSelected(int count) {
        // A count of 3 fills the first three stars. 0 or less empties them all, and 5 or more
        // fills them all.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(i < count ? "★" : "☆");
        }
    }
}
