/*
 * Estimates a heading by integrating gyroscope turns and keeps it anchored to reference headings.
 * Each sensor snapshot goes to HeadingFilter.setSensors, which must come before updateTurn because
 * that method reads the arrays it stores. updateTurn, updateHeading and updateTarget then derive a
 * gyro heading (filteredHeading), a compass-smoothed target (targetAngle) and a smoothed bearing
 * (smoothedTarget). update and alignHeading compare targetAngle with the host's fixed or commanded
 * heading. When the two are close and the filter is not flagged, they rebase the gyro heading
 * through setOffset, which writes the shared headingOffset that updateTurn adds back. maxError
 * widens and narrows this snap window over time.
 */
package com.fenrovia.engine;

class HeadingController {
    HeadingFilter filter = new HeadingFilter();
    double targetHeading;
    double headingError;
    /**
     * Heading blended in by blendHeading and used by alignHeading during faster turns.
     * blendHeading may flip it by 180.
     */
    double commandedHeading = 1000.0;
    /**
     * Stays Float.MAX_VALUE until applyHeading runs.
     */
    float lastCommand = Float.MAX_VALUE;
    MapCore controller;
    /**
     * These statics are shared by all instances and are not final. isOffCourse tests avgMagnitude
     * against referenceMagnitude ± magnitudeTolerance, and deviation + offsetLimit against ±
     * offsetTolerance.
     */
    static float offsetTolerance = 40.0F;
    static float magnitudeTolerance = 30.0F;
    static float offsetLimit = 35.0F;
    static float referenceMagnitude = 35.0F;
    /**
     * Written by HeadingFilter.setOffset and added to the integrated heading in updateTurn.
     */
    double headingOffset = 0.0;
    /**
     * Added to the raw compass heading in setSensors and updateHeading.
     */
    double declination = 0.0;
    double trimOffset = 0.0;
    double lastTurnRate = Double.NaN;
    double pendingTurn;
    boolean offCourse = false;
    boolean turnApplied = false;
    long startTime = 0L;
    long lastReset = System.currentTimeMillis();
    /**
     * Half-width of the snap window in degrees: 22.5 while searching, 11.25 after a snap.
     */
    double maxError = 22.5;
    boolean turnDisabled = false;
    /**
     * Stays true until a snap, setHeading or isReady releases it. While it is true, update follows
     * the compass target.
     */
    boolean holding = true;
    long lastHoldTime = System.currentTimeMillis();
    /**
     * Counts snaps since the last reset.
     */
    int tackCount = 0;
    /**
     * Used only when the gyro is disabled, as updateHeading's smoothed compass course.
     */
    private double smoothedCourse;

    HeadingController(MapCore controller) {
        this.controller = controller;
    }

    /**
     * Rebases the gyro heading on the given heading. setOffset zeroes the integrated part, the
     * window narrows to 11.25, and lastUpdate restarts the 25 s widening timer in update.
     * lockedHeading is written only when the host has no headingSource.
     */
    private void applyHeading(float heading) {
        this.lastCommand = heading;
        if (controller.headingSource == null) {
            controller.lockedHeading = this.lastCommand;
        }
        filter.setOffset(heading);
        turnApplied = true;
        maxError = 11.25;
        filter.lastUpdate = System.currentTimeMillis();
    }

