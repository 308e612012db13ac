/*
 * Connects the code submitted in the join dialog to findGroup, which searches this map's rows that
 * have not quit for that group id; the answer comes back keyed by the code.
 */
package com.quarovia.ipsmap.ui.activity;

final class GroupCodeListener implements com.quarovia.ipsmap.ui.widget.ShareJoinDialog.PinListener {

    private final IpsMapActivity owner;

    private GroupCodeListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static com.quarovia.ipsmap.ui.widget.ShareJoinDialog.PinListener create(IpsMapActivity owner) {
        return new GroupCodeListener(owner);
    }

    /**
     * Submits the entered text unchanged to findGroup; empty or partial input is not rejected
     * in this class.
     */
    @Override
    public void onSubmit(String text) {
        IpsMapActivity.findGroup(owner, text);
    }
}
