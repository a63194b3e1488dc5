package com.zalnevex.motion.maneuver.tracker;

import com.alvivel.common.vector.VectorMath;
import com.alvivel.common.vector.VectorSearch;
import com.alvivel.core.data.Sample;
import com.alvivel.events.SpeedSample;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks one period after start(): vectors are kept from three windows at 0–30 ms, 1940–2060 ms
 * and 3940–4060 ms after the start time. A later sample triggers a single evaluation, and a
 * template is reported only when all checks pass.
 */
class PeriodDetector {

    /**
     * Milliseconds apart for the sliding windows to find peaks within.
     */
    private static final long SPEED_OFFSET_MS = 2000;

    /**
     * Threshold after which the intervals to look for peaks begin.
     */
    private static final long INTERVAL1_START_MS = SPEED_OFFSET_MS - 60;

    /**
     * Threshold after which the intervals to look for peaks end.
     */
    private static final long INTERVAL1_END_MS = SPEED_OFFSET_MS + 60;

    /**
     * Threshold after which the intervals to look for peaks begin.
     */
    private static final long INTERVAL2_START_MS = 2*SPEED_OFFSET_MS - 60;

    /**
     * Threshold after which the intervals to look for peaks end.
     */
    private static final long INTERVAL2_END_MS = 2*SPEED_OFFSET_MS + 60;

    /**
     * Threshold after which the detection ends.
     */
    private static final long DETECT_END_MS = 2*SPEED_OFFSET_MS + 25;

    /**
     * Cosine Similarity threshold for "consistent" shape.
     * 0.809 for +/-36 degrees,
     * 0.766 for +/-40 degrees,
     * 0.707 for +/-45 degrees
     */
    private static final double CONSISTENTSHAPE_THRESHOLD = 0.809;

    /**
     * Threshold for the spread of vectors.
     * Every pair of the three stored samples must come within this distance of each other.
     */
    private static final double SPREAD_THRESHOLD = 8.0;

    /**
     * State value indicating that we are looking for peaks but don't have something yet.
     */
    private static final int STATE_LOOKING = 1;

    /**
     * State value indicating that we saw a consistent signal arriving at a peak point.
     */
    private static final int STATE_DETECTED = 2;

    private int state;
    private long startTime;
    private List<SpeedSample> events;
    private List<double[]> primarySamples = new ArrayList<>(3);
    private List<double[]> secondarySamples = new ArrayList<>(3);
    private TemplateListener listener;
    private double[] lastVector;

    public PeriodDetector(TemplateListener listener) {
        this.startTime = 0;
        this.events = new ArrayList<>();
        this.state = 0;
        this.listener = listener;
    }

