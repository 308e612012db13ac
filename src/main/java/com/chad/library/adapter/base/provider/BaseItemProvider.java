package com.chad.library.adapter.base.provider;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Provides the layout and binding for one item view type of a multi type adapter.
 */
public abstract class BaseItemProvider<T, V extends BaseViewHolder> {

    /**
     * bind data & view
     *
     * @param helper helper
     * @param item data
     * @param position The position of the item within the adapter's data set.
     */
    public abstract void convert(V helper, T item, int position);

    /**
     * override this method to handle a click on the item; does nothing by default.
     *
     * @param helper helper
     * @param data data
     * @param position position
     */
    public void onClick(final V helper, final T data, final int position) {
    }


    /**
     * override this method to handle a long click on the item; returns false by default.
     *
     * @param helper helper
     * @param data data
     * @param position position
     */
    public boolean onLongClick(final V helper, final T data, final int position) {
        // Returning false means the long click is not consumed.
        return false;
    }

    /**
     * @return this provider item view type.
     */
    public abstract int getItemViewType();

    /**
     * @return layout id for the item view type {@link #getItemViewType()}
     */
    public abstract
    int getItemViewLayoutId();


    /**
     * These fields are public and are not set by this class. Whoever registers the provider has to
     * fill them before they are read.
     */
    public Context context;
    public List<T> data;

}
