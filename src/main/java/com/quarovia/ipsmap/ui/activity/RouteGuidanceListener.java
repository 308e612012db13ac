/*
 * Drives turn-by-turn guidance from routing engine events for one IpsMapActivity, reading and
 * writing its fields directly. onRoutingStart posts RouteLayoutRunnable, which calls layOutRoute
 * to frame the route and build the PathGuide held in floorService. onRemainingDistance then, on
 * every fifth update, asks floorService.computeGuide for a RouteState and uses it to refresh
 * panels, adjust zoom, speak pending steps and detect arrival. uiState is the shared switch: 3
 * lays out the route, 4 and 5 run guidance, 6 is entered on arrival, and 0 is the fallback after a
 * location error. Every uiState change is followed by applyUiState.
 */
package com.quarovia.ipsmap.ui.activity;

import android.os.Handler;

import com.quarovia.ipsmap.R;
import com.quarovia.ipsmap.service.PathGuide;
import com.quarovia.ipsmap.service.RouteState;
import com.quarovia.location.ipsmap.utils.ScreenUtils;
import com.quarovia.location.ipsmap.utils.DistanceUtils;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.NavConstants;
import com.quarovia.location.ipsmap.utils.ToastUtils;
import com.fenrovia.engine.SAILSMapView;

import java.util.List;

/**
 * Routing listener the map activity hands to the routing manager. Each callback reads and writes the
 * activity's fields directly. The new Handler() calls bind to the calling thread's Looper, so the
 * delayed tasks run on that same thread.
 */
class RouteGuidanceListener implements com.fenrovia.engine.RoutingManager.RoutingEventListener {
   /**
    * Package-visible so RouteOverlayRefreshRunnable can reach the activity through this listener.
    */
   final IpsMapActivity activity;

   RouteGuidanceListener(IpsMapActivity activity) {
      this.activity = activity;
   }

   // Outside any zone, zooms the map to one level below the default zoom.
   static void zoomOutOffRegion(RouteGuidanceListener listener) {
      // Every condition is tested at call time: no current region, center locked, home zoom equal
      // to the default, and zoom not already one below it. With a default of 18 and the map at 18,
      // the map animates to 17. At 17 nothing happens, so a late or repeated call never restarts
      // the animation, and a call made after the user entered a region does nothing.
      if(listener.activity.sailsEngine.getCurrentRegion() == null && listener.activity.mapView.isCenterLocked() && listener.activity.homeZoom == listener.activity.ipsMapData.getDefaultZoom() && listener.activity.getZoomLevel() != listener.activity.ipsMapData.getDefaultZoom() - 1.0D) {
         listener.activity.mapView.clearAnimation();
         // The double goes to float through its string form: 18.0 - 1.0 becomes "17.0" and then
         // 17.0f.
         listener.activity.mapView.setAnimationToZoom(Float.parseFloat("" + (listener.activity.ipsMapData.getDefaultZoom() - 1.0D)));
      }
   }

   /**
    * Announces the start step only while the current step is STEP_START. When the floor must be
    * checked and the engine's floor differs from the position's floor, the call returns at once and the step stays
    * pending.
    */
   static void announceStart(RouteGuidanceListener listener, RouteState rs) {
      if(rs.getStepIndex() == RouteState.STEP_START) {
         // pos is the point recorded in the state, and its floorNumber is compared with the
         // engine's current floor order.
         com.fenrovia.engine.MapController.RoutePoint pos = rs.getPoint();
         if(listener.activity.shouldCheckFloor() && listener.activity.sailsEngine.getCurrentFloorOrder() != pos.floorNumber) {
            // Returning here also skips setting startNotified and the signal panel update, so a
            // later call repeats the whole check.
            return;
         }

         // This flag is set even when the start step was already spoken. onRemainingDistance clears it when the
         // user leaves the route at the start step, so that case is handled only once until it is
         // set again here.
         listener.activity.startNotified = true;
         // The signal panel is refreshed on every accepted call, even when the start step was
         // already spoken.
         listener.activity.signalPanel.update(rs, listener.activity.sailsEngine);
         // The steps list is indexed by step type. Marking the step DONE and passing it to
         // floorService keeps it from being spoken on the next call.
         if(((RouteState.RouteStep)rs.getSteps().get(rs.getStepIndex())).getState() == RouteState.STATE_PENDING) {
            listener.activity.speaker.speakImmediately(rs.getVoice(), false);
            ((RouteState.RouteStep)rs.getSteps().get(rs.getStepIndex())).setState(RouteState.STATE_DONE);
            listener.activity.floorService.updateStep(rs);
         }
      }

   }

