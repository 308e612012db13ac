/*
 * Builds the footer row that shows one of three states: loading, error or end of list. The holder
 * finds the three views once in initViews, showLoading and showEnd each make exactly one of them
 * visible, and getErrorView exposes the error view through the base holder's accessor.
 */
package com.quarovia.ipsmap.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.adapter.BaseItemFactory;

public class LoadMoreItemFactory extends BaseItemFactory{

    public LoadMoreItemFactory(AdapterAttachListener adapterAttachListener) {
        super(adapterAttachListener);
    }

    public BaseItemFactory.BaseViewHolder newViewHolder(ViewGroup parent){
        return new LoadMoreViewHolder(parent, this);
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent) {
        return newViewHolder(parent);
    }

    /**
     * Static nested, so it holds no reference to a factory instance beyond the one passed to its
     * constructor.
     */
    public static class LoadMoreViewHolder extends BaseItemFactory.BaseViewHolder {

        private View loadingView;
        private View errorView;
        private View endView;

        protected LoadMoreViewHolder(ViewGroup container, BaseItemFactory itemFactory) {
            super(LayoutInflater.from(container.getContext()).inflate(R.layout.ipsmap_item_load_more, container, false), itemFactory);
        }

        @Override
        public View getErrorView() {
            return errorView;
        }

        @Override
        protected void initViews(View v) {
            loadingView = v.findViewById(R.id.text_loadMoreListItem_loading);
            errorView = v.findViewById(R.id.text_loadMoreListItem_error);
            endView = v.findViewById(R.id.text_loadMoreListItem_end);
        }

        @Override
        public void showLoading() {
            loadingView.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden views' space, so the row height does not
            // change between states.
            errorView.setVisibility(View.INVISIBLE);
            endView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void showEnd() {
            loadingView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.INVISIBLE);
            endView.setVisibility(View.VISIBLE);
        }
    }
}
