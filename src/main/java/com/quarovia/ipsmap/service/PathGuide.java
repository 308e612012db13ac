/*
 * Turns a route of floor-tagged map points into displayed and spoken navigation prompts for indoor
 * guidance. The constructor and every computeGuide call do the same preparation. They prune
 * near-duplicate points, split the route into per-floor runs (stepGroups), and derive RouteState
 * steps for turns and floor changes, carrying progress from matching earlier steps into the new
 * list. computeGuide then picks one prompt for the current position in a fixed order: turn-around,
 * facing-away, arrival, floor change, turn, then straight and distance reminders. It records the
 * chosen prompt in that step's RouteStep state. The steps, stepGroups, wasTurning, lastDistance
 * and floorIndex fields carry state between calls, and the building methods and computeGuide are
 * synchronized on the instance.
 */
package com.quarovia.ipsmap.service;

import android.content.Context;
import android.text.TextUtils;

import com.quarovia.location.ipsmap.utils.DistanceUtils;
import com.quarovia.location.ipsmap.utils.LogUtils;
import com.quarovia.location.ipsmap.utils.NavConstants;
import com.fenrovia.engine.SAILSMapView;
import com.fenrovia.engine.annotation.Overlay;
import com.fenrovia.engine.Region;
import com.fenrovia.engine.MapController;

import java.util.ArrayList;
import java.util.List;

public class PathGuide {
    /**
     * Tag for the warning buildSteps logs when neither of a group's last two nodes has a tag.
     */
    private static String logTag = "com.quarovia.ipsmap.service.lat";
    /**
     * Whether the previous computeGuide call saw a heading more than 90 degrees off the route;
     * computeGuide compares it with the current reading to require two facing-away readings in a
     * row.
     */
    private boolean wasTurning;
    /**
     * Current guidance steps in route order, replaced on every buildSteps; computeGuide also drops
     * leading entries that are not on the current floor.
     */
    private List<RouteState> steps = new ArrayList<>();
    /**
     * Runs of consecutive nodes with one floor number, as produced by groupByFloor; buildSteps,
     * interpolatePoints, findFirstOnFloor and pointsOnFloor read it.
     */
    private List<List<MapController.RoutePoint>> stepGroups = new ArrayList<>();
    /**
     * Last distance mapController returned without throwing; distanceBetween falls back to it.
     */
    private double lastDistance;
    /**
     * Remembered result of resolveFloor, returned again when no step supplies a nonzero floor
     * index.
     */
    private int floorIndex = 0;

    /**
     * Half-width in degrees of each turn band in buildSteps and addTurnSteps, so a right turn is
     * any angle from 67.5 to 112.5.
     */
    private static double angleTolerance = 22.5D;

    /**
     * Prunes the given list in place, then builds groups and steps from it; computeGuide rebuilds
     * both from its own nodes argument anyway.
     */
    public PathGuide(MapController mapController, List<MapController.RoutePoint> points) {
        this.floorIndex = 0;
        removeRedundantPoints(mapController, points);
        buildSteps(points);
    }

    /**
     * Difference of the two bearings, moved up by 360 once when negative; it stays in [0, 360)
     * as long as both results are in that range. For example, 350 then 80 gives -270, then 90.
     */
    private double turnAngle(MapController.RoutePoint p0, MapController.RoutePoint p1, MapController.RoutePoint p2) {
        double az1 = MapController.bearing(p0.lon, p0.lat, p1.lon, p1.lat);
        double az2 = MapController.bearing(p1.lon, p1.lat, p2.lon, p2.lat);
        double ang = az2 - az1;
        if (ang < 0.0D) {
            ang += 360.0D;
        }
        return ang;
    }

    /**
     * Any exception from mapController.distance is swallowed and the previous successful distance
     * is returned instead (0 before the first success), so callers always get a number, possibly a
     * stale one.
     */
    private double distanceBetween(MapController mapController, MapController.RoutePoint from, MapController.RoutePoint to) {
        try {
            this.lastDistance = mapController.distance(from.lon, from.lat, to.lon, to.lat);
            return this.lastDistance;
        } catch (Exception e) {
        }
        return this.lastDistance;
    }

    // Stair type of a node's connector: 2 for elevator, 3 for escalator, 1 for stairs or anything else.
    private int transportType(MapController.RoutePoint p) {
        if (p != null && p.tag != null && p.tag.subtype != null) {
            String s = p.tag.subtype;
            int i = -1;
            // The hash cases only preselect; equals confirms the exact subtype. "stair" sets i to
            // 0, which the second switch does not handle, so it falls through to the default
            // result.
            switch (s.hashCode()) {
                case 109757257:
                    if (s.equals("stair")) {
                        i = 0;
                    }
                    break;
                case 1238742454:
                    if (s.equals("escalator")) {
                        i = 2;
                    }
                    break;
                case -141074:
                    if (s.equals("elevator")) {
                        i = 1;
                    }
            }

            switch (i) {
                case 1:
                    return 2;
                case 2:
                    return 3;
            }
        }

        return 1;
    }

    /**
     * Fills the straight-ahead prompt with the rounded distance. From computeGuide the condition
     * below is the same one the caller just checked, so STEP_STRAIGHT always ends DONE there.
     */
    private RouteState applyStraight(double distanceX, RouteState state) {
        List<RouteState.RouteStep> steps = state.getSteps();
        state.setText(NavConstants.GO_STRAIGHT_TEXT + roundDistance(distanceX) + "米");
        state.setVoice(NavConstants.GO_STRAIGHT_TEXT);
        state.setTurnType(0);
        state.setStepIndex(RouteState.STEP_STRAIGHT);
        if ((steps.get(RouteState.STEP_STRAIGHT).getState() == RouteState.STATE_READY || steps.get(RouteState.STEP_STRAIGHT).getState() == RouteState.STATE_REPEAT) && distanceX >= steps.get(RouteState.STEP_STRAIGHT).getCenter() - steps.get(RouteState.STEP_STRAIGHT).getBefore()) {
            steps.get(RouteState.STEP_STRAIGHT).setState(RouteState.STATE_DONE);
        }

        return state;
    }

    /**
     * Reminder prompt for one of the STEP_REMIND_* slots. Only a READY slot becomes DONE, unlike
     * applyStraight, which also accepts REPEAT, and only once distanceX reaches that slot's center
     * minus before.
     */
    private RouteState applyTurnTo(double distanceX, RouteState state, int stepIndex) {
        List<RouteState.RouteStep> steps = state.getSteps();
        state.setText(NavConstants.GO_STRAIGHT_TEXT + roundDistance(distanceX) + "米");
        state.setVoice(NavConstants.GO_STRAIGHT_CONTINUE_TEXT);
        state.setTurnType(0);
        state.setStepIndex(stepIndex);
        if (steps.get(state.getStepIndex()).getState() == RouteState.STATE_READY && distanceX >= steps.get(stepIndex).getCenter() - steps.get(stepIndex).getBefore()) {
            steps.get(stepIndex).setState(RouteState.STATE_DONE);
        }

        return state;
    }

