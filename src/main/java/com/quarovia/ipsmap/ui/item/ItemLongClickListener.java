/*
 * Turns a row's long press into a position callback on the factory's longClickListener, reading
 * the holder's position at the moment of the press.
 */
package com.quarovia.ipsmap.ui.item;

import android.view.View;

final class ItemLongClickListener implements View.OnLongClickListener {
    private final ItemViewHolder holder;
    private final ItemFactory factory;

    private ItemLongClickListener(ItemViewHolder holder, ItemFactory factory) {
        this.holder = holder;
        this.factory = factory;
    }

    public static View.OnLongClickListener create(ItemViewHolder holder, ItemFactory factory) {
        return new ItemLongClickListener(holder, factory);
    }

    @Override public boolean onLongClick(View view) {
        factory.longClickListener.onItemLongClick(holder.getPosition());
        // Returning false leaves the long press unconsumed by this handler.
        return false;
    }
}
