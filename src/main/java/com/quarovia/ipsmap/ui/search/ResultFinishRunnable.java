/*
 * Runnable that SearchHistoryFragment.showRegionDetail posts with a 500 ms delay once regions were
 * found; running it closes the fragment's activity.
 */
package com.quarovia.ipsmap.ui.search;

final class ResultFinishRunnable implements Runnable {
    private final SearchHistoryFragment fragment;

    private ResultFinishRunnable(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SearchHistoryFragment fragment) {
        return new ResultFinishRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.finishAfterSearchResult();
    }
}