    // Snaps the filter to the reference heading (or its opposite) when the estimate is close enough.
    private boolean alignHeading() {
        turnApplied = false;
        // No snap is made while the filter is flagged; isSteady returns the flag.
        if (!filter.isSteady()) {
            // Slow turns compare against the host's fixed heading.
            if (Math.abs(filter.smoothedTurnRate) < 11.0) {
                // cos(diff) > cos(maxError) holds when the estimate is within maxError of the
                // reference; below -cos(maxError), it is within maxError of the opposite heading.
                // Example with maxError 22.5: targetAngle 10 against 355 gives cos 15° ≈ 0.97 >
                // 0.92, so it snaps to 355. targetAngle 170 against 355 gives cos 185° ≈ -1.0, so
                // it snaps to 175.
                if (Math.cos(Math.toRadians(filter.targetAngle - controller.headingFix.heading)) > Math.cos(Math.toRadians(maxError))) {
                    applyHeading(controller.headingFix.heading);
                } else if (Math.cos(Math.toRadians(filter.targetAngle - controller.headingFix.heading)) < -Math.cos(Math.toRadians(maxError))) {
                    applyHeading(controller.headingFix.heading - 180.0F);
                } else {
                    turnDisabled = false;
                    offCourse = false;
                }
            } else if (!controller.navigation.active || !(Math.abs(filter.smoothedTurnRate) < 80.0)) {
                turnDisabled = false;
                offCourse = false;
            } else if (Math.cos(Math.toRadians(filter.targetAngle - commandedHeading)) > Math.cos(Math.toRadians(maxError))) {
                applyHeading((float) commandedHeading);
            } else if (Math.cos(Math.toRadians(filter.targetAngle - commandedHeading)) < -Math.cos(Math.toRadians(maxError))) {
                applyHeading((float) commandedHeading - 180.0F);
            } else {
                turnDisabled = false;
                offCourse = false;
            }
        } else {
            turnDisabled = false;
            offCourse = false;
        }
        // True only when applyHeading ran in this call.
        return turnApplied;
    }

    void setHeading(double heading) {
        // Leaving holding mode makes update follow the gyro heading from now on. Both host
        // callbacks receive the same value.
        holding = false;
        this.targetHeading = heading;
        filter.targetAngle = heading;
        float value = (float) heading;
        controller.onHeadingChanged(value);
        controller.onMapHeadingChanged(value);
    }

    boolean isOffCourse() {
        return filter.isOffCourse();
    }