    /**
     * Return a value indicating relative peak direction, from the speed samples.
     * NOTE: requires at least one speed sample.
     * Returns 0 if the successive differences change sign, otherwise the last difference,
     * whose sign gives the direction.
     */
    private double peakDirection(List<SpeedSample> vels) {
        // The iterator throws on an empty list. The only caller checks for at least three events
        // first.
        SpeedSample start = vels.iterator().next();
        double d1 = 0;
        for (SpeedSample v : vels) {
            // The first pass compares the first sample with itself, so the first difference is
            // always 0. A zero difference never counts as a sign change. Example: accelZ 1, 2, 4
            // returns 2, while 1, 3, 2 returns 0.
            double d2 = v.getAccelZ() - start.getAccelZ();
            if ((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) {
                // It didn't just increment then decrement. Call this no result.
                return 0;
            }
            start = v;
            d1 = d2;
        }
        return d1;
    }

    private void storeSample(Sample sample, int idx) {
        // Before storing the sample, make sure its components don't sum to zero.
        double sum = 0;
        // A null sample or null values leave the sum at 0, so nothing is stored.
        if (sample != null && sample.getValues() != null) {
            for (int i = 0; i < sample.getValues().length; i++) {
                sum += sample.getValues()[i] ;
            }
        }
        if (Math.abs(sum) < 0.000001) {
            return;
        }
        if (sample != null) {
            setSlot(secondarySamples, idx, sample.getValues());
        }
    }

    /**
     * If an earlier slot was never filled, add appends, so the vector lands at a lower index than
     * idx.
     */
    private void setSlot(List<double[]> dest, int idx, double[] vec) {
        if (dest.size() <= idx) {
            dest.add(vec);
        } else {
            dest.set(idx, vec);
        }
    }

    /**
     * Whether the associated angles for present samples are not too far apart.
     */
    private boolean isWithinSpread(Sample s0) {
        // With fewer than three stored samples, or no sample at evaluation, the check passes.
        // Otherwise every pair must differ by less than 8 in every component.
        if (secondarySamples.size() < 3) {
            return true;
        }
        if (s0 == null) {
            return true;
        }
        if (VectorMath.chebyshevDistance(secondarySamples.get(0), secondarySamples.get(1)) >= SPREAD_THRESHOLD) {
            return false;
        }
        if (VectorMath.chebyshevDistance(secondarySamples.get(0), secondarySamples.get(2)) >= SPREAD_THRESHOLD) {
            return false;
        }
        if (VectorMath.chebyshevDistance(secondarySamples.get(1), secondarySamples.get(2)) >= SPREAD_THRESHOLD) {
            return false;
        }
        return true;
    }

    /**
     * Combine array elements from the samples, and return it normalized, inverting if the expected pattern goes negative-positive.
     */
    private double[] combineVectors(List<double[]> elems, double expected) {
        // When expected is not positive, the sum is negated. A zero sum makes the norm 0, and the
        // division then yields NaN components.
        double[] result = new double[3];
        for (double[] vec : elems) {
            for (int i = 0; i < vec.length; i++) {
                double val = vec[i];
                if (expected > 0) {
                    result[i] = val + result[i];
                } else {
                    result[i] = result[i] - val;
                }
            }
        }
        double n = VectorMath.norm(result);
        for (int i = 0; i < result.length; i++) {
            result[i] /= n;
        }
        return result;
    }

    private boolean isConsistent(List<double[]> samples) {
        // Every pair must be within about 36 degrees, since cosine 0.809 corresponds to that
        // angle. Fewer than three windows fails.
        if (samples.size() < 3) {
            return false;
        }
        double cs = VectorSearch.cosineSimilarity(samples.get(0), samples.get(1));
        if (cs < CONSISTENTSHAPE_THRESHOLD) {
            return false;
        }
        cs = VectorSearch.cosineSimilarity(samples.get(0), samples.get(2));
        if (cs < CONSISTENTSHAPE_THRESHOLD) {
            return false;
        }
        cs = VectorSearch.cosineSimilarity(samples.get(1), samples.get(2));
        if (cs < CONSISTENTSHAPE_THRESHOLD) {
            return false;
        }
        return true;
    }

    private void clearWindows() {
        primarySamples = new ArrayList<>(3);
        secondarySamples = new ArrayList<>(3);
        events.clear();
    }

    public void reset() {
        state = 0;
        startTime = 0;
        clearWindows();
    }

    public void start(long t) {
        state = STATE_LOOKING;
        this.events.clear();
        this.startTime = t;
    }

    public void onSample(long msecs, double[] angle, Sample direct) {
        // Collect samples for a few windows, and then if no peaks are found, reset.
        if (!isActive()) {
            return;
        }
        // start() uses the triggering sample's timestamp, so that same sample has pt 0 and fills
        // slot 0.
        long pt = msecs - startTime;
        if (pt <= 30) {
            // Store the angle (and sample too) for use in case we find peaks in either interval.
            setSlot(primarySamples, 0, angle);
            storeSample(direct, 0);
        } else if (pt <= INTERVAL1_END_MS && pt >= INTERVAL1_START_MS) {
            setSlot(primarySamples, 1, angle);
            storeSample(direct, 1);
        } else if (pt <= INTERVAL2_END_MS && pt >= INTERVAL2_START_MS) {
            setSlot(primarySamples, 2, angle);
            storeSample(direct, 2);
        } else if (pt > DETECT_END_MS) {
            // Process accumulated samples.
            // If we had sufficient samples, combine them into a single normalized vector.
            state = 0;
            // Cleared before any check, so each start() gives exactly one evaluation. Later
            // samples are ignored until start() is called again.
            List<double[]> samples = primarySamples;
            // Check whether all the samples produce a consistent shape when plotted together.
            if (!isConsistent(samples)) {
                clearWindows();
                return;
            }
            // check whether the associated angles for present samples are not too far apart.
            if (!isWithinSpread(direct)) {
                clearWindows();
                return;
            }
            // Force some strength; at least three samples found.
            if (events.size() < 3) {
                clearWindows();
                return;
            }
            if (events.size() >= 3) {
                double pk = peakDirection(events);
                // A 0 means accelZ did not move monotonically, so nothing is reported.
                if (pk > 0 || pk < 0) {
                    // Flip the summation of vectors in case we expect it to go from - to + values.
                    lastVector = combineVectors(samples, pk);
                    // Rotation 1 marks templates from this detector. TemplateMatcher reports 0.
                    listener.onTemplate(lastVector, 1);
                    state = STATE_DETECTED;
                }
            }
            clearWindows();
        }
    }

    public void addEvent(SpeedSample sample) {
        // Events are kept only while looking, and start() discards earlier ones.
        if (isActive()) {
            this.events.add(sample);
        }
    }

    public boolean isActive() {
        return state == STATE_LOOKING;
    }
}
