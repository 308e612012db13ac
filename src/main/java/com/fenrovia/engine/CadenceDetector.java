/*
 * Turns accelerometer readings into stroke (step) events and hands them to the host's step tracker
 * on a timed loop. accumulate sums raw x, y, z samples. On each tick of TickHandler, scheduleTick
 * takes the magnitude of the averaged vector, subtracts 9.8, and pushes the result through
 * pushSample's 32-tap filter into detectStroke. findCandidate then matches the current position
 * against the route segments, and either the stroke's power or its projection onto the matched
 * segment goes to the step tracker, chosen by the host's mode flags. Stroke state (strokeCount,
 * strokeReady, power, pullForce) is shared across these calls, and pushSample runs before
 * findCandidate in each tick, so pullForce uses the latest power.
 */
package com.fenrovia.engine;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

class CadenceDetector {
    MapCore host;
    List<CellPositionModel> segments;
    /**
     * Angle in degrees. findCandidate sets hasTarget only when the heading is within this many
     * degrees of the matched segment's line, in either direction along it.
     */
    float threshold;
    private final float minDelta;
    /**
     * These feed detectStroke's linear calibration: power = gain * (dragFactor * (calibScale *
     * strokeRate + calibSlope) + calibOffset + offset).
     */
    private double calibScale;
    private double calibSlope;
    private double calibOffset;
    private final int windowSize;
    /**
     * Ring buffer of the last windowSize filter inputs. writeIndex is the slot for the next sample
     * and can equal windowSize between calls; pushSample wraps it before writing.
     */
    private double[] window;
    private int writeIndex;
    /**
     * True while detectStroke waits for the filtered value to exceed +peakThreshold, and false
     * while it waits for the value to drop below -peakThreshold.
     */
    private boolean rising;
    private double filtered;
    /**
     * In threshold mode this counts in halves (0.5 per crossing); in external mode it counts whole
     * steps. lastCount holds its integer part at the last recorded stroke.
     */
    private float strokeCount;
    /**
     * Set when detectStroke records a stroke and cleared by consumeStrokeCount. scheduleTick
     * dispatches a step only while it is set.
     */
    private boolean strokeReady;
    private float strokeRate;
    private float power;
    /**
     * Stroke power projected onto the matched segment's direction. findCandidate computes it, and
     * scheduleTick passes its negation divided by 100.
     */
    private float pullForce;
    private int lastCount;
    private long lastStrokeNanos;
    private float totalPower;
    float bearing;
    boolean hasTarget;
    boolean onLine;
    float workRate;
    long lastStrokeMillis;
    /**
     * The filtered value must pass +10 and then -10 (or the reverse) to make one full stroke.
     */
    float peakThreshold;
    float dragFactor;
    int sampleCounter;
    /**
     * Running sums since the last tick, averaged and cleared by scheduleTick.
     */
    float sumX;
    float sumY;
    float sumZ;
    private long nowNanos;
    /**
     * Set when the perpendicular foot from the current position lands inside any segment, even one
     * farther than 5.
     */
    boolean hadCandidate;
    private CadenceDetector.TickHandler tickHandler;
    /**
     * In external step mode, each requestStart call produces one pulse, consumed by the next
     * detectStroke.
     */
    boolean pendingFlag;
    double gain;
    double offset;
    /**
     * Filter taps. Weight i multiplies the sample taken i calls ago, so firWeights[0] applies to
     * the newest value. The array length must equal windowSize.
     */
    final double[] firWeights = {0.003, 0.278, 0.556, 0.828, 1.083, 1.308, 1.492, 1.621, 1.682, 1.664, 1.56, 1.371, 1.102, 0.77,
            0.394, 0.001, -0.382, -0.728, -1.018, -1.236, -1.378, -1.445, -1.445, -1.392, -1.3, -1.183, -1.053, -0.918, -0.78,
            -0.638, -0.489, -0.326};
    
