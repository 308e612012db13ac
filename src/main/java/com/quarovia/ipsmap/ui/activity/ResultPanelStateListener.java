/*
 * Connects the search result panel's state change callback to the activity: create() fixes the
 * owner, and each reported state int goes to IpsMapActivity.resultPanelStateChanged. This class
 * gives the values no meaning of its own.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.SearchResultPanel;

final class ResultPanelStateListener implements SearchResultPanel.StateChangeListener {

    private final IpsMapActivity owner;

    private ResultPanelStateListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static SearchResultPanel.StateChangeListener create(IpsMapActivity owner) {
        return new ResultPanelStateListener(owner);
    }

    /**
     * Each state change int goes straight to resultPanelStateChanged; unknown state values are not filtered in
     * this class.
     */
    @Override
    public void onStateChange(int state) {
        IpsMapActivity.resultPanelStateChanged(owner, state);
    }
}
