/*
 * Shows a centred icon stacked above a label and signals its selected state by tinting both with
 * the same colour resource. BottomBar drives it through setSelected.
 */
package com.belvalin.android.healthcity_wonders.ui.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvalin.android.healthcity_wonders.R;

/**
 * One bottom tab: icon over title, tinted with colorPrimary while selected.
 */
public class BottomTab extends LinearLayout {

    private final ImageView icon;
    private final TextView title;

    public BottomTab(Context context, @DrawableRes int iconRes, String titleText) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        icon.setImageResource(iconRes);
        // Converts 24 dp to pixels by the screen density, e.g. 72 px at density 3.0; the cast
        // truncates any fraction.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        addView(icon, new LayoutParams(size, size));
        title = new TextView(context);
        title.setText(titleText);
        // A plain number passed to setTextSize is read as sp.
        title.setTextSize(12);
        title.setGravity(Gravity.CENTER);
        addView(title);
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call keeps the View's own selected state in step with the tint, and the tint
        // is reapplied on every call, not only when the state changes.
        super.setSelected(selected);
        int color = ContextCompat.getColor(getContext(), selected ? R.color.colorPrimary : R.color.tab_unselected);
        icon.setColorFilter(color);
        title.setTextColor(color);
    }
}