    /**
     * The stroke timers start at construction, so the first recorded stroke's rate is measured
     * from the moment the detector was created. The tick loop stays stopped until startLoop is
     * called.
     */
    CadenceDetector(final MapCore host) {
        this.writeIndex = 0;
        this.filtered = 0.0;
        this.strokeCount = 0.0f;
        this.strokeReady = false;
        this.windowSize = 32;
        this.window = new double[this.windowSize];
        this.rising = true;
        this.calibScale = 20.5;
        this.calibSlope = -0.265487;
        this.calibOffset = -5.84071;
        this.gain = 1.0;
        this.offset = 0.0;
        this.strokeRate = 0.0f;
        this.power = 0.0f;
        this.pullForce = 0.0f;
        this.lastCount = 0;
        this.lastStrokeNanos = System.nanoTime();
        this.totalPower = 0.0f;
        this.bearing = 0.0f;
        this.threshold = 55.0f;
        this.minDelta = 5.0f;
        this.workRate = 0.0f;
        this.lastStrokeMillis = System.currentTimeMillis();
        this.peakThreshold = 10.0f;
        this.dragFactor = 1.8f;
        this.sampleCounter = 0;
        this.tickHandler = new CadenceDetector.TickHandler(this);
        this.pendingFlag = false;
        this.host = host;
    }
    
    // Pushes a sample into the ring buffer and returns the FIR-filtered value.
    double pushSample(double rawValue) {
        // The previous call leaves writeIndex at windowSize. Wrapping only here keeps the write
        // inside the array.
        if (this.writeIndex == this.windowSize) {
            this.writeIndex = 0;
        }
        this.window[this.writeIndex] = rawValue;
        double sum = 0.0;
        // Walks backwards from the newest slot and wraps from 0 to the last slot, so tap i pairs
        // with the sample i steps older. Example: with writeIndex 1, taps 0, 1 and 2 read slots 1,
        // 0 and 31.
        int t1 = this.writeIndex;
        for (int i = 0; i < this.windowSize; ++i) {
            sum += this.firWeights[i] * this.window[t1];
            if (--t1 == -1) {
                t1 = this.windowSize - 1;
            }
        }
        ++this.writeIndex;
        this.filtered = sum;
        // Stroke detection runs on every filtered sample, so any push can record a stroke.
        this.detectStroke();
        return this.filtered;
    }
    
    void stopLoop() {
        // A message already queued still arrives, but scheduleTick then returns without
        // rescheduling, which ends the loop.
        this.tickHandler.running = false;
    }
    
    /**
     * The sums stay until the next tick averages and clears them. A sampleCounter of 0 at a tick
     * means no new readings arrived.
     */
    void accumulate(final float x, final float y, final float z) {
        this.sumX += x;
        this.sumY += y;
        this.sumZ += z;
        ++this.sampleCounter;
    }
    
    void startLoop(final int intervalMs) {
        this.tickHandler.running = true;
        // The first tick fires after intervalMs. Later ticks are timed by scheduleTick against a
        // 20 ms period.
        this.tickHandler.scheduleNext(intervalMs);
    }
    
    void detectStroke() {
        boolean pulse = false;
        // External mode ignores the filtered signal and pulses once per requestStart call.
        if (this.host.externalStepMode) {
            pulse = this.pendingFlag;
            this.pendingFlag = false;
        }
        else if (this.rising) {
            if (this.filtered > this.peakThreshold) {
                pulse = true;
                this.rising = false;
            }
            else {
                pulse = false;
            }
        }
        else if (this.filtered < -this.peakThreshold) {
            pulse = true;
            this.rising = true;
        }
        if (pulse) {
            if (this.host.externalStepMode) {
                ++this.strokeCount;
            }
            else {
                this.strokeCount += 0.5f;
            }
            // A stroke is recorded only when the integer count changes. In threshold mode the
            // first crossing moves 0.0 to 0.5 and is skipped; the second makes 1.0 and is
            // recorded.
            if (this.strokeCount != 0.0f && (int)this.strokeCount != this.lastCount) {
                this.nowNanos = System.nanoTime();
                // Example: strokes 0.5 s apart give dt 5e8 ns and strokeRate 2.0 per second. With
                // gain 1 and offset 0, power = 1.8 * (41 - 0.265487) - 5.84071 ≈ 67.48, and
                // workRate = 67.48 / 100 * 2 ≈ 1.35.
                final float dt = (float)(this.nowNanos - this.lastStrokeNanos);
                this.strokeRate = (float)(1.0E9 / dt);
                this.power = (float)(this.gain * (this.dragFactor * (this.calibScale * this.strokeRate + this.calibSlope) + this.calibOffset + this.offset));
                this.totalPower += this.power;
                this.lastCount = (int)this.strokeCount;
                this.lastStrokeNanos = this.nowNanos;
                this.strokeReady = true;
                this.lastStrokeMillis = System.currentTimeMillis();
                this.workRate = this.power / 100.0f * this.strokeRate;
            }
        }
    }
    
