/*
 * Sends a tap on a search-history row to SearchHistoryFragment.searchHistory with the row's
 * position, which reruns that stored term when the history is not empty.
 */
package com.quarovia.ipsmap.ui.search;

import com.quarovia.ipsmap.ui.item.ItemPositionListener;

final class HistoryItemClickListener implements ItemPositionListener {
    private final SearchHistoryFragment fragment;

    private HistoryItemClickListener(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public static ItemPositionListener create (SearchHistoryFragment fragment){
        return new HistoryItemClickListener(fragment);
    }

    @Override
    public void onItemClick(int pos) {
        fragment.searchHistory(pos);
    }
}