    /**
     * Region matching applies only when the current position lies in a named region. Then steps[i
     * + k]'s region name must equal it, while steps[i]'s region is not looked up. Returns null
     * when no i fits, including when k is at least steps.size().
     */
    private RouteState findNodeOnFloor(MapController mapController, MapController.RoutePoint currentGeoNode, int nextNodeIndex, int floorId) {
        Region d = mapController.getRegionAt(currentGeoNode.lon, currentGeoNode.lat);
        String floorName = null;
        if (d != null && d.name != null) {
            floorName = d.name;
        }

        for(int i = 0; this.steps != null && i + nextNodeIndex < this.steps.size(); ++i) {
            RouteState calibrationAnchor = this.steps.get(i);
            RouteState calibrationPoint = this.steps.get(i + nextNodeIndex);
            MapController.RoutePoint checkGeoNode = calibrationAnchor.getPoint();
            MapController.RoutePoint pointGeoNode = calibrationPoint.getPoint();
            if (!TextUtils.isEmpty(floorName)) {
                Region d2 = mapController.getRegionAt(pointGeoNode.lon, pointGeoNode.lat);
                if (d2 != null && d2.name != null && d2.name.equals(floorName) && floorId == checkGeoNode.floorNumber && floorId == pointGeoNode.floorNumber) {
                    return calibrationPoint;
                }
            } else if (floorId == checkGeoNode.floorNumber && floorId == pointGeoNode.floorNumber) {
                return calibrationPoint;
            }
        }

        return null;
    }

    /**
     * Finds the first node of the first floor run on floorId. When the current position has a
     * named region, that node must also lie in a region with the same name. Null if none.
     */
    private MapController.RoutePoint findFirstOnFloor(MapController mapController, MapController.RoutePoint currentGeoNode, int floorId) {
        Region d = mapController.getRegionAt(currentGeoNode.lon, currentGeoNode.lat);
        String floorName = null;
        if (d != null && d.name != null) {
            floorName = d.name;
        }

        for(int i = 0; i < this.stepGroups.size(); ++i) {
            MapController.RoutePoint checkGeoNode = this.stepGroups.get(i).get(0);
            if (!TextUtils.isEmpty(floorName)) {
                Region d2 = mapController.getRegionAt(checkGeoNode.lon, checkGeoNode.lat);
                if (d2 != null && d2.name != null && d2.name.equals(floorName) && floorId == checkGeoNode.floorNumber) {
                    return checkGeoNode;
                }
            } else if (floorId == checkGeoNode.floorNumber) {
                return checkGeoNode;
            }
        }

        return null;
    }

