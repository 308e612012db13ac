package com.quarovia.ipsmap.ui.activity;

final class MapStringListenerE implements com.quarovia.ipsmap.ui.widget.ShareJoinDialog.PinListener {

    private final IpsMapActivity owner;

    private MapStringListenerE(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static com.quarovia.ipsmap.ui.widget.ShareJoinDialog.PinListener create(IpsMapActivity owner) {
        return new MapStringListenerE(owner);
    }

    /**
     * Submits the entered text unchanged to access$17800; empty or partial input is not rejected
     * in this class.
     */
    @Override
    public void onSubmit(String text) {
        IpsMapActivity.access$17800(owner, text);
    }
}
