/*
 * Passes each check change of the volume box to an OnVolumeChangeListener as one boolean, so it
 * also fires when code calls setChecked, as NavBottomPopup.hide does.
 */
package com.quarovia.ipsmap.ui.widget;

import android.widget.CompoundButton;

// Forwards check changes of the volume box to the listener
final class VolumeCheckedForwarder implements CompoundButton.OnCheckedChangeListener {

    private final NavBottomPopup.OnVolumeChangeListener listener;

    private VolumeCheckedForwarder(NavBottomPopup.OnVolumeChangeListener listener) {
        this.listener = listener;
    }

    public static CompoundButton.OnCheckedChangeListener create(NavBottomPopup.OnVolumeChangeListener listener) {
        return new VolumeCheckedForwarder(listener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The listener is called without a null check, so NavBottomPopup must be given a non-null
        // one.
        listener.onVolumeChanged(isChecked);
    }
}
