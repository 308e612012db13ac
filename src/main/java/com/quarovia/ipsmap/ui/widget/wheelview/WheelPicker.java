/*
 * Shows the items of a list as a vertical stack of TextViews, one per item, and keeps one position
 * highlighted. setData rebuilds the views and carries the old selection over as far as the new
 * list allows. A tap first moves the highlight and then calls the listener, so
 * getCurrentItemPosition already matches what the listener receives.
 */
package com.quarovia.ipsmap.ui.widget.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of one item out of a short list (the floors): the items stand one under another, the
 * selected one is highlighted, and a tap selects an item and tells the listener.
 */
public class WheelPicker extends LinearLayout {
    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    /**
     * Raw List; items are shown with String.valueOf, so any object type works and a null item
     * shows as "null".
     */
    private List data = new ArrayList();
    private int selectedItemPosition;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setData(List data) {
        this.data = data;
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(String.valueOf(data.get(i)));
            item.setGravity(Gravity.CENTER);
            item.setPadding(16, 12, 16, 12);
            item.setOnClickListener(v -> {
                setSelectedItemPosition(position);
                // Reads the data field when the tap happens; setData always rebuilds the views, so
                // the position stays in range for the list it came from.
                if (listener != null) listener.onItemSelected(this, this.data.get(position), position);
            });
            addView(item);
        }
        // Clamps the old selection to the new list, e.g. a selection of 5 with 3 items becomes 2.
        // With an empty list the call finds no children and returns, so the old position is kept.
        setSelectedItemPosition(Math.min(selectedItemPosition, Math.max(0, data.size() - 1)));
    }

    public List getData() {
        return data;
    }

    public int getCurrentItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int position) {
        // Positions outside the current children are ignored, and this path never calls the
        // listener.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        selectedItemPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast works only because setData creates every child as a TextView.
            TextView item = (TextView) getChildAt(i);
            item.setBackgroundColor(i == position ? 0xFF4990E2 : Color.WHITE);
            item.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
        }
    }
}
