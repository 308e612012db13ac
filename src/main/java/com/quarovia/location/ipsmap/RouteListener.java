/*
 * Reacts to routing events from the map engine by updating the owning MapController's
 * package-private fields routeActive, remainingDistance, navigationBuilder and state. Route start
 * frames the route on screen after a short delay and rebuilds the prompt points. Leaving the route
 * triggers a reroute unless the controller is idle.
 */
package com.quarovia.location.ipsmap;

import android.os.Handler;

import com.quarovia.location.R;
import com.quarovia.location.ipsmap.navigation.NavigationBuilder;
import com.quarovia.location.ipsmap.utils.DistanceUtils;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.ScreenUtils;
import com.quarovia.location.ipsmap.utils.ToastUtils;
import com.fenrovia.engine.SAILSMapView;

import java.util.List;

class RouteListener implements com.fenrovia.engine.RoutingManager.RoutingEventListener {

    /**
     * The controller that registered this listener in setupRouting.
     */
    final MapController controller;

    RouteListener(MapController controller) {
        this.controller = controller;
    }

    // routing started
    @Override
    public void onRoutingStart() {
        controller.routeActive = true;
        // Bound to the looper of the thread delivering onRoutingStart, so the delayed work runs
        // there 100 ms later.
        Handler handler = new Handler();

        handler.postDelayed(() -> {
            controller.mapView.setMode(SAILSMapView.MODE_NONE);
            // fit the route into the screen height minus 160dp
            int visibleHeight = ScreenUtils.getScreenHeight(controller.context)
                    - ScreenUtils.dpToPx(controller.context, 160.0F);
            controller.mapView.fitPointsInView(controller.routingManager.getRouteGeoPoints(), visibleHeight);
            controller.mapView.setAnimatingToRotationAngle((float) controller.mapInfo.getRotationAngle());
            if (controller.navigationBuilder != null) {
                // The previous prompt points are released even when no new ones get built below.
                controller.navigationBuilder.clear();
            }
            List<com.fenrovia.engine.MapController.RoutePoint> path = controller.routingManager.getRoutePoints();
            if (path == null) {
                return;
            }
            // Only paths under 10000 points get prompt points. Longer ones show an error and set
            // state to 0, which makes SecondsTask cancel the timer on its next tick.
            if (path.size() < 10000) {
                controller.navigationBuilder = new NavigationBuilder(controller.engine, path);
                return;
            }
            ToastUtils.show(controller.context.getString(R.string.ipsmap_loction_error2));
            controller.state = 0;
        }, 100);
    }

    @Override
    public void onRouteIndexChanged(int index, int count) {

    }

    @Override
    public void onArrived(com.fenrovia.engine.Region region) {

    }

    @Override
    public void onRouteUpdated(List<com.fenrovia.engine.MapController.RoutePoint> route, int index) {

    }

    // remaining distance of the route changed
    @Override
    public void onRemainingDistance(int remainingDistance) {
        // Ignored unless state is 4 or 5. The value is stored even above 10000, but text is only
        // logged at state 4 with 10000 or less: 350 in state 4 logs, while 350 in state 5 or 12000
        // in state 4 does not.
        if (controller.state != 4 && controller.state != 5) {
            return;
        }

        controller.remainingDistance = remainingDistance;

        if (remainingDistance > 10000) {
            return;
        }

        if (controller.state == 4) {
            String distanceText = controller.context.getString(R.string.ipsmap_left) + remainingDistance + controller.context.getString(R.string.ipsmap_left2) + DistanceUtils.formatDistance(remainingDistance);

            LogUtils.warn("ddddd", "stance"+distanceText);

        }
    }

    // left the route
    @Override
    public void onLeftRoute() {
        // Mode 0 is MODE_IDLE; start() sets MODE_LOCATING, so a started controller reroutes each
        // time it leaves the route.
        if (controller.mode != 0) {
            controller.routingManager.reroute();
            ToastUtils.show("路径重新规划");
        }
    }

    // routing stopped
    @Override
    public void onRoutingStop() {
        // Only clears the flag; the prompt builder and the timer are left as they are.
        controller.routeActive = false;
    }

    @Override
    public void onRouteFailed() {

    }
}