    /**
     * Returns one RouteState describing the prompt for currentGeoNode. The result is usually
     * steps[0], but it can be steps[1] (two-step arrival), the floor-exit step, or a fresh empty
     * RouteState when there is no position, no step on this floor, or no nodes. Text, voice,
     * alert, turn type and step index are written into that object, which stays in steps.
     * nodes.get(0) is the reference point for the heading and off-route checks, and nodes is
     * pruned in place. A navigationType of 0 suppresses both turn-around prompts.
     */
    public synchronized RouteState computeGuide(MapController.RoutePoint currentGeoNode, MapController mapController, List<MapController.RoutePoint> nodes, List<Overlay> overlayList, com.fenrovia.engine.annotation.LayerGroup routeLayer, SAILSMapView mapView, Context context, int navigationType) {
        // Rebuilding on each call makes the steps follow whatever nodes are passed. mergeSteps
        // hands each new step the RouteStep list of an old step at the same point, so states such
        // as DONE survive the rebuild.
        this.removeRedundantPoints(mapController, nodes);
        this.buildSteps(nodes);

        // Drops leading steps whose point has a different floor than the current position, so
        // steps.get(0) is the next step on this floor. If none match, steps empties and an empty
        // RouteState is returned below.
        while(currentGeoNode != null && this.steps.size() > 0 && this.steps.get(0).getPoint().floorNumber != currentGeoNode.floorNumber) {
            this.steps.remove(0);
        }

        RouteState policy = new RouteState();
        // A NaN lon or lat means there is no position, so only the failure message is returned.
        if (currentGeoNode != null && !this.isNaNValue(currentGeoNode.lon) && !this.isNaNValue(currentGeoNode.lat)) {
            if (this.steps.isEmpty()) {
                return policy;
            } else if (nodes != null && !nodes.isEmpty()) {
                policy = this.steps.get(0);
                MapController.RoutePoint nextNodeGeoNode = policy.getPoint();
                // Straight-line distance to the next step; it drives the turn windows and the
                // reminder bands below.
                double distanceX = this.distanceBetween(mapController, currentGeoNode, nextNodeGeoNode);
                // Walking distance left on this floor: to steps[0], then along the steps until the
                // floor changes.
                double currentFloorDistance = this.routeLengthFrom(mapController, currentGeoNode);
                List<RouteState.RouteStep> routeSteps = policy.getSteps();
                // distanceY measures how far the position has strayed from the first route node;
                // the far-away branch at the end uses it.
                MapController.RoutePoint walkedNodeGeoNode = nodes.get(0);
                double distanceY = this.distanceBetween(mapController, currentGeoNode, walkedNodeGeoNode);
                // Positive when the position is farther from the next step than nodes.get(0) is.
                // Example: 12 m versus 10 m gives 2, which must exceed the STEP_TURN_AROUND center
                // before a turn-around prompt is given.
                double nextDistance = this.distanceBetween(mapController, currentGeoNode, nextNodeGeoNode) - this.distanceBetween(mapController, walkedNodeGeoNode, nextNodeGeoNode);
                double needAngle = MapController.bearing(walkedNodeGeoNode.lon, walkedNodeGeoNode.lat, nextNodeGeoNode.lon, nextNodeGeoNode.lat);
                // Angle between the device heading and the route bearing, wrapped once into the
                // positive range. Example: heading 200 and bearing 10 give 190 (facing away);
                // heading 10 and bearing 350 give -340, then 20.
                double revert = mapController.getSensorHeading() - needAngle;
                if (revert < 0.0D) {
                    revert += 360.0D;
                }

                boolean turnNow;
                // turnNow takes the previous call's flag before it is updated. With two
                // facing-away calls in a row, the first leaves turnNow false and sets wasTurning,
                // and the second sees turnNow true.
                if (revert < 270.0D && revert > 90.0D) {
                    turnNow = this.wasTurning;
                    this.wasTurning = true;
                } else {
                    turnNow = false;
                    this.wasTurning = false;
                }

                // Needs the second facing-away reading, a nonzero navigationType, nextDistance above
                // the STEP_TURN_AROUND center, and more distance left on this floor than that center
                // plus after.
                if (nextDistance > routeSteps.get(RouteState.STEP_TURN_AROUND).getCenter() && turnNow && navigationType != 0 && currentFloorDistance > routeSteps.get(RouteState.STEP_TURN_AROUND).getCenter() + routeSteps.get(RouteState.STEP_TURN_AROUND).getAfter()) {
                    String description = NavConstants.GO_ROUND_TEXT;
                    policy.setText(description);
                    policy.setVoice(description);
                    policy.setAlert(true);
                    policy.setStepIndex(RouteState.STEP_TURN_AROUND);
                    if (routeSteps.get(policy.getStepIndex()).getState() == RouteState.STATE_READY) {
                        routeSteps.get(RouteState.STEP_TURN_AROUND).setState(RouteState.STATE_DONE);
                    }

                    return policy;
                }

                // wasTurning was already set in this call, so one reading in the 90..270 range
                // lands here when the check above fails. Text and voice change (a first step not
                // yet spoken has no other voice); alert and state stay as they are.
                if (this.wasTurning && navigationType != 0 && currentFloorDistance > routeSteps.get(RouteState.STEP_TURN_AROUND).getCenter() + routeSteps.get(RouteState.STEP_TURN_AROUND).getAfter()) {
                    policy.setText(NavConstants.GO_ROUND_TEXT);
                    policy.setVoice(NavConstants.GO_ROUND_TEXT);
                    return policy;
                }

                // The else branch runs when more than 3 m from nodes.get(0) (15 m when
                // mapController.isFreedomActive() is true) and the distance left on this floor lies beyond the
                // STEP_FLOOR_CHANGE center plus after.
                if (!((distanceY > 3.0D && !mapController.isFreedomActive() || distanceY > 15.0D && mapController.isFreedomActive()) && currentFloorDistance > routeSteps.get(RouteState.STEP_FLOOR_CHANGE).getCenter() + routeSteps.get(RouteState.STEP_FLOOR_CHANGE).getAfter())) {
                    // With one step left, both it and the last node on this floor, and at most 21 m to
                    // go, arrival is announced with turn type 10.
                    if (this.steps.size() == 1 && currentGeoNode.floorNumber == this.steps.get(this.steps.size() - 1).getPoint().floorNumber && currentGeoNode.floorNumber == nodes.get(nodes.size() - 1).floorNumber && currentFloorDistance <= 21.0D) {
                        // roundDistance floors the walking distance with a minimum of 1, so 12.7 m
                        // shows as 12 before the unit and NAV_REACH_TEXT.
                        String description = roundDistance(currentFloorDistance) + "米后" + NavConstants.NAV_REACH_TEXT;
                        policy.setText(description);
                        policy.setVoice(description);
                        policy.setTurnType(10);
                        policy.setAlert(true);
                        policy.setStepIndex(RouteState.STEP_ARRIVE);
                        routeSteps = policy.getSteps();
                        if (routeSteps.get(RouteState.STEP_ARRIVE).getState() == RouteState.STATE_READY) {
                            routeSteps.get(RouteState.STEP_ARRIVE).setState(RouteState.STATE_DONE);
                        }

                        return policy;
                    }

                    // Two steps left, both on this floor, and steps[0] closer to steps[1] than the
                    // STEP_TURN center: the arrival prompt goes onto steps[1], so steps[1]'s own
                    // STEP_ARRIVE state is checked and set, not steps[0]'s.
                    if (this.steps.size() == 2 && currentGeoNode.floorNumber == this.steps.get(this.steps.size() - 1).getPoint().floorNumber && currentGeoNode.floorNumber == nodes.get(nodes.size() - 1).floorNumber && currentFloorDistance <= 21.0D && this.distanceBetween(mapController, nextNodeGeoNode, this.steps.get(1).getPoint()) < routeSteps.get(RouteState.STEP_TURN).getCenter()) {
                        String description = roundDistance(currentFloorDistance) + "米后" + NavConstants.NAV_REACH_TEXT;
                        RouteState straight = this.steps.get(1);
                        straight.setText(description);
                        straight.setVoice(description);
                        straight.setTurnType(10);
                        straight.setAlert(true);
                        straight.setStepIndex(RouteState.STEP_ARRIVE);
                        routeSteps = straight.getSteps();
                        if (routeSteps.get(RouteState.STEP_ARRIVE).getState() == RouteState.STATE_READY) {
                            routeSteps.get(RouteState.STEP_ARRIVE).setState(RouteState.STATE_DONE);
                        }

                        return straight;
                    }

                    if (this.steps.size() > 1) {
                        RouteState secondStep = this.steps.get(1);
                        MapController.RoutePoint secondGeoNode = secondStep.getPoint();
                        // Length of the leg after the next step. The turn branches compare it with
                        // the STEP_TURN center to decide between announcing one turn and
                        // announcing two close turns as one.
                        double distanceX1 = this.distanceBetween(mapController, nextNodeGeoNode, secondGeoNode);
                        LogUtils.info("ddd", "currentGeoNode:" + currentGeoNode.lat + "," + currentGeoNode.lon + "," + currentGeoNode.floorNumber);
                        LogUtils.info("ddd", "nextGeoNode:" + nextNodeGeoNode.lat + "," + nextNodeGeoNode.lon + "," + nextNodeGeoNode.floorNumber);
                        LogUtils.info("ddd", "secondGeoNode:" + secondGeoNode.lat + "," + secondGeoNode.lon + "," + secondGeoNode.floorNumber);
                        LogUtils.info("ddd", "distanceX:" + distanceX + ", distanceY:" + distanceX1);
                        LogUtils.info("ddd", "currentFloorDistance:" + currentFloorDistance);
                        // Returns the last step before the floor changes. The floor prompt takes
                        // precedence over turn prompts while the distance left on this floor is inside
                        // the STEP_FLOOR_CHANGE center plus after.
                        RouteState nextFloorRouteState = this.findFloorExit(currentGeoNode.floorNumber);
                        if (nextFloorRouteState != null && nextFloorRouteState.getFloorId() != null && currentFloorDistance <= routeSteps.get(RouteState.STEP_FLOOR_CHANGE).getCenter() + routeSteps.get(RouteState.STEP_FLOOR_CHANGE).getAfter()) {
                            List<RouteState.RouteStep> floorSteps = nextFloorRouteState.getSteps();
                            String floorName = DistanceUtils.getFloorDisplay(mapController, nextFloorRouteState.getFloorId());
                            // A trailing F or 层 is stripped, so "3F" becomes "3" and the suffix is
                            // not doubled when the text appends its own floor word.
                            if (floorName.endsWith("F") || floorName.endsWith("层")) {
                                floorName = floorName.substring(0, floorName.length() - 1);
                            }

                            String description = "请" + this.directionName(nextFloorRouteState.getDirection()) + floorName + "层";
                            String voice = description;
                            String transport = nextFloorRouteState.getTransport();
                            // Only the voice varies with the transport subtype that buildSteps
                            // copied from a node tag. A null or unlisted transport leaves the
                            // voice equal to the text.
                            if (transport != null) {
                                if (transport.equals("escalator")) {
                                    voice = "请乘扶梯" + this.directionName(nextFloorRouteState.getDirection()) + floorName + "层";
                                } else if (transport.equals("elevator")) {
                                    voice = "请乘电梯" + this.directionName(nextFloorRouteState.getDirection()) + floorName + "层";
                                } else if (transport.equals("stair")) {
                                    voice = "请走楼梯" + this.directionName(nextFloorRouteState.getDirection()) + floorName + "层";
                                }
                            }

                            // Applies only when the stripped floor name is exactly "2". It
                            // replaces every '2' character in the voice, not in the text.
                            if (floorName.equals("2")) {
                                voice = voice.replace("2", "二");
                            }

                            // buildSteps writes floorId as the decimal floor number, so parsing it
                            // gives that number back.
                            int floorId = Integer.parseInt(nextFloorRouteState.getFloorId());
                            // Each call returns steps[i + k] for the first i where steps[i] and
                            // steps[i + k] both have floor number floorId.
                            RouteState pathPoint0 = this.findNodeOnFloor(mapController, currentGeoNode, 0, floorId);
                            RouteState pathPoint1 = this.findNodeOnFloor(mapController, currentGeoNode, 1, floorId);
                            RouteState pathPoint2 = this.findNodeOnFloor(mapController, currentGeoNode, 2, floorId);
                            if (pathPoint0 != null) {
                                MapController.RoutePoint node0 = pathPoint0.getPoint();
                                MapController.RoutePoint node1 = this.findFirstOnFloor(mapController, currentGeoNode, floorId);
                                if (node0 != null && node1 != null) {
                                    // firstLeg runs from the first node of the target floor's run
                                    // to the first step there. At 1 m or less, no follow-up
                                    // direction is appended to the prompt.
                                    double firstLeg = this.distanceBetween(mapController, node1, node0);
                                    if (firstLeg > 1.0D) {
                                        double secondLeg = 0.0D;
                                        double thirdLeg = 0.0D;
                                        int direction = pathPoint0.getDirection();
                                        if (pathPoint1 != null && pathPoint2 != null) {
                                            MapController.RoutePoint node2 = pathPoint1.getPoint();
                                            MapController.RoutePoint node3 = pathPoint2.getPoint();
                                            secondLeg = this.distanceBetween(mapController, node0, node2);
                                            thirdLeg = this.distanceBetween(mapController, node2, node3);
                                            // A short second leg, the same turn at both steps, and
                                            // a long third leg merge into one instruction: 1
                                            // becomes 8 and 2 becomes 9, which directionName
                                            // renders as GO_LEFT_BACK_TEXT and GO_RIGHT_BACK_TEXT.
                                            if (secondLeg < floorSteps.get(RouteState.STEP_TURN).getCenter() && pathPoint0.getDirection() == pathPoint1.getDirection() && thirdLeg >= floorSteps.get(RouteState.STEP_TURN).getCenter()) {
                                                if (pathPoint0.getDirection() == 1) {
                                                    direction = 8;
                                                } else if (pathPoint0.getDirection() == 2) {
                                                    direction = 9;
                                                }
                                            }
                                        }

                                        // A first leg longer than the STEP_TURN center overrides
                                        // any direction chosen above with 0, so the appended text
                                        // names GO_STRAIGHT_TEXT.
                                        if (firstLeg > floorSteps.get(RouteState.STEP_TURN).getCenter()) {
                                            direction = 0;
                                        }

                                        LogUtils.info("ddd", "nextFloor:" + firstLeg + "," + secondLeg + "," + thirdLeg + ",direction:" + direction);
                                        description = description + " 之后" + this.directionName(direction);
                                        voice = voice + "。之后" + this.directionName(direction);
                                    }
                                }
                            }

                            nextFloorRouteState.setText(description);
                            nextFloorRouteState.setVoice(voice);
                            nextFloorRouteState.setAlert(true);
                            nextFloorRouteState.setStepIndex(RouteState.STEP_FLOOR_CHANGE);
                            if (floorSteps.get(nextFloorRouteState.getStepIndex()).getState() == RouteState.STATE_READY) {
                                floorSteps.get(RouteState.STEP_FLOOR_CHANGE).setState(RouteState.STATE_DONE);
                            }

                            return nextFloorRouteState;
                        }

                        // Close window: from 1 m up to the STEP_TURN center minus before, with a
                        // long following leg. At exactly center minus before this branch wins over
                        // the next one. Direction 5 shows GO_ALONG_TEXT with no distance.
                        if (distanceX >= 1.0D && distanceX <= routeSteps.get(RouteState.STEP_TURN).getCenter() - routeSteps.get(RouteState.STEP_TURN).getBefore() && distanceX1 > routeSteps.get(RouteState.STEP_TURN).getCenter()) {
                            int direction = policy.getDirection();
                            String description = roundDistance(distanceX) + "米后" + this.directionName(direction);
                            if (direction == 5) {
                                description = NavConstants.GO_ALONG_TEXT;
                            }

                            policy.setText(description);
                            // The voice changes only inside the STEP_TURN_PREVIEW window while
                            // that slot is READY and STEP_TURN is not SKIPPED. Otherwise only the
                            // text is updated, and the voice keeps its earlier value.
                            if (distanceX > routeSteps.get(RouteState.STEP_TURN_PREVIEW).getCenter() - routeSteps.get(RouteState.STEP_TURN_PREVIEW).getBefore() && distanceX <= routeSteps.get(RouteState.STEP_TURN_PREVIEW).getCenter() + routeSteps.get(RouteState.STEP_TURN_PREVIEW).getAfter() && routeSteps.get(RouteState.STEP_TURN_PREVIEW).getState() == RouteState.STATE_READY && routeSteps.get(RouteState.STEP_TURN).getState() != RouteState.STATE_SKIPPED) {
                                policy.setVoice(this.directionName(direction));
                                policy.setStepIndex(RouteState.STEP_TURN_PREVIEW);
                                routeSteps.get(RouteState.STEP_TURN_PREVIEW).setState(RouteState.STATE_DONE);
                            }

                            return policy;
                        }

                        // Announcement window around the STEP_TURN center. For example, with
                        // center 10, before 3 and after 2, distances from 1 to 7 fall in the
                        // branch above and distances from 7 to 12 fall here, provided the next leg
                        // is at least 10.
                        if (distanceX >= routeSteps.get(RouteState.STEP_TURN).getCenter() - routeSteps.get(RouteState.STEP_TURN).getBefore() && distanceX <= routeSteps.get(RouteState.STEP_TURN).getCenter() + routeSteps.get(RouteState.STEP_TURN).getAfter() && distanceX1 >= routeSteps.get(RouteState.STEP_TURN).getCenter()) {
                            String description = roundDistance(distanceX) + "米后" + this.directionName(policy.getDirection());
                            String voice = "前方" + this.directionName(policy.getDirection());
                            // Types 3 and 4 get the bare direction name as voice, without the
                            // prefix added for the other types.
                            if (policy.getDirection() == 3 || policy.getDirection() == 4) {
                                voice = this.directionName(policy.getDirection());
                            }

                            policy.setText(description);
                            policy.setVoice(voice);
                            policy.setStepIndex(RouteState.STEP_TURN);
                            if (routeSteps.get(policy.getStepIndex()).getState() == RouteState.STATE_READY) {
                                routeSteps.get(RouteState.STEP_TURN).setState(RouteState.STATE_DONE);
                            }

                            return policy;
                        }

                        // Close to a turn that is followed by a short leg: the default is
                        // GO_ALONG_TEXT with turn type 5. A back-left or back-right with distance
                        // is given only when a third step exists and the two turns match.
                        if (distanceX >= 1.0D && distanceX <= routeSteps.get(RouteState.STEP_TURN).getCenter() - routeSteps.get(RouteState.STEP_TURN).getBefore() && distanceX1 < routeSteps.get(RouteState.STEP_TURN).getCenter() && distanceX1 > 0.0D) {
                            String description = NavConstants.GO_ALONG_TEXT;
                            int direction = 5;
                            if (this.steps.size() > 2) {
                                MapController.RoutePoint thirdPoint = this.steps.get(2).getPoint();
                                double distance2 = this.distanceBetween(mapController, secondGeoNode, thirdPoint);
                                // Both steps turning the same way (both 1 or both 2) and a long
                                // leg after the second step turn into 8 or 9, mirroring the
                                // floor-change logic above.
                                if (policy.getDirection() == secondStep.getDirection() && policy.getDirection() == 1 && distance2 >= routeSteps.get(RouteState.STEP_TURN).getCenter()) {
                                    description = roundDistance(distanceX) + "米后" + NavConstants.GO_LEFT_BACK_TEXT;
                                    direction = 8;
                                } else if (policy.getDirection() == secondStep.getDirection() && policy.getDirection() == 2 && distance2 >= routeSteps.get(RouteState.STEP_TURN).getCenter()) {
                                    description = roundDistance(distanceX) + "米后" + NavConstants.GO_RIGHT_BACK_TEXT;
                                    direction = 9;
                                }
                            }

                            policy.setText(description);
                            policy.setVoice(description);
                            policy.setStepIndex(RouteState.STEP_TURN);
                            policy.setTurnType(direction);
                            if (routeSteps.get(policy.getStepIndex()).getState() == RouteState.STATE_READY) {
                                routeSteps.get(RouteState.STEP_TURN).setState(RouteState.STATE_DONE);
                            }

                            return policy;
                        }
                    }

                    // Distance reminders are given only when the next step is on the current floor.
                    if (currentGeoNode.floorNumber == nextNodeGeoNode.floorNumber) {
                        // Straight prompt when STEP_STRAIGHT is READY or REPEAT and the next step
                        // is at least its center minus before away; it takes precedence over the
                        // distance reminders.
                        if ((routeSteps.get(RouteState.STEP_STRAIGHT).getState() == RouteState.STATE_READY || routeSteps.get(RouteState.STEP_STRAIGHT).getState() == RouteState.STATE_REPEAT) && distanceX >= routeSteps.get(RouteState.STEP_STRAIGHT).getCenter() - routeSteps.get(RouteState.STEP_STRAIGHT).getBefore()) {
                            return this.applyStraight(distanceX, policy);
                        }

                        // Each reminder band runs from the next nearer slot's center plus after up
                        // to its own center plus after: NEAR above STEP_TURN, then SHORT, MEDIUM,
                        // LONG and FAR. For example, if NEAR ends at 20 and SHORT at 40, 30 m
                        // selects STEP_REMIND_SHORT. Shared edges go to the farther band, and
                        // distances outside every band return policy unchanged.
                        return distanceX >= routeSteps.get(RouteState.STEP_REMIND_LONG).getCenter() + routeSteps.get(RouteState.STEP_REMIND_LONG).getAfter() && distanceX <= routeSteps.get(RouteState.STEP_REMIND_FAR).getCenter() + routeSteps.get(RouteState.STEP_REMIND_FAR).getAfter() ? this.applyTurnTo(distanceX, policy, RouteState.STEP_REMIND_FAR) : (distanceX >= routeSteps.get(RouteState.STEP_REMIND_MEDIUM).getCenter() + routeSteps.get(RouteState.STEP_REMIND_MEDIUM).getAfter() && distanceX <= routeSteps.get(RouteState.STEP_REMIND_LONG).getCenter() + routeSteps.get(RouteState.STEP_REMIND_LONG).getAfter() ? this.applyTurnTo(distanceX, policy, RouteState.STEP_REMIND_LONG) : (distanceX >= routeSteps.get(RouteState.STEP_REMIND_SHORT).getCenter() + routeSteps.get(RouteState.STEP_REMIND_SHORT).getAfter() && distanceX <= routeSteps.get(RouteState.STEP_REMIND_MEDIUM).getCenter() + routeSteps.get(RouteState.STEP_REMIND_MEDIUM).getAfter() ? this.applyTurnTo(distanceX, policy, RouteState.STEP_REMIND_MEDIUM) : (distanceX >= routeSteps.get(RouteState.STEP_REMIND_NEAR).getCenter() + routeSteps.get(RouteState.STEP_REMIND_NEAR).getAfter() && distanceX <= routeSteps.get(RouteState.STEP_REMIND_SHORT).getCenter() + routeSteps.get(RouteState.STEP_REMIND_SHORT).getAfter() ? this.applyTurnTo(distanceX, policy, RouteState.STEP_REMIND_SHORT) : (distanceX >= routeSteps.get(RouteState.STEP_TURN).getCenter() + routeSteps.get(RouteState.STEP_TURN).getAfter() && distanceX <= routeSteps.get(RouteState.STEP_REMIND_NEAR).getCenter() + routeSteps.get(RouteState.STEP_REMIND_NEAR).getAfter() ? this.applyTurnTo(distanceX, policy, RouteState.STEP_REMIND_NEAR) : policy))));
                    }

                    return policy;
                } else {
                    // Only GO_ALONG_TEXT is given here, even if a turn is near. STEP_TURN of
                    // steps[0] is the state slot used, so a later turn prompt on the same step
                    // finds it already DONE.
                    String description = NavConstants.GO_ALONG_TEXT;
                    policy.setText(description);
                    policy.setVoice(description);
                    policy.setStepIndex(RouteState.STEP_TURN);
                    policy.setTurnType(5);
                    if (routeSteps.get(policy.getStepIndex()).getState() == RouteState.STATE_READY) {
                        routeSteps.get(RouteState.STEP_TURN).setState(RouteState.STATE_DONE);
                    }

                    return policy;
                }
            } else {
                return policy;
            }
        } else {
            // Reached for a null position or a NaN coordinate; the returned RouteState is new and
            // not part of steps.
            policy.setText("当前室内定位失败，请到开阔地！");
            policy.setVoice("当前室内定位失败，请到开阔地！");
            return policy;
        }
    }

