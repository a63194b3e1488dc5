package com.zalnevex.motion.maneuver.tracker;

import com.alvivel.common.vector.VectorMath;
import com.alvivel.core.data.Sample;
import java.util.Arrays;

/**
 * Orientation matching using accumulated direction vectors.
 * While locked, the lock is lost when the direction leaves the anchor or the direct sample moves
 * away from the stored one. While the correlation stays low, direction vectors are accumulated;
 * once it recovers, the normalized accumulation is reported if it is long enough.
 */
class TemplateMatcher {

    /**
     * Threshold for persistent correlation signal.
     */
    private static final double CORR_THRESHOLD = 0.95;

    private static final double MOVE_THRESHOLD = 1;

    private static final double VERTICAL_THRESHOLD = 4;

    /**
     * How many cycles to accumulate in an attempt to find a peak, before giving up.
     */
    private static final int MAX_ACCUM_CYCLES = 100;

    private double[] anchor;

    /**
     * 0 idle, 1 locked, 2 template reported.
     */
    private int state;

    private double[] previous;

    /**
     * Sum of direction vectors collected while locked.
     */
    private double[] accumulator;

    private int stableFrames;

    private TemplateListener listener;

    public TemplateMatcher(TemplateListener listener) {
        this.accumulator = new double[]{0,0,0};
        this.state = 0;
        this.listener = listener;
    }

    /**
     * Compare whether every value in A is within a threshold from the corresponding one in B
     */
    private boolean isClose(double[] normVec, double[] orientation, double thresh) {
        // Loops over normVec's length, so orientation must be at least as long. A difference equal
        // to the threshold still counts as close.
        for (int i = 0; i < normVec.length; i++) {
            if (Math.abs(normVec[i] - orientation[i]) > thresh) {
                // It's off by more than the threshold, so don't consider it a match.
                return false;
            }
        }
        return true;
    }

    public void reset() {
        this.state = 0;
    }

    public void begin(double[] normVec, Sample directSample) {
        this.state = 1;
        // The accumulator is zeroed in place; the listener only ever received copies of it.
        VectorMath.zero(this.accumulator);
        stableFrames = 0;
        // Set an anchor of the present orientation, so we can check against position reference.
        this.anchor = Arrays.copyOf(normVec, 3);
        // If I have a direct sample, store it to check against later.
        if (directSample != null) {
            this.previous = Arrays.copyOf(directSample.getValues(), 3);
        } else {
            this.previous = null;
        }
    }

    /**
     * Process one sample while locked.
     */
    public void update(double[] normVec, Sample directSample, double relCorr, double[] currDir) {
        // After a report, state is 2 and updates are ignored until begin() is called again.
        if (!this.isLocked()) {
            // Not engaged so do nothing.
            return;
        }
        // Check if the direction is still close to the reference.
        if (!isClose(normVec, this.anchor, MOVE_THRESHOLD)) {
            // Something is off.
            this.state = 0;
            VectorMath.zero(this.accumulator);
            return;
        }
        if (directSample != null && this.previous != null && !isClose(directSample.getValues(), this.previous, VERTICAL_THRESHOLD)) {
            // The direct sample moved too far from the stored one.
            this.state = 0;
            VectorMath.zero(this.accumulator);
            return;
        }
        // stableFrames counts low-correlation frames since begin() and is not reset by high ones.
        // The 100th such frame gives up, so at most 99 vectors are summed.
        if (relCorr < CORR_THRESHOLD) {
            // Low correlation: keep accumulating.
            this.stableFrames++;
            if (this.stableFrames < MAX_ACCUM_CYCLES) {
                VectorMath.addInPlace(this.accumulator, currDir);
            } else {
                // Have accumulated for long enough and not found anything - return.
                VectorMath.zero(this.accumulator);
                this.state = 0;
            }
        } else {
            // stable
            // Report the accumulated direction if it is long enough.
            double n = VectorMath.norm(this.accumulator);
            // A shorter sum, such as (0.3, 0.4, 0) with norm 0.5, is not reported, and the matcher
            // stays locked.
            if (n >= 1) {
                VectorMath.divideInPlace(this.accumulator, n);
                this.state = 2;
                // A copy, since the accumulator is zeroed in place when the matcher starts over.
                this.listener.onTemplate(this.accumulator.clone(), 0);
            }
        }
    }

    public boolean isLocked() {
        return this.state == 1;
    }
}
