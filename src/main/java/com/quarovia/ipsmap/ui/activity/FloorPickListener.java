/*
 * Routes a wheel-picker selection to floorPicked, which shows floorNames at that position only
 * when it is in range, so the picker labels must keep the order of floorNames.
 */
package com.quarovia.ipsmap.ui.activity;

import com.quarovia.ipsmap.ui.widget.wheelview.WheelPicker;

final class FloorPickListener implements WheelPicker.OnItemSelectedListener {

    private final IpsMapActivity owner;

    private FloorPickListener(IpsMapActivity owner) {
        this.owner = owner;
    }

    public static WheelPicker.OnItemSelectedListener create(IpsMapActivity owner) {
        return new FloorPickListener(owner);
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