   /**
    * States 4 and 5 only re-apply state 4. State 3 lays out the route and rebuilds the guide
    * service. Other states are left as they are.
    */
   static void layOutRoute(RouteGuidanceListener listener) {
      if(listener.activity.uiState != 4 && listener.activity.uiState != 5) {
         if(listener.activity.uiState == 3) {
            listener.activity.mapView.setMode(SAILSMapView.MODE_NONE);
            // The route is framed above a 240 dp band. For example, a 1920 px screen at 3x density
            // gives 1920 − 720 = 1200 px.
            int offset = ScreenUtils.getScreenHeight(listener.activity.context) - ScreenUtils.dpToPx(listener.activity.context, 240.0F);
            listener.activity.mapView.fitPointsInView(listener.activity.routingManager.getRouteGeoPoints(), offset);
            listener.activity.updateMapControls();
            if(listener.activity.detailPanel.isShowing()) {
               listener.activity.hideDetailPanel();
            }

            // The old service is reset before it is replaced. It is null before the first route.
            if(listener.activity.floorService != null) {
               listener.activity.floorService.clear();
            }

            // The guide is built from route points; the geo points above serve only to frame the
            // view.
            List<com.fenrovia.engine.MapController.RoutePoint> route = listener.activity.routingManager.getRoutePoints();
            // With no route, the previous service stays in place, already reset.
            if(route == null) {
               return;
            }

            // A route of 10000 or more points is treated as a location error, and the screen falls
            // back to state 0.
            if(route.size() >= 10000) {
               // The threshold is inclusive: 9999 points build a guide, while 10000 do not.
               ToastUtils.show(listener.activity.getString(R.string.ipsmap_location_error));
               listener.activity.uiState = 0;
               listener.activity.applyUiState();
               return;
            }

            // Each laid-out route gets a new PathGuide over the engine and these points, which
            // onRemainingDistance and announceStart then use through floorService.
            listener.activity.floorService = new PathGuide(listener.activity.sailsEngine, route);
         }
      } else {
         // Re-entering state 4 from 4 or 5 skips framing and keeps the existing guide.
         // applyUiState follows every uiState assignment in this listener so the screen matches
         // the value.
         listener.activity.uiState = 4;
         listener.activity.applyUiState();
      }

   }

   /**
    * The 100 ms task runs layOutRoute. The 500 ms task refreshes floor overlays unless uiState has
    * become 0 by then, for example after the location error in layOutRoute.
    */
   @Override
   public void onRoutingStart() {
      // isRouting is set before the two tasks are posted for 100 ms and 500 ms later. onRoutingStop clears
      // it.
      this.activity.isRouting = true;
      (new Handler()).postDelayed(RouteLayoutRunnable.create(this), 100L);
      (new Handler()).postDelayed(new RouteOverlayRefreshRunnable(this), 500L);
   }

