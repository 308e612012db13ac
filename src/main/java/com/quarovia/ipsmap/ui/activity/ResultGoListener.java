/*
 * Routes item position callbacks to IpsMapActivity.goToResult for a fixed owner; it has the same
 * shape as the show listener but leads to a different activity action for the same position.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.item.ItemPositionListener;

final class ResultGoListener implements ItemPositionListener {

    private final IpsMapActivity owner;

    private ResultGoListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static ItemPositionListener create(IpsMapActivity owner) {
        return new ResultGoListener(owner);
    }

    /**
     * Relays each position to goToResult unchanged; no range check happens here, so negative
     * values pass through.
     */
    @Override
    public void onItemClick(int position) {
        IpsMapActivity.goToResult(owner, position);
    }
}
