/*
 * A small red circular TextView laid over the top-end corner of a target view. The constructor
 * moves the target into a BadgeFrame that takes the target's old slot and layout params, unless
 * the target already sits in one, in which case the badge is simply added to it. Several badges on
 * the same target therefore share one frame. The badge starts GONE until show makes it visible.
 * The target must already have a parent and layout params when the badge is built.
 */
package com.belvalin.android.healthcity_wonders.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标: a red dot (or count) over the top right corner of a target view, hidden until show().
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        setBackground(dot);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // Eight density-independent pixels as the minimum size: at density 3 this is 24 px.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        setMinWidth(size);
        setMinHeight(size);
        setVisibility(GONE);
        ViewGroup parent = (ViewGroup) target.getParent();
        // Reusing an existing frame keeps a second badge from wrapping the target a second time.
        if (parent instanceof BadgeFrame) {
            parent.addView(this, badgeParams());
            return;
        }
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        // A view can have only one parent, so the target must leave its parent before it goes into
        // the frame.
        parent.removeView(target);
        FrameLayout frame = new BadgeFrame(context);
        // Only width and height carry over to the target, while margins and other settings stay in
        // targetParams, which passes to the frame.
        frame.addView(target, new FrameLayout.LayoutParams(targetParams.width, targetParams.height));
        frame.addView(this, badgeParams());
        // Same index and the original params, so the frame takes the target's place in the
        // parent's order and layout.
        parent.addView(frame, index, targetParams);
    }

    private static FrameLayout.LayoutParams badgeParams() {
        // Children added later are drawn above earlier ones, so the badge, added after the target,
        // draws over its top-end corner.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /** The frame that holds a target and its badges. */
    private static class BadgeFrame extends FrameLayout {
        BadgeFrame(Context context) {
            super(context);
        }
    }
}