   @Override
   public void onRemainingDistance(int distanceToEnd) {
      // The counter is shared activity state and counts calls in every uiState. Calls one to four
      // only raise it, and the fifth resets it to 0 and is processed, so four of every five
      // distances are dropped.
      ++this.activity.distanceUpdateCount;
      // Only every fifth distance update is handled.
      if(this.activity.distanceUpdateCount >= 5) {
         this.activity.distanceUpdateCount = 0;
         // State 3 only stores the distance and its duration text. State 6 only refreshes the
         // location text. States 4 and 5 run the full guidance below, and other states do nothing.
         if(this.activity.uiState == 3) {
            this.activity.remainingDistance = distanceToEnd;
            // formatDuration receives the distance as a double, so the duration text depends on
            // distance alone.
            this.activity.remainingTimeText = DistanceUtils.formatDuration((double)distanceToEnd);
         } else if(this.activity.uiState != 4 && this.activity.uiState != 5) {
            if(this.activity.uiState == 6) {
               // The region name is prefixed only when the engine reports a region; otherwise the
               // text is just the floor text for the current floor id.
               String locationText = "";
               if(this.activity.sailsEngine.getCurrentRegion() != null) {
                  locationText = locationText + this.activity.sailsEngine.getCurrentRegion().name;
               }

               locationText = locationText + DistanceUtils.formatRouteText(this.activity.sailsEngine, this.activity.sailsEngine.getCurrentFloorId());
               this.activity.navigationPanel.setMyLocationFloor(locationText);
            }
         } else {
            // The distance is stored before the guard below, so a value over 10000 is kept, but
            // nothing else runs.
            this.activity.passedDistance = distanceToEnd;
            if(distanceToEnd > 10000) {
               return;
            }

            // State 5 skips only this remaining-distance hint and runs everything else below.
            if(this.activity.uiState == 4) {
               // For example, a distance of 120 gives the left text, then 120, the need-time text,
               // and the duration formatted from 120.0.
               String remainingText = this.activity.getString(R.string.ipsmap_left) + distanceToEnd + this.activity.getString(R.string.ipsmap_need_time) + DistanceUtils.formatDuration((double)distanceToEnd);
               this.activity.navigationPanel.setHint(remainingText);
            }

            // The same region and floor text as in state 6 is built again here.
            String locationText = "";
            if(this.activity.sailsEngine.getCurrentRegion() != null) {
               locationText = locationText + this.activity.sailsEngine.getCurrentRegion().name;
            }

            locationText = locationText + DistanceUtils.formatRouteText(this.activity.sailsEngine, this.activity.sailsEngine.getCurrentFloorId());
            this.activity.navigationPanel.setMyLocationFloor(locationText);
            // The point handed to computeGuide is always rebuilt from the engine's current
            // longitude, latitude and floor order, not from distanceToEnd.
            com.fenrovia.engine.MapController.RoutePoint pos = new com.fenrovia.engine.MapController.RoutePoint(this.activity.sailsEngine.getLongitude(), this.activity.sailsEngine.getLatitude());
            pos.floorNumber = this.activity.sailsEngine.getCurrentFloorOrder();
            // floorService is used without a null check here. layOutRoute creates it in state 3.
            RouteState rs = this.activity.floorService.computeGuide(pos, this.activity.sailsEngine, this.activity.routingManager.getRoutePoints(), this.activity.lookOverItems, this.activity.lookOverOverlay, this.activity.mapView, this.activity.context, this.activity.navigationType);
            // With a default zoom of 18: outside any region, the zoom goes to 17 after 500 ms. Inside
            // a region and with the home zoom 17 or 18, it returns to 18 at once.
            if(this.activity.sailsEngine.getCurrentRegion() == null && this.activity.mapView.isCenterLocked() && this.activity.homeZoom == this.activity.ipsMapData.getDefaultZoom() && this.activity.getZoomLevel() != this.activity.ipsMapData.getDefaultZoom() - 1.0D) {
               (new Handler()).postDelayed(ZoomOutRunnable.create(this), 500L);
            } else if(this.activity.sailsEngine.getCurrentRegion() != null && this.activity.mapView.isCenterLocked() && (this.activity.homeZoom == this.activity.ipsMapData.getDefaultZoom() - 1.0D || this.activity.homeZoom == this.activity.ipsMapData.getDefaultZoom()) && this.activity.getZoomLevel() != this.activity.ipsMapData.getDefaultZoom()) {
               this.activity.mapView.clearAnimation();
               // Inside a region the zoom goes straight to the default with no delay; for example,
               // 18.0 becomes "18.0" and then 18.0f.
               this.activity.mapView.setAnimationToZoom(Float.parseFloat("" + this.activity.ipsMapData.getDefaultZoom()));
            }

            // computeGuide may return null. In that case panels and announcements are skipped, but
            // the arrival checks below still run.
            if(rs != null) {
               LogUtils.info("ddd", rs.toString());
               // The signal panel is updated unless the message starts with the arrive text. A
               // null message also updates it.
               if(rs.getText() != null && !rs.getText().startsWith(this.activity.getString(R.string.ipsmap_arrive)) || rs.getText() == null) {
                  this.activity.signalPanel.update(rs, this.activity.sailsEngine);
               }

               // The navigation panel is updated for every non-null state, including one carrying
               // the arrive text.
               IpsMapActivity.updateNavigationPanel(this.activity, rs);
               // Each announcement fires only while its step is PENDING, then is marked DONE and
               // handed to floorService, so it is never repeated.
               if(rs.isAlert() && this.activity.isFollowing) {
                  // The three checks below read the same step, and whichever matches first marks
                  // it DONE. At most one of them speaks per call, and the depart step takes
                  // precedence over turn type 10.
                  if(rs.getStepIndex() == RouteState.STEP_DEPART && ((RouteState.RouteStep)rs.getSteps().get(rs.getStepIndex())).getState() == RouteState.STATE_PENDING) {
                     // The depart voice goes through speakImmediately, while turn type 10 and the
                     // end step use speak.
                     this.activity.speaker.speakImmediately(rs.getVoice(), true);
                     ((RouteState.RouteStep)rs.getSteps().get(rs.getStepIndex())).setState(RouteState.STATE_DONE);
                     this.activity.floorService.updateStep(rs);
                  }

                  // Turn type 10 is tested whatever the current step index is.
                  if(rs.getTurnType() == 10 && ((RouteState.RouteStep)rs.getSteps().get(rs.getStepIndex())).getState() == RouteState.STATE_PENDING) {
                     this.activity.speaker.speak(rs.getVoice(), true);
                     ((RouteState.RouteStep)rs.getSteps().get(rs.getStepIndex())).setState(RouteState.STATE_DONE);
                     this.activity.floorService.updateStep(rs);
                  }

                  // The end step is looked up by STEP_END itself, not by the current step type.
                  if(rs.getStepIndex() == RouteState.STEP_END && ((RouteState.RouteStep)rs.getSteps().get(RouteState.STEP_END)).getState() == RouteState.STATE_PENDING) {
                     // Only the end step vibrates, just before its voice.
                     this.activity.vibrate();
                     this.activity.speaker.speak(rs.getVoice(), true);
                     ((RouteState.RouteStep)rs.getSteps().get(rs.getStepIndex())).setState(RouteState.STATE_DONE);
                     this.activity.floorService.updateStep(rs);
                  }
               } else if(!rs.isAlert() && this.activity.isFollowing && rs.getStepIndex() == RouteState.STEP_START && this.activity.startNotified) {
                  // The start announcement is posted with a 5000 ms delay and the state computed
                  // in this call. With the flag cleared, further fifth updates at the start step
                  // post nothing more until it is set again.
                  this.activity.startNotified = false;
                  (new Handler()).postDelayed(StartStepAnnounceRunnable.create(this, rs), 5000L);
               } else if(!rs.isAlert() && this.activity.isFollowing && rs.getStepIndex() != RouteState.STEP_START && ((RouteState.RouteStep)rs.getSteps().get(rs.getStepIndex())).getState() == RouteState.STATE_PENDING) {
                  // Off route, a step whose text was not spoken is marked SKIPPED rather than
                  // DONE. Either way it leaves PENDING and is tried only once.
                  boolean spoken = this.activity.speaker.speak(rs.getVoice(), false);
                  int direction = RouteState.STATE_SKIPPED;
                  if(spoken) {
                     direction = RouteState.STATE_DONE;
                  }

                  ((RouteState.RouteStep)rs.getSteps().get(rs.getStepIndex())).setState(direction);
                  this.activity.floorService.updateStep(rs);
               }
            }

            // For a nonzero navigationType, arrival is within 6 without freedom mode and within 15
            // with it. For example, 14 arrives only in freedom mode. Type 0 needs under
            // 2. Both need the target floor and following.
            if(((double)distanceToEnd < 6.0D && !this.activity.sailsEngine.isFreedomActive() || (double)distanceToEnd < 15.0D && this.activity.sailsEngine.isFreedomActive()) && this.activity.navigationType != 0 && this.activity.sailsEngine.getCurrentFloorOrder() == this.activity.targetRegion.getFloorNumber() && this.activity.isFollowing) {
               this.activity.speaker.speak(NavConstants.NAV_REACH_REAL_TEXT, true);
               // In state 6, later fifth updates only refresh the location text, so this arrival
               // text is spoken once from here.
               this.activity.uiState = 6;
               this.activity.applyUiState();
            }

            // This check and the one above test opposite navigationType values, so at most one of
            // them fires per call.
            if((double)distanceToEnd < 2.0D && this.activity.navigationType == 0 && this.activity.sailsEngine.getCurrentFloorOrder() == this.activity.targetRegion.getFloorNumber() && this.activity.isFollowing) {
               this.activity.speaker.speak(NavConstants.NAV_REACH_TEXT_ALT, true);
               this.activity.uiState = 6;
               this.activity.applyUiState();
            }
         }

      }
   }