    /**
     * Returns only steps that buildSteps gave a floorId, which are group ends before a change of
     * floor.
     */
    public List<RouteState> stepsOnFloor(int floorId) {
        List<RouteState> result = new ArrayList<>();

        for(int i = 0; i < this.steps.size(); ++i) {
            RouteState routeStep = this.steps.get(i);
            MapController.RoutePoint geoNode = routeStep.getPoint();
            if (geoNode.floorNumber == floorId && routeStep.getFloorId() != null) {
                result.add(routeStep);
            }
        }

        return result;
    }

    /**
     * Densifies each floor run into points about 0.1 m apart. It returns null as soon as a null
     * group is met, discarding the points gathered so far, and returns an empty list when there
     * are no groups.
     */
    public List<MapController.RoutePoint> interpolatePoints(MapController mapController) {
        List<MapController.RoutePoint> interpolatedPoints = new ArrayList<>();

        for(int i = 0; i < this.stepGroups.size(); ++i) {
            List<MapController.RoutePoint> group = this.stepGroups.get(i);
            if (group == null) {
                return null;
            }

            int count = group.size();
            if (count == 1) {
                // New points copy lon, lat, floor number and floor id; the tag is not carried over.
                MapController.RoutePoint point = new MapController.RoutePoint(group.get(0).lon, group.get(0).lat);
                point.floorNumber = group.get(0).floorNumber;
                point.floorId = group.get(0).floorId;
                interpolatedPoints.add(point);
            } else {
                for(int i1 = 0; i1 < count - 1; ++i1) {
                    double firstLon = group.get(i1).lon;
                    double firstLat = group.get(i1).lat;
                    double secondLon = group.get(i1 + 1).lon;
                    double secondLat = group.get(i1 + 1).lat;
                    double distance = mapController.distance(firstLon, firstLat, secondLon, secondLat);
                    // One point per 0.1 m: 2.0 m gives capacity 20 and spacing diff/19, so ii from
                    // 0 to 19 covers both endpoints. A node shared by two segments therefore
                    // appears twice. Under 0.1 m the capacity is 0 and the segment adds nothing.
                    int capacity = (int)(distance * 10.0D);

                    for(int ii = 0; ii < capacity; ++ii) {
                        // With a capacity of 1 the spacing would divide by zero, so only the
                        // segment start is added.
                        if (capacity != 1) {
                            double lonDiff = (secondLon - firstLon) / (double)(capacity - 1);
                            double latDiff = (secondLat - firstLat) / (double)(capacity - 1);
                            double longitude = firstLon + lonDiff * (double)ii;
                            double latitude = firstLat + latDiff * (double)ii;
                            MapController.RoutePoint pp = new MapController.RoutePoint(longitude, latitude);
                            pp.floorNumber = group.get(i1).floorNumber;
                            pp.floorId = group.get(i1).floorId;
                            interpolatedPoints.add(pp);
                        } else {
                            MapController.RoutePoint pp = new MapController.RoutePoint(firstLon, firstLat);
                            pp.floorNumber = group.get(i1).floorNumber;
                            pp.floorId = group.get(i1).floorId;
                            interpolatedPoints.add(pp);
                            break;
                        }
                    }
                }
            }
        }

        return interpolatedPoints;
    }

