/*
 * Base row holder that binds one BEAN and keeps the factory that built it. The constructor runs
 * initViews, then initListeners, then forwards clicks and long presses only if the factory's
 * listeners are already set; setData stores the bean and calls bind on each reuse.
 */
package com.quarovia.ipsmap.ui.item;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ItemViewHolder<BEAN,ITEM_FACTORY extends ItemFactory> extends RecyclerView.ViewHolder {

    protected BEAN bean;

    protected ITEM_FACTORY factory;

    protected ItemViewHolder(View itemView, ITEM_FACTORY itemFactory) {
        super(itemView);

        if(itemFactory == null) throw new IllegalArgumentException("param itemFactory is null");
        factory = itemFactory;

        // initListeners relies on views found by initViews; both run inside this constructor,
        // before subclass field initializers, so subclass fields they assign must not have
        // initializers.
        initViews(itemView);
        initListeners(itemView.getContext());

        if (itemFactory.clickListener != null) {
            itemView.setOnClickListener(ItemClickListener.create(this, itemFactory));
        }

        if (itemFactory.longClickListener != null) {
            itemView.setOnLongClickListener(ItemLongClickListener.create(this, itemFactory));
        }
    }

    public void setData(int pos, BEAN bean) {
        this.bean = bean;
        bind(pos, bean);
    }

    protected abstract void bind(int pos, BEAN bean);

    protected abstract void initListeners(Context context);

    protected abstract void initViews(View v);

    public ITEM_FACTORY getFactory() {
        return factory;
    }

    public BEAN getData() {
        return bean;
    }
}
