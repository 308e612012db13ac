/*
 * Connects the navigation bottom popup's volume callback to IpsMapActivity. create binds one
 * activity, and each change becomes a static volumeChanged call that carries the boolean.
 */
package com.quarovia.ipsmap.ui.activity;

final class VolumeToggleListener implements com.quarovia.ipsmap.ui.widget.NavBottomPopup.OnVolumeChangeListener {

    private final IpsMapActivity owner;

    private VolumeToggleListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static com.quarovia.ipsmap.ui.widget.NavBottomPopup.OnVolumeChangeListener create(IpsMapActivity owner) {
        return new VolumeToggleListener(owner);
    }

    /**
     * Relays each volume change flag to volumeChanged unchanged; repeated identical values are not
     * filtered out here.
     */
    @Override
    public void onVolumeChanged(boolean flag) {
        IpsMapActivity.volumeChanged(owner, flag);
    }
}