    /**
     * For each group start on floorID, adds one entry per labelled step on that floor whose region
     * name matches, or whenever either region lookup returns null. One waypoint can therefore appear
     * several times.
     */
    public List<RouteState> stepsOnFloorWithPath(MapController mapController, int floorID) {
        List<RouteState> guideSteps = new ArrayList<>();

        // Candidate points are the first nodes of floor runs on floorID; each is paired with every
        // labelled step on that floor.
        List<MapController.RoutePoint> points = pointsOnFloor(floorID);
        for(int j=0;j<points.size();j++){
            MapController.RoutePoint wayPoint = points.get(j);
            for(int i=0;i<steps.size();i++){
                RouteState guideStep = steps.get(i);
                if(wayPoint != null && guideStep.getPoint().floorNumber == floorID && guideStep.getFloorLabel()!=null){
                    Region wayRegion = mapController.getRegionAt(wayPoint.lon,wayPoint.lat);
                    Region stepRegion = mapController.getRegionAt(guideStep.getPoint().lon,guideStep.getPoint().lat);
                    if(wayRegion!=null && stepRegion!=null && wayRegion.name!=null && stepRegion.name!=null
                            && wayRegion.name.equals(stepRegion.name)){
                        RouteState wayStep = new RouteState();
                        wayStep.setPoint(wayPoint);
                        wayStep.setFloorLabel(guideStep.getFloorLabel());
                        guideSteps.add(wayStep);
                    }
                    // If either lookup is null, the name check above fails and this adds the
                    // entry; when both names match, only the check above adds. Each pair adds at
                    // most one entry.
                    if(wayRegion == null || stepRegion == null){
                        RouteState wayStep = new RouteState();
                        wayStep.setPoint(wayPoint);
                        wayStep.setFloorLabel(guideStep.getFloorLabel());
                        guideSteps.add(wayStep);
                    }
                }

            }
        }
        return guideSteps;
    }

