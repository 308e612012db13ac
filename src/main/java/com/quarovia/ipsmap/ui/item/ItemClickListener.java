/*
 * Turns a row click into a position callback: the holder's position is read at the moment of the
 * tap and passed to the factory's clickListener, so a recycled row reports its current slot.
 */
package com.quarovia.ipsmap.ui.item;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private final ItemViewHolder holder;
    private final ItemFactory factory;

    private ItemClickListener(ItemViewHolder holder, ItemFactory factory) {
        this.holder = holder;
        this.factory = factory;
    }

    public static View.OnClickListener create(ItemViewHolder holder, ItemFactory factory) {
        return new ItemClickListener(holder, factory);
    }

    @Override public void onClick(View view) {
        factory.clickListener.onItemClick(holder.getPosition());
    }
}
