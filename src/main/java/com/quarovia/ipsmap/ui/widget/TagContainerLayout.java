/*
 * Builds a horizontal row of plain TextViews from a list of strings and sends taps to one
 * listener. setTags throws away the previous views on each call. Each tag's click handler keeps
 * that tag's own index, and the listener is looked up only when a tap happens, so it can be set
 * before or after setTags.
 */
package com.quarovia.ipsmap.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of text tags; a tap on a tag reports its position and text.
 */
public class TagContainerLayout extends LinearLayout {
    private TagContainerCallbacks.OnTagClickListener listener;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTagClickListener(TagContainerCallbacks.OnTagClickListener listener) {
        this.listener = listener;
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final int position = i;
            final TextView tag = new TextView(getContext());
            tag.setText(tags.get(i));
            // Padding values are raw pixels, not dp, so tags look smaller on denser screens.
            tag.setPadding(12, 6, 12, 6);
            tag.setOnClickListener(v -> {
                // The text is read back from the view at tap time, which gives the same string
                // setTags stored.
                if (listener != null) listener.onTagClick(position, tag.getText().toString());
            });
            addView(tag);
        }
    }
}