    /**
     * Empties steps and stepGroups only; wasTurning, lastDistance and floorIndex keep their
     * values.
     */
    public void clear() {
        if (this.steps != null) {
            this.steps.clear();
        }

        if (this.stepGroups != null) {
            this.stepGroups.clear();
        }

    }

    /**
     * Replaces the RouteStep list of the first step whose point has exactly equal lat, lon and
     * floor number; with no match nothing changes. step and its point must be non-null.
     */
    public void updateStep(RouteState step) {
        if (this.steps != null && this.steps.size() > 0) {
            for(int i = 0; i < this.steps.size(); ++i) {
                MapController.RoutePoint gn1 = this.steps.get(i).getPoint();
                MapController.RoutePoint gn2 = step.getPoint();
                if (gn1.lat == gn2.lat && gn1.lon == gn2.lon && gn1.floorNumber == gn2.floorNumber) {
                    this.steps.get(i).setSteps(step.getSteps());
                    break;
                }
            }

        }
    }

    /**
     * NaN is the only double that is not equal to itself, so this matches Double.isNaN.
     */
    public boolean isNaNValue(double value) {
        return value != value;
    }

    /**
     * Takes the floor index of the first step on floorId that has a nonzero one. Without such a
     * step, the value from an earlier call is returned, which is 0 until one is found.
     */
    public int resolveFloor(int floorId) {
        for(int i = 0; i < this.steps.size(); ++i) {
            if (this.steps.get(i).getPoint().floorNumber == floorId && this.steps.get(i).getFloorIndex() != 0) {
                this.floorIndex = this.steps.get(i).getFloorIndex();
                break;
            }
        }

        return this.floorIndex;
    }

    /**
     * Floors to whole meters with a minimum of 1, so 0.4 gives 1, 7.9 gives 7, and a negative
     * distance gives 1.
     */
    private int roundDistance(double distance) {
        return (int)Math.floor(distance) > 0 ? (int)Math.floor(distance) : 1;
    }

    /**
     * First node of each floor run on floorId, in route order. A floor split into several runs
     * contributes several points.
     */
    private List<MapController.RoutePoint> pointsOnFloor(int floorId) {
        List<MapController.RoutePoint> result = new ArrayList<>();

        for(int i = 0; i < this.stepGroups.size(); ++i) {
            MapController.RoutePoint geoNode = this.stepGroups.get(i).get(0);
            if (floorId == geoNode.floorNumber) {
                result.add(geoNode);
            }
        }

        return result;
    }

    /**
     * Returns the first step on floorId whose successor has another floor. The final step is never
     * returned.
     */
    private RouteState findFloorExit(int floorId) {
        for(int i = 0; i < this.steps.size() - 1; ++i) {
            RouteState step = this.steps.get(i);
            RouteState nextStep = this.steps.get(i + 1);
            if (floorId == step.getPoint().floorNumber && floorId != nextStep.getPoint().floorNumber) {
                return step;
            }
        }

        return null;
    }