    void clearWindow() {
        // Zeroing the buffer keeps old samples out of the next filtered values. Stroke counts and
        // the rising state are kept.
        for (int i = 0; i < this.windowSize; i++) {
            this.window[i] = 0.0;
        }
        this.writeIndex = 0;
    }
    
    float consumeStrokeCount() {
        // Returns the running total, not the number of strokes since the last call.
        this.strokeReady = false;
        return this.strokeCount;
    }
    
    void resetStroke() {
        this.strokeCount = 0.0f;
        // strokeReady is set so the next tick consumes the reset. Because the count is zero,
        // scheduleTick then dispatches no step.
        this.strokeReady = true;
        this.strokeRate = 0.0f;
        this.power = 0.0f;
        this.lastCount = 0;
        this.totalPower = 0.0f;
    }
    
    double getFiltered() {
        return this.filtered;
    }
    
    float getWorkRate() {
        return this.workRate;
    }
    
    void scheduleTick() {
        // Returning here sends no further message, which is how stopLoop takes effect.
        if (!this.tickHandler.running) {
            return;
        }
        this.host.stepTracker.tick();
        this.host.updateSensors();
        ++this.tickHandler.tickCount;
        double result;
        // Uses the magnitude of the mean vector since the last tick. With no new samples, the
        // previous tick's value is reused, so the filter still gets one input per tick.
        if (this.sampleCounter == 0) {
            result = this.tickHandler.lastResult;
        }
        else {
            result = Math.pow(Math.pow(this.sumX / this.sampleCounter, 2.0) + Math.pow(this.sumY / this.sampleCounter, 2.0) + Math.pow(this.sumZ / this.sampleCounter, 2.0), 0.5);
            this.sumY = 0.0f;
            this.sumX = 0.0f;
            this.sumZ = 0.0f;
            this.sampleCounter = 0;
            this.tickHandler.lastResult = result;
        }
        long remainingNanos;
        // Repeats the step processing while the 20 ms schedule is behind.
        while (true) {
            if (this.host.route != null && this.host.route.isValid()) {
                // Subtracting 9.8 centres the magnitude near zero at rest, so the ±peakThreshold
                // crossings follow motion.
                this.pushSample(result - 9.8);
                this.findCandidate();
                if (this.strokeReady) {
                    this.consumeStrokeCount();
                    // consumeStrokeCount returns the running total, so this check only excludes
                    // the state right after resetStroke.
                    if (this.strokeCount != 0.0f) {
                        if (!this.host.navigation.active) {
                            this.host.onStepDetected();
                            // With mode bit 512 set, onStepIgnored is called whatever the other
                            // flags are.
                            if (this.host.isModeSet(512)) {
                                this.host.stepTracker.onStepIgnored();
                            }
                            else if (this.host.snapToLine || this.host.lineLocked) {
                                // hasTarget means the heading runs along the matched segment. In
                                // that case the step uses the projected pull instead of the raw
                                // power.
                                if (this.hasTarget) {
                                    this.host.stepTracker.onStepAlongLine((float)(-this.pullForce / 100.0));
                                }
                                else {
                                    this.host.stepTracker.onStep((float)(this.power / 100.0));
                                }
                            }
                            else if (this.host.accelEnabled) {
                                if (this.hasTarget) {
                                    this.host.stepTracker.onStepAlongLine((float)(-this.pullForce / 100.0));
                                }
                                else {
                                    this.host.stepTracker.onStep((float)(this.power / 100.0));
                                }
                            }
                            else {
                                this.host.stepTracker.onStepWithoutDirection();
                            }
                        }
                        else if (this.host.isModeSet(512)) {
                            this.host.stepTracker.onStepIgnored();
                        }
                        else if (this.host.gyroEnabled && this.host.accelEnabled) {
                            this.host.headingAlignEnabled = true;
                            this.host.stepTracker.onStep((float)(this.power / 100.0));
                        }
                        else {
                            this.host.stepTracker.onStepWithoutDirection();
                        }
                    }
                }
            }
            // This is the time left until tick tickCount is due on a 20 ms grid counted from
            // startNanos. Above 3 ms the loop stops. If the tick is more than 1 s late, the grid
            // restarts. Otherwise the loop advances one tick and processes the same input again.
            remainingNanos = this.tickHandler.tickCount * 20000000L + this.tickHandler.startNanos - System.nanoTime();
            if (remainingNanos > 3000000L) {
                break;
            }
            if (remainingNanos < -1000000000L) {
                this.tickHandler.startNanos = System.nanoTime();
                this.tickHandler.tickCount = 0L;
                break;
            }
            ++this.tickHandler.tickCount;
        }
        // Example: 12 ms remaining schedules the next tick in 7 ms, so the 5 ms margin lets it
        // arrive early. After a restart the delay is negative, which Handler treats as zero, so
        // the next tick runs at once.
        this.tickHandler.scheduleNext(remainingNanos / 1000000L - 5L);
    }
    