   @Override
   public void onRouteIndexChanged(int width, int height) {
   }

   @Override
   public void onArrived(com.fenrovia.engine.Region region) {
      // Reaching a region on the target floor in state 4 or 5 always moves to state 6. The text is
      // spoken only while following, and the text depends on navigationType.
      if(this.activity.navigationType != 0 && this.activity.sailsEngine.getCurrentFloorOrder() == this.activity.targetRegion.getFloorNumber() && (this.activity.uiState == 4 || this.activity.uiState == 5)) {
         if(this.activity.isFollowing) {
            this.activity.speaker.speak(NavConstants.NAV_REACH_REAL_TEXT, true);
         }

         this.activity.uiState = 6;
         this.activity.applyUiState();
      }

      // Both blocks test opposite navigationType values, and once either sets state 6 the other's
      // state test fails, so one call moves to state 6 only once.
      if(this.activity.navigationType == 0 && this.activity.sailsEngine.getCurrentFloorOrder() == this.activity.targetRegion.getFloorNumber() && (this.activity.uiState == 4 || this.activity.uiState == 5)) {
         if(this.activity.isFollowing) {
            this.activity.speaker.speak(NavConstants.NAV_REACH_TEXT_ALT, true);
         }

         this.activity.uiState = 6;
         this.activity.applyUiState();
      }

   }

   @Override
   public void onRouteUpdated(List<com.fenrovia.engine.MapController.RoutePoint> route, int dim) {
   }

   @Override
   public void onRoutingStop() {
      // Only onRoutingStart and this method change isRouting in this listener.
      this.activity.isRouting = false;
   }

   @Override
   public void onRouteFailed() {
   }

   @Override
   public void onLeftRoute() {
      // Rerouting with its toast happens only for a nonzero navigationType. The same text is
      // spoken only while following.
      if(this.activity.navigationType != 0) {
         // The reroute is requested first; the rerange string is then shown as a toast and reused
         // as the spoken text.
         this.activity.routingManager.reroute();
         String lastNavigationText = this.activity.getString(R.string.ipsmap_rerange);
         ToastUtils.show(lastNavigationText);
         if(this.activity.isFollowing) {
            this.activity.speaker.speak(lastNavigationText, true);
         }
      }

   }
}