    /**
     * 5 and any unlisted value map to GO_ALONG_TEXT. 6 and 7 match the floor-change turn types set
     * in buildSteps, and 8 and 9 the merged double turns in computeGuide.
     */
    private String directionName(int type) {
        switch(type) {
            case 0:
                return NavConstants.GO_STRAIGHT_TEXT;
            case 1:
                return NavConstants.GO_LEFT_TEXT;
            case 2:
                return NavConstants.GO_RIGHT_TEXT;
            case 3:
                return NavConstants.GO_LEFT_HEADER_TEXT;
            case 4:
                return NavConstants.GO_RIGHT_HEADER_TEXT;
            case 5:
            default:
                return NavConstants.GO_ALONG_TEXT;
            case 6:
                return NavConstants.UPSTAIRS_TEXT;
            case 7:
                return NavConstants.DOWNSTAIRS_TEXT;
            case 8:
                return NavConstants.GO_LEFT_BACK_TEXT;
            case 9:
                return NavConstants.GO_RIGHT_BACK_TEXT;
        }
    }

    /**
     * Adds the distance to steps[0], then leg by leg until the floor changes. For example, 5 m to
     * steps[0], 10 m to steps[1], and steps[2] on another floor gives 15.
     */
    public double routeLengthFrom(MapController mapController, MapController.RoutePoint currentGeoNode) {
        double distance = 0.0D;
        if (this.steps.size() > 0 && currentGeoNode != null) {
            distance += this.distanceBetween(mapController, currentGeoNode, this.steps.get(0).getPoint());
        }

        for(int i = 0; i < this.steps.size() - 1; ++i) {
            MapController.RoutePoint geoNode = this.steps.get(i).getPoint();
            MapController.RoutePoint secondedGeoNode = this.steps.get(i + 1).getPoint();
            if (geoNode.floorNumber != secondedGeoNode.floorNumber) {
                break;
            }

            distance += this.distanceBetween(mapController, geoNode, secondedGeoNode);
        }

        return distance;
    }

    /**
     * Checks step points only. A floor whose nodes produced no step, such as a one-node run that
     * groupByFloor dropped, is reported absent.
     */
    public boolean containsFloor(int floorId) {
        boolean containsFloor = false;

        for(int i = 0; i < this.steps.size(); ++i) {
            if (floorId == this.steps.get(i).getPoint().floorNumber) {
                containsFloor = true;
                break;
            }
        }

        return containsFloor;
    }

    /**
     * Every group but the last gets turn steps at interior points plus an end step at its last
     * node. The end step has turn type 6 if the next group's first floor is higher, 7 if lower, and
     * its floorId is that floor. The last group goes through addTurnSteps.
     */
    public synchronized void buildSteps(List<MapController.RoutePoint> nodes) {
        this.groupByFloor(nodes);
        List<RouteState> routeSteps = new ArrayList<>();

        // Every run except the last ends in a floor change, so each gets an end step that names
        // the next run's floor.
        for(int i = 0; i < this.stepGroups.size() - 1; ++i) {
            List<MapController.RoutePoint> group = this.stepGroups.get(i);
            if (group == null) {
                return;
            }

            int count = group.size();
            // A one-node run yields only the floor-change step, with no turn detection and no
            // weight or transport.
            if (count == 1) {
                MapController.RoutePoint geoNode = group.get(count - 1);
                MapController.RoutePoint firstGeoNode = this.stepGroups.get(i + 1).get(0);
                RouteState routeStepx;
                if (firstGeoNode.floorNumber > geoNode.floorNumber) {
                    routeStepx = new RouteState();
                    routeStepx.setPoint(geoNode);
                    routeStepx.setTurnType(6);
                    routeStepx.setFloorId("" + firstGeoNode.floorNumber);
                    routeStepx.setStairType(this.transportType(firstGeoNode));
                } else {
                    routeStepx = new RouteState();
                    routeStepx.setPoint(geoNode);
                    routeStepx.setTurnType(7);
                    routeStepx.setFloorId("" + firstGeoNode.floorNumber);
                    routeStepx.setStairType(this.transportType(firstGeoNode));
                }

                routeSteps.add(routeStepx);
            } else {
                // Each interior node is classified by the turn angle of its two legs; the bands
                // and turn types are the same as in addTurnSteps.
                for(int i1 = 0; i1 < count - 2; ++i1) {
                    MapController.RoutePoint first = group.get(i1);
                    MapController.RoutePoint second = group.get(i1 + 1);
                    MapController.RoutePoint third = group.get(i1 + 2);
                    double angle = this.turnAngle(first, second, third);
                    RouteState routeStep;
                    // Example: bearings 10 then 95 give 85, inside 67.5 to 112.5, so type 2. 180
                    // (a reversal) and angles below 22.5 or above 337.5 fit no band and add no
                    // step. At 67.5 the first band wins.
                    if (angle >= 90.0D - angleTolerance && angle <= 90.0D + angleTolerance) {
                        routeStep = new RouteState();
                        routeStep.setPoint(group.get(i1 + 1));
                        routeStep.setTurnType(2);
                        routeSteps.add(routeStep);
                    } else if (angle >= 270.0D - angleTolerance && angle <= 270.0D + angleTolerance) {
                        routeStep = new RouteState();
                        routeStep.setPoint(group.get(i1 + 1));
                        routeStep.setTurnType(1);
                        routeSteps.add(routeStep);
                    } else if (angle >= 45.0D - angleTolerance && angle <= 45.0D + angleTolerance) {
                        routeStep = new RouteState();
                        routeStep.setPoint(group.get(i1 + 1));
                        routeStep.setTurnType(4);
                        routeSteps.add(routeStep);
                    } else if (angle >= 315.0D - angleTolerance && angle <= 315.0D + angleTolerance) {
                        routeStep = new RouteState();
                        routeStep.setPoint(group.get(i1 + 1));
                        routeStep.setTurnType(3);
                        routeSteps.add(routeStep);
                    }
                }

                // node is seeded from the last node's tag; each floor branch re-reads it before
                // use.
                Region node = group.get(group.size() - 1).tag;
                RouteState routeStep = new RouteState();
                MapController.RoutePoint geoNode = group.get(group.size() - 1);
                MapController.RoutePoint firstGeoNode = this.stepGroups.get(i + 1).get(0);
                if (firstGeoNode.floorNumber > geoNode.floorNumber) {
                    routeStep.setTurnType(6);
                    routeStep.setFloorId("" + firstGeoNode.floorNumber);
                    routeStep.setStairType(this.transportType(firstGeoNode));
                    node = group.get(group.size() - 1).tag;
                    // Weight and transport come from the last node's tag, falling back to the node
                    // before it. count is at least 2 here, so count - 2 is valid.
                    if (node != null) {
                        routeStep.setWeight(node.id);
                        routeStep.setTransport(node.subtype);
                    } else {
                        Region last = group.get(count - 2).tag;
                        if (last == null) {
                            LogUtils.warn(logTag, "last has pointer");
                        } else {
                            routeStep.setWeight(last.id);
                            routeStep.setTransport(last.subtype);
                        }
                    }
                }

                // When both floor numbers are equal, neither branch runs and the step keeps
                // RouteState's defaults.
                if (geoNode.floorNumber > firstGeoNode.floorNumber) {
                    routeStep.setTurnType(7);
                    routeStep.setFloorId("" + firstGeoNode.floorNumber);
                    routeStep.setStairType(this.transportType(firstGeoNode));
                    node = group.get(group.size() - 1).tag;
                    if (node != null) {
                        routeStep.setWeight(node.id);
                        routeStep.setTransport(node.subtype);
                    } else {
                        Region last = group.get(count - 2).tag;
                        if (last == null) {
                            LogUtils.warn(logTag, "last has pointer");
                        } else {
                            routeStep.setWeight(last.id);
                            routeStep.setTransport(last.subtype);
                        }
                    }
                }

                // The end step is added even when neither floor branch ran; it then has no floorId
                // and stays invisible to stepsOnFloor and stepsOnFloorWithPath.
                routeStep.setPoint(geoNode);
                routeSteps.add(routeStep);
            }
        }

        // The last run has no following floor, so it ends with the turn-type-5 step from
        // addTurnSteps instead of a floor-change step.
        if (this.stepGroups.size() > 0) {
            this.addTurnSteps(this.stepGroups.get(this.stepGroups.size() - 1), routeSteps);
        }

        // Walking backwards, a step whose floor differs from its
        // predecessor's gets floorLabel set to the predecessor's floor. stepsOnFloorWithPath keeps
        // only labelled steps.
        for(int i = routeSteps.size() - 1; i > 0; --i) {
            RouteState currentStairStep = routeSteps.get(i);
            RouteState beforeStep = routeSteps.get(i - 1);
            if (currentStairStep.getPoint().floorNumber != beforeStep.getPoint().floorNumber) {
                currentStairStep.setFloorLabel("" + beforeStep.getPoint().floorNumber);
            }
        }

        // Merging happens after labelling, so the labels come from this build while states and
        // step indexes come from the matching old steps.
        this.mergeSteps(routeSteps);
    }

