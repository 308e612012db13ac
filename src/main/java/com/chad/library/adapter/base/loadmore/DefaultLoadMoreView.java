package com.chad.library.adapter.base.loadmore;

import com.chad.library.R;

/**
 * Uses the library's built-in load more layout. Generated resource ids are never 0, so
 * isLoadEndMoreGone follows the flag here.
 */
public final class DefaultLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.brvah_quick_view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
