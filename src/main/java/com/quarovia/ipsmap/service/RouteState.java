/*
 * Holds one route step's guidance data and per-prompt bookkeeping. The constructor builds one
 * RouteStep per row of WINDOWS, so the step list is indexed by the STEP_ constants. Callers read
 * each prompt's window and mark its state as prompts are given. The remaining fields are plain
 * values, set and read through accessors.
 */
package com.quarovia.ipsmap.service;

import com.fenrovia.engine.MapController;

import java.util.ArrayList;
import java.util.List;

/**
 * One guidance step of a route (a point where something is to be said: a turn, a floor change,
 * the arrival), and the guidance computed for the user's position: the text shown, the text
 * spoken, and for each kind of prompt (indexed by the STEP_ constants) its distance window
 * (center, before, after, in metres) and whether it was already given.
 */
public class RouteState {
    /**
     * STATE_PENDING has the same value as STATE_READY, so the two cannot be told apart.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_PENDING = STATE_READY;
    public static final int STATE_DONE = 1;
    public static final int STATE_REPEAT = 2;
    public static final int STATE_SKIPPED = 3;

    /**
     * The prompt indices run from 0 to 11, one per WINDOWS row. STEP_DEPART equals STEP_STRAIGHT
     * and STEP_END equals STEP_ARRIVE, so each alias shares its row and its state.
     */
    public static final int STEP_START = 0;
    public static final int STEP_STRAIGHT = 1;
    public static final int STEP_DEPART = STEP_STRAIGHT;
    public static final int STEP_TURN = 2;
    public static final int STEP_TURN_PREVIEW = 3;
    public static final int STEP_TURN_AROUND = 4;
    public static final int STEP_FLOOR_CHANGE = 5;
    public static final int STEP_ARRIVE = 6;
    public static final int STEP_END = STEP_ARRIVE;
    public static final int STEP_REMIND_NEAR = 7;
    public static final int STEP_REMIND_SHORT = 8;
    public static final int STEP_REMIND_MEDIUM = 9;
    public static final int STEP_REMIND_LONG = 10;
    public static final int STEP_REMIND_FAR = 11;

    /** center, before, after (metres) of each STEP_ prompt. */
    private static final double[][] WINDOWS = {
            {0, 0, 0}, {10, 0, 0}, {8, 3, 3}, {20, 5, 5}, {5, 0, 3}, {10, 0, 5}, {5, 0, 0},
            {10, 5, 5}, {20, 5, 5}, {50, 5, 5}, {100, 5, 5}, {200, 5, 5}};

    /**
     * The window of one prompt, fixed at creation, plus a mutable state that starts at
     * STATE_READY.
     */
    public static class RouteStep {
        private final double center, before, after;
        private int state = STATE_READY;

        RouteStep(double center, double before, double after) {
            this.center = center;
            this.before = before;
            this.after = after;
        }

        public double getCenter() {
            return center;
        }

        public double getBefore() {
            return before;
        }

        public double getAfter() {
            return after;
        }

        public int getState() {
            return state;
        }

        /**
         * Accepts any int; the value is not checked against the STATE_ constants.
         */
        public void setState(int state) {
            this.state = state;
        }
    }

    private MapController.RoutePoint point;
    private int turnType;
    private String floorId;
    private String floorLabel;
    private int weight;
    private String transport;
    private int stairType;
    private int stepIndex = STEP_START;
    private String text;
    private String voice;
    private boolean alert;
    private int floorIndex;
    /**
     * setSteps replaces this list wholesale. getSteps returns the live list, so changing the state
     * of its elements changes this RouteState.
     */
    private List<RouteStep> steps = new ArrayList<>();

    /**
     * Each RouteState gets fresh RouteStep objects, so states set for one route step never carry
     * over to another.
     */
    public RouteState() {
        for (double[] w : WINDOWS) {
            steps.add(new RouteStep(w[0], w[1], w[2]));
        }
    }

    public MapController.RoutePoint getPoint() {
        return point;
    }

    public void setPoint(MapController.RoutePoint point) {
        this.point = point;
    }

    /** The turn at this step: 1 left, 2 right, 3 front left, 4 front right, 5 along, 6 up, 7 down, 10 arrive. */
    public int getTurnType() {
        return turnType;
    }

    /**
     * Returns the same value as getTurnType.
     */
    public int getDirection() {
        return turnType;
    }

    public void setTurnType(int turnType) {
        this.turnType = turnType;
    }

    public String getFloorId() {
        return floorId;
    }

    public void setFloorId(String floorId) {
        this.floorId = floorId;
    }

    public String getFloorLabel() {
        return floorLabel;
    }

    public void setFloorLabel(String floorLabel) {
        this.floorLabel = floorLabel;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public void setStairType(int stairType) {
        this.stairType = stairType;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public List<RouteStep> getSteps() {
        return steps;
    }

    /**
     * Stores the given list itself; callers that index it by STEP_ constants need at least 12
     * entries.
     */
    public void setSteps(List<RouteStep> steps) {
        this.steps = steps;
    }

    @Override
    public String toString() {
        return "RouteState{step=" + stepIndex + ", turn=" + turnType + ", floor=" + floorId + ", text=" + text + ", voice=" + voice + "}";
    }
}
