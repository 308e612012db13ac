/*
 * Base for a list-footer factory used with RegionAdapter. Because matches always returns false,
 * the adapter's getItemViewType never picks it for a data item, yet it still receives a type
 * number and an adapter reference when added. setAdapter passes the attachment on to an optional
 * listener. Subclasses supply holders that switch between loading, end and error states.
 */
package com.quarovia.ipsmap.ui.adapter;

import android.content.Context;
import android.view.View;

import com.quarovia.ipsmap.ui.item.AdapterAttachListener;
import com.quarovia.ipsmap.ui.item.ItemFactory;
import com.quarovia.ipsmap.ui.item.ItemViewHolder;

/**
 * Factory of the "load more" row at the end of a list: it matches no data item itself and tells
 * its listener when it is attached to an adapter.
 */
public abstract class BaseItemFactory extends ItemFactory {
    private final AdapterAttachListener adapterAttachListener;

    public BaseItemFactory(AdapterAttachListener adapterAttachListener) {
        this.adapterAttachListener = adapterAttachListener;
    }

    @Override
    public void setAdapter(RegionAdapter adapter) {
        super.setAdapter(adapter);
        // The listener is optional: with null the notice is skipped, but super has already stored
        // the adapter.
        if (adapterAttachListener != null) {
            adapterAttachListener.onAdapterAttached(adapter);
        }
    }

    @Override
    public boolean matches(Object data) {
        return false;
    }

    public abstract static class BaseViewHolder extends ItemViewHolder<Object, BaseItemFactory> {
        protected BaseViewHolder(View itemView, BaseItemFactory itemFactory) {
            super(itemView, itemFactory);
        }

        public abstract View getErrorView();

        public abstract void showLoading();

        public abstract void showEnd();

        @Override
        protected void bind(int pos, Object o) {
        }

        @Override
        protected void initListeners(Context context) {
        }
    }
}