    double blendHeading() {
        double first;
        double second;
        // Differences over 180 are measured the short way round: error = 360 - |difference|.
        // Example: commanded 170 and filtered -170 differ by 340, so the error is 20.
        if (Math.abs(commandedHeading - filter.filteredHeading) > 180.0) {
            first = 360.0;
            second = Math.abs(commandedHeading - filter.filteredHeading);
        } else {
            first = commandedHeading;
            second = filter.filteredHeading;
        }
        this.headingError = Math.abs(first - second);
        double blended = 0.0;
        // Above 135, the commanded heading is flipped by 180 and normalized to (-180, 180] before
        // blending. The weight still comes from the error measured before the flip.
        if (headingError > 135.0 && headingError <= 180.0) {
            commandedHeading = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(commandedHeading + 180.0)), Math.cos(Math.toRadians(commandedHeading + 180.0))));
            // The weight on commandedHeading is error/180. Example: an error of 45 gives 0.25
            // commanded plus 0.75 filtered.
            blended = commandedHeading * (headingError / 180.0) + filter.filteredHeading * (1.0 - headingError / 180.0);
        } else if (headingError >= 0.0 && headingError <= 135.0) {
            blended = commandedHeading * (headingError / 180.0) + filter.filteredHeading * (1.0 - headingError / 180.0);
        }
        // setOffset normalizes the blend and rebases the gyro heading on it.
        filter.setOffset(blended);
        return headingError;
    }

    /**
     * The full path needs accel and gyro enabled and FLAG_AUTO_FLOOR clear. With accel only, snapping
     * still runs and the target follows targetAngle.
     */
    void update() {
        if (controller.accelEnabled && controller.gyroEnabled && !controller.isModeSet(MapController.FLAG_AUTO_FLOOR)) {
            boolean aligned;
            // alignHeading runs only after the host sets headingAlignEnabled.
            if (controller.headingAlignEnabled) {
                aligned = alignHeading();
            } else {
                aligned = false;
            }
            // While holding, the output follows the compass target. Once more than 7 s have passed
            // since lastHoldTime without a snap, the window returns to 22.5.
            if (holding) {
                targetHeading = filter.targetAngle;
                if (System.currentTimeMillis() - lastHoldTime > 7000L && !aligned) {
                    maxError = 22.5;
                }
            } else {
                targetHeading = filter.filteredHeading;
            }
            // A snap ends holding, narrows the window and counts one tack. With no filter update
            // for 25 s, the window widens again.
            if (aligned) {
                holding = false;
                maxError = 11.25;
                tackCount++;
            } else if (System.currentTimeMillis() - filter.lastUpdate > 25000L) {
                maxError = 22.5;
            }
        } else if (controller.accelEnabled) {
            // With accel only, snaps can still rebase the gyro heading, but the output stays on
            // targetAngle.
            alignHeading();
            targetHeading = filter.targetAngle;
        }
    }

    void reset() {
        // -1 makes the next setSensors bring sampleCount to 0. updateHeading then reseeds the
        // heading from the compass, and updateTurn skips integrating that sample.
        filter.sampleCount = -1;
        maxError = 22.5;
        headingOffset = 0.0;
        holding = true;
        lastHoldTime = System.currentTimeMillis();
        lastReset = System.currentTimeMillis();
        // Fresh timestamps keep the first time step after a reset from spanning the idle time.
        filter.lastNanos = System.nanoTime();
        filter.nowNanos = System.nanoTime();
        filter.prevFrameNanos = System.nanoTime();
        filter.frameNanos = System.nanoTime();
        filter.lastUpdate = System.currentTimeMillis();
        tackCount = 0;
    }

    boolean isReady() {
        // While holding with no snap yet, a flagged filter keeps this not ready. Otherwise the
        // hold is released, and later calls return true.
        if (holding && !turnApplied) {
            if (filter.flagged) {
                return false;
            }
            holding = false;
        }
        return true;
    }

    /**
     * Holds per-sample sensor state and the derived headings. As an inner class, it reads and
     * writes the outer controller's offsets directly.
     */
    class HeadingFilter {
        private float[] gravityDir;
        private float[] magneticDir;
        private double dtSeconds;
        private double projectedSpeed;
        private double filteredSpeed;
        private double smoothFactor;
        private double gyroBias;
        private double frameDt;
        private double turnAccel;
        double magnitude;
        float headingBias;
        double turnRate;
        double smoothedTurnRate;
        double targetBearing;
        double smoothedAccel;
        double accelDiff;
        private float[] accel;
        private float[] gyro;
        private float[] magnetic;
        private float rotation;
        private double accelMagnitude;
        /**
         * Starts at -1 so that the first setSensors makes it 0, which marks the seeding sample.
         */
        int sampleCount;
        /**
         * Starting avgMagnitude equal to referenceMagnitude, and deviation at -35 to cancel
         * offsetLimit 35, makes isOffCourse start false.
         */
        private double avgMagnitude;
        float deviation;
        private long lastNanos;
        private long nowNanos;
        private double prevProjected;
        double filteredHeading;
        private float heading;
        private double headingDelta;
        private double targetSmoothed;
        double targetAngle;
        double smoothedTarget;
        private double gyroOffset;
        public double rawBearingValue;
        float rawHeading;
        private float prevRaw;
        private long prevFrameNanos;
        private long frameNanos;
        boolean idle;
        double maxOffset;
        boolean flagged;
        private boolean wasNear;
        long lastUpdate;
        long lastCheck;
        
        HeadingFilter() {
            this.sampleCount = -1;
            this.avgMagnitude = 35.0;
            this.deviation = -35.0f;
            this.lastNanos = System.nanoTime();
            this.nowNanos = System.nanoTime();
            this.prevProjected = 0.0;
            this.filteredHeading = 0.0;
            this.heading = 90.0f;
            this.headingDelta = 0.0;
            this.targetSmoothed = 0.0;
            this.targetAngle = 0.0;
            this.smoothedTarget = 0.0;
            this.gyroOffset = 0.0;
            this.rawBearingValue = 0.0;
            this.rawHeading = 0.0f;
            this.prevRaw = 0.0f;
            this.prevFrameNanos = System.nanoTime();
            this.frameNanos = System.nanoTime();
            this.idle = false;
            // Limit for |accelDiff| in isSteady.
            this.maxOffset = 2000.0;
            this.flagged = false;
            this.wasNear = false;
            this.lastUpdate = System.currentTimeMillis();
            this.lastCheck = System.currentTimeMillis();
        }
        
        // Integrates the gyro rate projected on the vertical axis into the heading.
        void updateTurn() {
            // g is the share of gravity on the x and y axes, and tilt is the remainder, so the y
            // and z rates are weighted by how each axis lines up with vertical. A flat device,
            // with gravity only on z, gives g 0 and uses gyro[2] alone.
            double g = Math.sqrt(Math.pow(this.accel[0], 2.0) + Math.pow(this.accel[1], 2.0)) / this.accelMagnitude;
            double tilt = Math.sqrt(1.0 - Math.pow(g, 2.0));
            this.projectedSpeed = this.gyro[1] * g + this.gyro[2] * tilt;
            // Rates below 0.17 in magnitude count as zero, so drift at rest is not integrated.
            this.filteredSpeed = (Math.abs(this.projectedSpeed) < 0.17) ? 0.0 : this.projectedSpeed;
            this.nowNanos = System.nanoTime();
            this.dtSeconds = (this.nowNanos - this.lastNanos) / 1.0E9;
            // Trapezoid rule on the mean of this rate and the previous one, treated as radians per
            // second by Math.toDegrees. Example: 0.5 and 0.3 over 0.02 s give 0.008 rad, a delta
            // of about -0.46°.
            if (this.sampleCount > 0) {
                this.headingDelta = -Math.toDegrees((this.filteredSpeed + this.prevProjected) * this.dtSeconds * 0.5d);
                this.heading = (float) (this.heading + this.headingDelta);
                // Wraps heading + headingOffset to (-180, 180] via atan2.
                this.filteredHeading = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(heading + headingOffset)), Math.cos(Math.toRadians(heading + headingOffset))));
            }
            // Computed even on samples that skip integration, reusing the last headingDelta.
            this.turnRate = this.headingDelta / this.dtSeconds;
            this.prevProjected = this.filteredSpeed;
            this.lastNanos = this.nowNanos;
        }
        
        void setOffset(double offset) {
            // The integrated heading restarts at 0, so filteredHeading equals the wrapped offset.
            // Example: 350 becomes -10 until the next turn.
            HeadingController.this.headingOffset = offset;
            this.heading = 0.0f;
            this.filteredHeading = Math.toDegrees(Math.atan2(Math.sin(Math.toRadians(offset)), Math.cos(Math.toRadians(offset))));
        }
        
        void setSensors(float[] accel, float[] mag, float[] gyro, float rotation) {
            // Cloning lets the caller reuse its arrays between samples.
            this.accel = accel.clone();
            this.magnetic = mag.clone();
            this.gyro = gyro.clone();
            this.rotation = rotation;
            this.sampleCount++;
            this.accelMagnitude = Math.sqrt(Math.pow(this.accel[0], 2.0) + Math.pow(this.accel[1], 2.0) + Math.pow(this.accel[2], 2.0));
            this.gravityDir = new float[3];
            this.gravityDir[0] = (float)(-(this.accel[0] / this.accelMagnitude));
            this.gravityDir[1] = (float)(-(this.accel[1] / this.accelMagnitude));
            this.gravityDir[2] = (float)(-(this.accel[2] / this.accelMagnitude));
            this.magnitude = (float)Math.sqrt(Math.pow(this.magnetic[0], 2.0) + Math.pow(this.magnetic[1], 2.0) + Math.pow(this.magnetic[2], 2.0));
            // Running average, 90% old and 10% new, which isOffCourse tests against
            // referenceMagnitude.
            this.avgMagnitude = this.avgMagnitude * 0.9 + this.magnitude * 0.1;
            this.magneticDir = new float[3];
            this.magneticDir[0] = (float)(this.magnetic[0] / this.magnitude);
            this.magneticDir[1] = (float)(this.magnetic[1] / this.magnitude);
            this.magneticDir[2] = (float)(this.magnetic[2] / this.magnitude);
            // Math.toDegrees implies that rotation arrives in radians.
            this.rawHeading = (float)Math.toDegrees(this.rotation);
            // targetBearing is rawHeading + declination + trimOffset wrapped to (-180, 180].
            // Example: a raw 170 plus 15 gives 185, stored as -175.
            final double n = Math.sin((this.rawHeading + HeadingController.this.declination + HeadingController.this.trimOffset) * Math.PI / 180.0);
            final double n2 = this.rawHeading + HeadingController.this.declination + HeadingController.this.trimOffset;
            this.targetBearing = Math.atan2(n, Math.cos(n2 * Math.PI / 180.0)) / Math.PI * 180.0;
            this.frameNanos = System.nanoTime();
        }
        
        void updateHeading() {
            // At sampleCount 0, the first sample after construction or reset, the gyro heading and
            // target are seeded from the compass and no turn is carried over.
            if (this.sampleCount == 0) {
                this.heading = (float)(this.rawHeading + HeadingController.this.declination + HeadingController.this.trimOffset);
                this.targetSmoothed = this.rawHeading;
                this.headingDelta = 0.0;
            }
            this.smoothFactor = 0.02;
            // Unwraps targetSmoothed toward rawHeading so the blend takes the short way. Example:
            // 179 against a raw -179 becomes -181 before blending.
            if (this.targetSmoothed - this.rawHeading > 180.0) {
                this.targetSmoothed -= 360.0;
            }
            else if (this.targetSmoothed - this.rawHeading < -180.0) {
                this.targetSmoothed += 360.0;
            }
            // Complementary filter: it adds the latest gyro delta and pulls 2% toward the compass
            // on each call.
            this.targetSmoothed = (this.targetSmoothed + this.headingDelta) * (1.0 - this.smoothFactor) + this.smoothFactor * this.rawHeading;
            double c;
            double n;
            if (HeadingController.this.controller.gyroEnabled) {
                c = Math.sin((this.targetSmoothed + HeadingController.this.declination + HeadingController.this.trimOffset) * Math.PI / 180.0);
                n = this.targetSmoothed + HeadingController.this.declination + HeadingController.this.trimOffset;
            }
            else {
                // Without the gyro, smoothedCourse moves 8% per call toward targetBearing after
                // the same unwrap. Declination and trim are already in targetBearing.
                if (HeadingController.this.smoothedCourse - this.targetBearing > 180.0) {
                    HeadingController.this.smoothedCourse -= 360.0;
                }
                else if (HeadingController.this.smoothedCourse - this.targetBearing < -180.0) {
                    HeadingController.this.smoothedCourse += 360.0;
                }
                HeadingController.this.smoothedCourse = HeadingController.this.smoothedCourse * 0.92 + this.targetBearing * 0.08;
                c = Math.sin(HeadingController.this.smoothedCourse * Math.PI / 180.0);
                n = HeadingController.this.smoothedCourse;
            }
            this.targetAngle = Math.atan2(c, Math.cos(n * Math.PI / 180.0)) / Math.PI * 180.0;
        }
        
        void updateTarget() {
            // Overwrites targetAngle with the compass bearing, replacing any value updateHeading
            // set.
            this.targetAngle = this.targetBearing;
            double n = this.targetBearing;
            // The host's locked heading is used only while headingFix is under 3 s old and
            // lockedHeading is set, meaning not Float.MAX_VALUE.
            if (System.currentTimeMillis() - HeadingController.this.controller.headingFix.timestamp < 3000L && HeadingController.this.controller.lockedHeading != Float.MAX_VALUE) {
                // Hysteresis: the lock engages within 25° (0.436 rad), holds while within 50°
                // (0.873 rad), and releases beyond that.
                if (!this.wasNear && Math.cos((HeadingController.this.controller.headingController.filter.targetAngle - HeadingController.this.controller.lockedHeading) * Math.PI / 180.0) > Math.cos(0.4363323129985824)) {
                    this.wasNear = true;
                    n = HeadingController.this.controller.lockedHeading;
                }
                else if (this.wasNear) {
                    if (Math.cos((HeadingController.this.controller.headingController.filter.targetAngle - HeadingController.this.controller.lockedHeading) * Math.PI / 180.0) > Math.cos(0.8726646259971648)) {
                        n = HeadingController.this.controller.lockedHeading;
                    }
                    else {
                        this.wasNear = false;
                    }
                }
                else {
                    this.wasNear = false;
                }
            }
            // Keeps 90% of the old smoothedTarget on each call. Example: moving from 0 toward 20
            // gives 2.
            this.smoothFactor = 0.9;
            if (this.smoothedTarget - n > 180.0) {
                this.smoothedTarget -= 360.0;
            }
            else if (this.smoothedTarget - n < -180.0) {
                this.smoothedTarget += 360.0;
            }
            this.smoothedTarget = n * (1.0 - this.smoothFactor) + this.smoothFactor * this.smoothedTarget;
            this.smoothedTarget = Math.atan2(Math.sin(this.smoothedTarget * Math.PI / 180.0), Math.cos(this.smoothedTarget * Math.PI / 180.0)) / Math.PI * 180.0;
        }
        
        /**
         * Returns flagged, so true means the filter is flagged; alignHeading snaps only when this
         * is false.
         */
        boolean isSteady() {
            if (HeadingController.this.controller.accelEnabled && HeadingController.this.controller.gyroEnabled) {
                this.frameDt = (this.frameNanos - this.prevFrameNanos) / 1.0E9;
                // The compass rate is updated only while the raw heading keeps its sign, which
                // skips jumps across ±180 (and through 0). Otherwise the previous turnAccel is
                // reused.
                if (this.rawHeading * this.prevRaw > 0.0f) {
                    this.turnAccel = (this.rawHeading - this.prevRaw) / this.frameDt;
                }
                // smoothedAccel is a 10% EMA of the compass rate divided by 13, and
                // smoothedTurnRate is a 5% EMA of the gyro rate. Their difference measures how
                // much the two disagree.
                this.smoothedAccel = this.smoothedAccel * 0.9 + this.turnAccel * 0.1 / 13.0;
                this.smoothedTurnRate = this.smoothedTurnRate * 0.95 + this.turnRate * 0.05;
                this.accelDiff = this.smoothedAccel - this.smoothedTurnRate;
                // Checks run only when lastCheck is over 3 s old. lastCheck moves only when
                // flagging, so a flag holds for at least 3 s while a clear state is rechecked on
                // every call.
                if (System.currentTimeMillis() - this.lastCheck > 3000L) {
                    if (Math.abs(this.accelDiff) > this.maxOffset || this.isOffCourse()) {
                        this.flagged = true;
                        this.lastCheck = System.currentTimeMillis();
                    }
                    else {
                        this.flagged = false;
                    }
                }
                // Saving this frame makes the next call's rate span one setSensors interval.
                this.prevRaw = this.rawHeading;
                this.prevFrameNanos = this.frameNanos;
            }
            else if (HeadingController.this.controller.accelEnabled && !HeadingController.this.controller.gyroEnabled) {
                if (System.currentTimeMillis() - this.lastCheck > 3000L) {
                    if (!this.isOffCourse()) {
                        this.flagged = false;
                    }
                    else {
                        this.flagged = true;
                        this.lastCheck = System.currentTimeMillis();
                    }
                }
            }
            else if (!HeadingController.this.controller.accelEnabled && !HeadingController.this.controller.gyroEnabled) {
                // With neither sensor enabled, the flag is left as it is.
                this.idle = true;
            }
            return this.flagged;
        }
        
        /**
         * True when avgMagnitude is 30 or more away from 35, or when deviation + 35 is 40 or more
         * away from 0. Example: an avgMagnitude of 70 is 35 away, so this returns true.
         */
        boolean isOffCourse() {
            return !(Math.abs(this.avgMagnitude - HeadingController.referenceMagnitude) < HeadingController.magnitudeTolerance) || !(Math.abs(this.deviation + HeadingController.offsetLimit) < HeadingController.offsetTolerance);
        }
    }
}
