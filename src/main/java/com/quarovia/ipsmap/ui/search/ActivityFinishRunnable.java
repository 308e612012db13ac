/*
 * Runnable that SearchHistoryFragment.showRegion posts with a 500 ms delay once a genre search
 * finds regions; running it closes the fragment's activity.
 */
package com.quarovia.ipsmap.ui.search;

final class ActivityFinishRunnable implements Runnable {
    private final SearchHistoryFragment fragment;

    private ActivityFinishRunnable(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(SearchHistoryFragment fragment) {
        return new ActivityFinishRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.finishAfterGenreResult();
    }
}
