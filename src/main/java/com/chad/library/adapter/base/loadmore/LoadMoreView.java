package com.chad.library.adapter.base.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Footer shown while loading more items. Subclasses supply the layout and the view ids, and
 * convert() updates those views from the status set through setLoadMoreStatus (one of the four
 * constants 1 to 4).
 */
public abstract class LoadMoreView {

    /**
     * load more status of complete
     */
    public static final int LOADING_COMPLETE = 1;

    /**
     * load more status of loading
     */
    public static final int LOADING = 2;

    /**
     * load more status of fail
     */
    public static final int LOADING_FAILED = 3;

    /**
     * load more status of end
     */
    public static final int LOADING_END = 4;

    /**
     * true if the footer view will be hided when load end.
     */
    private boolean loadMoreEndGone = false;

    /**
     * current load more status
     */
    private int loadMoreStatus = LOADING_COMPLETE;

    /**
     * @return The resource id of loading layout
     */
    @LayoutRes
    public abstract int getLayoutId();

    /**
     * @return The resource id of loading view
     */
    @IdRes
    protected abstract int getLoadingViewId();

    /**
     * @return The resource id of loading failed view
     */
    @IdRes
    protected abstract int getLoadFailViewId();

    /*
    * @return The resource id of loading end view
    */
    @IdRes
    protected abstract int getLoadEndViewId();

    private void setLoadingVisible(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadingViewId(), visible);
    }

    private void setLoadFailVisible(BaseViewHolder holder, boolean visible) {
        holder.setGone(getLoadFailViewId(), visible);
    }

    /**
     * An end view id of 0 means the layout has no end view, so it is skipped. The loading and fail
     * ids get no such check and must exist in the layout.
     */
    private void setLoadEndVisible(BaseViewHolder holder, boolean visible) {
        final int loadEndViewId = getLoadEndViewId();
        if (loadEndViewId != 0) {
            holder.setGone(loadEndViewId, visible);
        }
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    /**
     * @param holder BaseViewHolder , the item root layout
     */
    public void convert(BaseViewHolder holder) {
        // Each known status switches on at most one of the three views and switches the others
        // off. An unknown status leaves the views as they were.
        switch (loadMoreStatus) {
            case LOADING:
                setLoadingVisible(holder, true);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, false);
                break;
            case LOADING_FAILED:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, true);
                setLoadEndVisible(holder, false);
                break;
            case LOADING_END:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, true);
                break;
            case LOADING_COMPLETE:
                setLoadingVisible(holder, false);
                setLoadFailVisible(holder, false);
                setLoadEndVisible(holder, false);
                break;
            default:
                break;
        }

    }

    /**
     * sets the flag read by {@link #isLoadEndMoreGone()}.
     *
     * @param gone default is false
     */
    public final void setLoadMoreEndGone(boolean gone) {
        loadMoreEndGone = gone;
    }

    /**
     * true if the loadEndView will be hided when load end, always true when there is no end view.
     */
    public final boolean isLoadEndMoreGone() {
        // With no end view nothing can show the end state, so this reports gone whatever the flag
        // says.
        if (getLoadEndViewId() == 0) {
            return true;
        } else {
            return loadMoreEndGone;
        }
    }

    /**
     * Returns the flag exactly as set, even when there is no end view.
     */
    @Deprecated
    public boolean isLoadEndGone() {
        return loadMoreEndGone;
    }
}