    /**
     * Steps match only on exactly equal lat, lon and floor number. When several old steps match, the last one's
     * state wins. A null or empty list leaves the current steps untouched.
     */
    public synchronized void mergeSteps(List<RouteState> routeSteps) {
        if (routeSteps != null && routeSteps.size() > 0) {
            if (this.steps != null && this.steps.size() > 0) {
                // Each new step is compared with every old step; a later match overwrites the
                // values copied from an earlier one.
                for(int i = 0; i < routeSteps.size(); ++i) {
                    for(int j = 0; j < this.steps.size(); ++j) {
                        MapController.RoutePoint gn1 = this.steps.get(j).getPoint();
                        MapController.RoutePoint gn2 = routeSteps.get(i).getPoint();
                        if (gn1.lat == gn2.lat && gn1.lon == gn2.lon && gn1.floorNumber == gn2.floorNumber) {
                            routeSteps.get(i).setSteps(this.steps.get(j).getSteps());
                            routeSteps.get(i).setStepIndex(this.steps.get(j).getStepIndex());
                        }
                    }
                }
            }

            // The same steps list object is refilled; the routeSteps list itself is not kept.
            this.steps.clear();
            this.steps.addAll(routeSteps);
        }
    }

    /**
     * Splits nodes into runs of equal floor number. -1000 is a sentinel so the first node always opens a run.
     * A run is kept when the next one starts only if it has more than one node. The last run is
     * always appended, so an empty list yields one null group. A null list leaves the old groups
     * in place.
     */
    public synchronized void groupByFloor(List<MapController.RoutePoint> nodes) {
        if (nodes == null) {
            return;
        }

        this.stepGroups.clear();
        int floorId = -1000;
        boolean newGroup = false;
        List<MapController.RoutePoint> group = null;

        for(int i = 0; i < nodes.size(); ++i) {
            if (floorId != nodes.get(i).floorNumber) {
                newGroup = true;
            }

            if (newGroup) {
                floorId = nodes.get(i).floorNumber;
                // Example: floors 1,1,2,3,3 give [[n0,n1],[n3,n4]]. The single floor-2 node is
                // dropped because its run has one node when floor 3 starts. At i == 0 the group is
                // still null, so that clause adds nothing.
                if (group != null && group.size() > 1 || group != null && group.size() == 1 && i == 0) {
                    this.stepGroups.add(group);
                }

                group = new ArrayList<>();
                newGroup = false;
            }

            if (group != null) {
                group.add(nodes.get(i));
            }
        }

        this.stepGroups.add(group);
    }

    /**
     * Appends to the caller's list instead of returning one: turn steps for interior nodes first,
     * then the end step. With fewer than three nodes, only the end step is added.
     */
    public synchronized void addTurnSteps(List<MapController.RoutePoint> nodes, List<RouteState> routeSteps) {
        if (nodes == null) {
            return;
        }

        int count = nodes.size();

        for(int i = 0; i < count - 2; ++i) {
            MapController.RoutePoint first = nodes.get(i);
            MapController.RoutePoint second = nodes.get(i + 1);
            MapController.RoutePoint third = nodes.get(i + 2);
            double angle = this.turnAngle(first, second, third);
            RouteState step;
            if (angle >= 90.0D - angleTolerance && angle <= 90.0D + angleTolerance) {
                step = new RouteState();
                step.setPoint(nodes.get(i + 1));
                step.setTurnType(2);
                routeSteps.add(step);
            } else if (angle >= 270.0D - angleTolerance && angle <= 270.0D + angleTolerance) {
                step = new RouteState();
                step.setPoint(nodes.get(i + 1));
                step.setTurnType(1);
                routeSteps.add(step);
            } else if (angle >= 45.0D - angleTolerance && angle <= 45.0D + angleTolerance) {
                step = new RouteState();
                step.setPoint(nodes.get(i + 1));
                step.setTurnType(4);
                routeSteps.add(step);
            } else if (angle >= 315.0D - angleTolerance && angle <= 315.0D + angleTolerance) {
                step = new RouteState();
                step.setPoint(nodes.get(i + 1));
                step.setTurnType(3);
                routeSteps.add(step);
            }
        }

        // The final step has turn type 5 and no floorId, so findFloorExit never returns it and
        // stepsOnFloor skips it.
        RouteState lastRouteStep = new RouteState();
        lastRouteStep.setPoint(nodes.get(count - 1));
        lastRouteStep.setTurnType(5);
        routeSteps.add(lastRouteStep);
    }

    // Drops points closer than half a meter to their predecessor on the same floor, unless they carry a weighted node.
    private synchronized void removeRedundantPoints(MapController mapController, List<MapController.RoutePoint> nodes) {
        if (nodes != null) {
            for(int i = 0; i < nodes.size() - 1; ++i) {
                MapController.RoutePoint node1 = nodes.get(i);
                MapController.RoutePoint node2 = nodes.get(i + 1);

                // Only the second point of a pair can go. A nonzero tag id keeps it, and pairs on
                // different floors are never merged.
                if (this.distanceBetween(mapController, node1, node2) < 0.5D && node1.floorNumber == node2.floorNumber &&
                        !(node2.tag!=null && node2.tag.id!=0)) {
                    nodes.remove(i + 1);
                    // Setting i to -1 restarts the scan from the start after each removal.
                    // Example: A, then B 0.3 m on, then C 0.3 m further; B is removed, C is then
                    // compared with A at 0.6 m and kept.
                    i = -1;
                }
            }

        }
    }
}