    boolean isRunning() {
        return this.tickHandler.running;
    }
    
    // Finds the nearest route segment within 5 m and checks whether the heading runs along it.
    boolean findCandidate() {
        // All result fields are cleared first, so a route without segments leaves no stale match.
        this.segments = null;
        this.hasTarget = false;
        this.onLine = false;
        this.hadCandidate = false;
        if (this.host.route == null || this.host.route.segments == null) {
            return this.hasTarget;
        }
        // Only candidates within 5 can win, so this starting value only has to exceed 5.
        double bestDist = 1000000.0;
        List<CellPositionModel> result = null;
        for (final List<CellPositionModel> segment : this.host.route.segments) {
            if (segment.size() < 1) {
                continue;
            }
            // Mode bits 32 or 128 keep only segments whose first point has endCount 1. Otherwise,
            // bits 2 or 8 keep only endCount 0. With none of these bits set, every non-empty
            // segment is tried.
            if (this.host.isModeSet(32) || this.host.isModeSet(128)) {
                if (segment.get(0).endCount != 1) {
                    continue;
                }
            }
            else if ((this.host.isModeSet(2) || this.host.isModeSet(8)) && segment.get(0).endCount != 0) {
                continue;
            }
            final double y1 = segment.get(0).latitude;
            final double x1 = segment.get(0).longitude;
            final double y2 = segment.get(segment.size() - 1).latitude;
            final double x2 = segment.get(segment.size() - 1).longitude;
            // Slope is longitude change per latitude change. Double.MAX_VALUE marks a segment of
            // constant latitude and 0 marks one of constant longitude; each has its own branch
            // below.
            final double slope = (y1 == y2) ? Double.MAX_VALUE : ((x2 - x1) / (y2 - y1));
            final double perpSlope = (slope == 0.0) ? Double.MAX_VALUE : ((slope == Double.MAX_VALUE) ? 0.0 : (-1.0 / slope));
            boolean intersects;
            double isectLat = y1;
            double isectLng = x1;
            if (slope != Double.MAX_VALUE && slope != 0.0) {
                final double b1 = x1 - slope * y1;
                final double perpIntercept = this.host.getLongitude() - this.host.getLatitude() * perpSlope;
                final double perpAtStart = this.host.getLatitude() * perpSlope + (x1 - y1 * perpSlope);
                final double perpAtEnd = this.host.getLatitude() * perpSlope + (x2 - y2 * perpSlope);
                // The point projects inside the segment when its longitude lies between the
                // perpendiculars through the two endpoints, evaluated at its own latitude. A
                // product of zero or less means it lies between them.
                if (!((this.host.getLongitude() - perpAtStart) * (this.host.getLongitude() - perpAtEnd) <= 0.0)) {
                    intersects = false;
                }
                else {
                    final double denominator = slope - perpSlope;
                    // Solves x = slope*y + b1 and x = perpSlope*y + perpIntercept for the foot of
                    // the perpendicular, in latitude and longitude.
                    isectLat = (perpIntercept - b1) / denominator;
                    isectLng = (slope * perpIntercept - perpSlope * b1) / denominator;
                    intersects = true;
                }
            }
            else if (slope == 0.0) {
                // Constant longitude: the foot takes the current latitude and keeps the segment's
                // longitude x1.
                if (!((this.host.getLatitude() - y1) * (this.host.getLatitude() - y2) <= 0.0)) {
                    intersects = false;
                }
                else {
                    isectLat = this.host.getLatitude();
                    intersects = true;
                }
            }
            else if (!((this.host.getLongitude() - x1) * (this.host.getLongitude() - x2) <= 0.0)) {
                intersects = false;
            }
            else {
                isectLng = this.host.getLongitude();
                intersects = true;
            }
            if (!intersects) {
                continue;
            }
            this.hadCandidate = true;
            final double dist = this.host.distance(this.host.getLongitude(), this.host.getLatitude(), isectLng, isectLat);
            // Because the comparison is strictly less-than, ties keep the earlier segment.
            if (dist <= 5.0 && dist < bestDist) {
                this.segments = segment;
                this.onLine = true;
                result = segment;
                bestDist = dist;
            }
        }
        if (this.onLine) {
            final double sy = result.get(0).latitude;
            final double sx = result.get(0).longitude;
            final double ey = result.get(result.size() - 1).latitude;
            final double ex = result.get(result.size() - 1).longitude;
            final double deltaY = sy - ey;
            final double deltaX = sx - ex;
            final double dist2 = Math.sqrt(Math.pow(deltaY, 2.0) + Math.pow(deltaX, 2.0));
            // Projects power onto the unit vector from the segment's end to its start, weighted by
            // the cosine and sine of (90 - heading).
            this.pullForce = (float)(this.power * Math.cos(((90.0f - this.host.getHeading()) / 180.0f) * Math.PI) * (deltaY / dist2) + this.power * Math.sin(((90.0f - this.host.getHeading()) / 180.0f) * Math.PI) * (deltaX / dist2));
            this.bearing = (float)MapCore.bearing(sy, sx, ey, ex);
            this.host.setLineBearing(this.bearing);
            // Requiring |sin| below sin(threshold) accepts headings near the bearing or near its
            // reverse. Example with threshold 55 and bearing 90: heading 100 gives 0.17 < 0.82,
            // and heading 270 gives 0, so both match.
            if (Math.abs(Math.sin((this.host.getHeading() - this.bearing) * Math.PI / 180.0)) < Math.sin(this.threshold * Math.PI / 180.0)) {
                this.hasTarget = true;
            }
        }
        return this.hasTarget;
    }
    
