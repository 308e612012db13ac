/*
 * Lays out tabs in an equal-width horizontal row and tracks which one is selected. Each tab added
 * through addTab gets a click handler that captures its index. On a click the handler compares
 * that index with currentPosition, moves the highlight from the old tab to the new one and reports
 * the change to the single TabSelectedListener. Until a listener is set, clicks change nothing,
 * not even the highlight.
 */
package com.belvalin.android.healthcity_wonders.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏: a row of BottomTabs; the first one starts selected.
 */
public class BottomBar extends LinearLayout {

    /**
     * Tabs in the order they were added; a tab's index here equals the position its click handler
     * captured.
     */
    private final List<BottomTab> tabs = new ArrayList<>();
    private TabSelectedListener listener;
    private int currentPosition = 0;

    public interface TabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(final BottomTab tab) {
        final int position = tabs.size();
        // Only the tab added while tabs.size() equals currentPosition starts selected, which is
        // the first one because currentPosition starts at 0.
        tab.setSelected(position == currentPosition);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (position == currentPosition) {
                    listener.onTabReselected(position);
                    return;
                }
                // Example: currentPosition is 0 and tab 2 is tapped, so prePosition is 0, tab 0 is
                // deselected and tab 2 selected, then onTabSelected(2, 0) runs before
                // onTabUnselected(0).
                int prePosition = currentPosition;
                currentPosition = position;
                tabs.get(prePosition).setSelected(false);
                tab.setSelected(true);
                listener.onTabSelected(position, prePosition);
                listener.onTabUnselected(prePosition);
            }
        });
        tabs.add(tab);
        // Width 0 with weight 1 splits the bar's width evenly among all tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnTabSelectedListener(TabSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }
}
