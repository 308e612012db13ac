package com.quarovia.ipsmap.ui.activity;

final class MapToggleListener implements com.quarovia.ipsmap.ui.widget.NavBottomPopup.OnVolumeChangeListener {

    private final IpsMapActivity owner;

    private MapToggleListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static com.quarovia.ipsmap.ui.widget.NavBottomPopup.OnVolumeChangeListener create(IpsMapActivity owner) {
        return new MapToggleListener(owner);
    }

    /**
     * Relays each volume change flag to access$11400 unchanged; repeated identical values are not
     * filtered out here.
     */
    @Override
    public void onVolumeChanged(boolean flag) {
        IpsMapActivity.access$11400(owner, flag);
    }
}
