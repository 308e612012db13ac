/*
 * List item click adapter for one map activity. It reports each clicked position to the static
 * IpsMapActivity.showMember and keeps no state beyond the activity.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.item.ItemPositionListener;

final class MemberClickListener implements ItemPositionListener {

    private final IpsMapActivity owner;

    private MemberClickListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static ItemPositionListener create(IpsMapActivity owner) {
        return new MemberClickListener(owner);
    }

    /**
     * Passes each changed position unchanged to showMember; this class keeps no previous
     * position to compare against.
     */
    @Override
    public void onItemClick(int position) {
        IpsMapActivity.showMember(owner, position);
    }
}
