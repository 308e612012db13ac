/*
 * Derives the step detector's peak threshold from a sensitivity. apply writes BASE_PEAK /
 * sensitivity into the MapCore's detector, so it must run again after each change to sensitivity.
 */
package com.fenrovia.engine;

/**
 * Scales the step detector's peak threshold by a sensitivity (higher is more sensitive).
 */
class SensorTuner {
    static final float DEFAULT_SENSITIVITY = 1f;
    static final float BASE_PEAK = 10f;
    float sensitivity = DEFAULT_SENSITIVITY;
    private final MapCore core;
    double lat = Double.NaN, lon = Double.NaN;

    SensorTuner(MapCore core) {
        this.core = core;
    }

    void update(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    void apply() {
        // A sensitivity of 2 gives a threshold of 5 and 0.5 gives 20; a sensitivity of 0 gives
        // positive infinity.
        core.detector.peakThreshold = BASE_PEAK / sensitivity;
    }
}
