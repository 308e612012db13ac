package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;

final class WheelSelectListener implements WheelPicker.OnItemSelectedListener {

    private final IpsMapActivity owner;

    private WheelSelectListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static WheelPicker.OnItemSelectedListener create(IpsMapActivity owner) {
        return new WheelSelectListener(owner);
    }

    /**
     * Passes the picker, selected data and position to floorPicked in that order; the data object
     * is not cast or checked here.
     */
    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        IpsMapActivity.floorPicked(owner, picker, data, position);
    }
}
