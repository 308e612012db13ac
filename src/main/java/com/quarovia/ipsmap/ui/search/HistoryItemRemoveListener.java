/*
 * Sends a row's remove action to SearchHistoryFragment.removeHistory, which deletes the term at
 * that position, updates the list and saves the shortened history.
 */
package com.quarovia.ipsmap.ui.search;

import com.quarovia.ipsmap.ui.item.HistoryItemFactory;

final class HistoryItemRemoveListener implements HistoryItemFactory.OnItemRemoveListener {
    private final SearchHistoryFragment fragment;

    private HistoryItemRemoveListener(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public static HistoryItemFactory.OnItemRemoveListener create(SearchHistoryFragment fragment) {
        return new HistoryItemRemoveListener(fragment);
    }

    @Override
    public void onItemRemove(int position) {
        fragment.removeHistory(position);
    }
}
