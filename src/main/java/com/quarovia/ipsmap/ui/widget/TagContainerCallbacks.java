/*
 * Holds the listener interface through which a tag row reports clicks and long clicks by position,
 * and clicks and cross clicks by position and text.
 */
package com.quarovia.ipsmap.ui.widget;

/**
 * Callbacks of TagContainerLayout.
 */
public class TagContainerCallbacks {
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position);

        void onTagCrossClick(int position, String text);
    }
}
