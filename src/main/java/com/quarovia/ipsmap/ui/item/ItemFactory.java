/*
 * Base for per-type row builders: matches decides whether a data object belongs to this factory,
 * and createViewHolder inflates a holder for it. The listener fields are read by the
 * ItemViewHolder constructor, so they must be set before holders are created.
 */
package com.quarovia.ipsmap.ui.item;

import android.view.ViewGroup;

import com.quarovia.ipsmap.ui.adapter.RegionAdapter;

public abstract class ItemFactory<ITEM extends ItemViewHolder> {
    protected int type;
    protected RegionAdapter adapter;
    protected ItemPositionListener clickListener;
    protected ItemLongPositionListener longClickListener;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAdapter(RegionAdapter adapter) {
        this.adapter = adapter;
    }

    public void setClickListener(ItemPositionListener clickListener) {
        this.clickListener = clickListener;
    }

    public abstract boolean matches(Object data);
    public abstract ITEM createViewHolder(ViewGroup parent);
}