    void requestStart() {
        this.pendingFlag = true;
    }
    
    /**
     * Android Handler that drives the tick loop. It holds the detector through a WeakReference, so
     * queued messages do not keep the detector reachable.
     */
    static class TickHandler extends Handler
    {
        boolean running;
        int intervalMs;
        /**
         * Ticks elapsed since startNanos on the 20 ms grid that scheduleTick checks.
         */
        long tickCount;
        long startNanos;
        /**
         * The last computed magnitude, reused on ticks that have no new samples.
         */
        double lastResult;
        private WeakReference<CadenceDetector> owner;
        
        TickHandler(final CadenceDetector detector) {
            this.running = false;
            this.intervalMs = 100;
            this.tickCount = 0L;
            this.startNanos = System.nanoTime();
            this.lastResult = 0.0;
            this.owner = new WeakReference<CadenceDetector>(detector);
        }
        
        void scheduleNext(final long delayMs) {
            // Removing any pending message 0 first keeps at most one tick queued.
            this.removeMessages(0);
            this.sendMessageDelayed(this.obtainMessage(0), delayMs);
        }
        
        @Override
        public void handleMessage(final Message msg) {
            // Once the detector is gone, the loop ends.
            if (this.owner.get() == null) {
                return;
            }
            if (this.owner.get() != null) {
                this.owner.get().scheduleTick();
            }
        }
    }
}
