/*
 * Adapts the item position callback to the activity: create() captures the owner, and each clicked
 * item position is handed to IpsMapActivity.showChosenResult.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.item.ItemPositionListener;

final class ResultClickListener implements ItemPositionListener {

    private final IpsMapActivity owner;

    private ResultClickListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    /**
     * Each call builds a new listener tied to the given owner.
     */
    public static ItemPositionListener create(IpsMapActivity owner) {
        return new ResultClickListener(owner);
    }

    /**
     * Each position change is passed unchanged to showChosenResult; no range check on position happens
     * in this class.
     */
    @Override
    public void onItemClick(int position) {
        IpsMapActivity.showChosenResult(owner, position);
    }
}
