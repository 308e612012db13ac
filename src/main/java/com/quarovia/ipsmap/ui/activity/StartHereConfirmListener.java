/*
 * Handles the confirm button of the start-point dialog, working through the activity it reaches
 * via parent.activity. It first drops the loading dialog, then makes the user's location the route
 * start and resets the route. After that it relabels the route options panel, and it closes its
 * own dialog last.
 */
package com.quarovia.ipsmap.ui.activity;

import android.view.View;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.ui.widget.ConfirmCenterDialog;
import com.quarovia.location.ipsmap.utils.DistanceUtils;

/**
 * Confirm action of the start-point dialog raised in the location callback. It resets the route so
 * the current location becomes the start, and fills the panel before closing the dialog.
 */
class StartHereConfirmListener implements View.OnClickListener {
    final LocationUpdateListener parent;
    final ConfirmCenterDialog dialog;

    StartHereConfirmListener(LocationUpdateListener parent, ConfirmCenterDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        parent.activity.loadingDialog.dismiss();
        // The route type is set before resetRoute is called, so the reset runs with the new type
        // already in place.
        parent.activity.setRouteType(com.fenrovia.engine.RoutingManager.ROUTE_FROM_MY_LOCATION);
        parent.activity.resetRoute();
        parent.activity.routeOptionsPanel.setSelectable(true);
        parent.activity.routeOptionsPanel.setTitle(parent.activity.getString(R.string.ipsmap_my_location));
        // The subtitle names the spot on the floor the engine reports right now.
        parent.activity.routeOptionsPanel.setSubtitle(DistanceUtils.getLocationName(parent.activity.sailsEngine,
                parent.activity.sailsEngine.getCurrentFloorId()));
        // startRegion is read after resetRoute, so the start name shows the activity's value as it
        // stands after the reset.
        parent.activity.routeOptionsPanel.setStartName(parent.activity.getRegionName(parent.activity.startRegion));
        dialog.dismiss();
    }
}
