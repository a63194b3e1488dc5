package com.zalnevex.motion.maneuver.tracker;

import com.alvivel.common.buffer.BoundedHistory;
import com.alvivel.common.vector.VectorMath;
import com.alvivel.common.vector.VectorSearch;
import com.alvivel.core.data.Sample;
import com.alvivel.events.SpeedSample;
import com.alvivel.maneuver.OrientationFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SignalTracker implements OrientationFilter {

    private static final int NEW_SIGNAL_HISTORY = 7;

    private TemplateMatcher matcher;
    private PeriodDetector detector;
    private double[] template = null;
    private BoundedHistory<double[]> vectors = new BoundedHistory<>(NEW_SIGNAL_HISTORY);
    private BoundedHistory<Integer> counts = new BoundedHistory<>(NEW_SIGNAL_HISTORY);
    private int staleCount = 0;

    public SignalTracker() {
        // Both sources share this listener. Each report adds to both histories together, so their
        // indices stay aligned.
        TemplateListener listener = new TemplateListener() {
            @Override
            public void onTemplate(double[] normVec, int rotation) {
                vectors.add(normVec);
                counts.add(rotation);
                updateTemplate();
            }
        };
        this.matcher = new TemplateMatcher(listener);
        this.detector = new PeriodDetector(listener);
    }

    /**
     * Sum a direction with the similar directions found for it and store the result as the template.
     */
    private void refineTemplate(double[] base, List<double[]> found) {
        // A copy is taken so the history entry is not changed. The result is a sum, not
        // normalized. Four aligned unit vectors give length 4.
        double[] avg = Arrays.copyOf(base, 3);
        for (double[] vec : found) {
            VectorMath.addInPlace(avg, vec);
        }
        this.template = avg;
        // A fresh template survives the next single reset().
        this.staleCount = 0;
    }

    private void updateTemplate() {
        // At least a base plus three similar later entries are needed.
        if (vectors.size() < 4) {
            return;
        }
        List<double[]> elems = vectors.toList();
        List<Integer> weights = counts.toList();
        // Try each of the first three directions as a base and collect later directions similar to it.
        for (int i = 0; i < 3; i++) {
            double[] base = elems.get(i);
            int total = weights.get(i);
            List<double[]> found = new ArrayList<>();
            for (int j = i+1; j < elems.size(); j++) {
                // 0.7071 is about cosine 45 degrees.
                if (VectorSearch.cosineSimilarity(base, elems.get(j)) > 0.7071) {
                    found.add(elems.get(j));
                    total += weights.get(j);
                }
            }
            // Weights are 1 for PeriodDetector and 0 for TemplateMatcher. A nonzero total
            // therefore needs at least one detector report among the base and its matches.
            if (found.size() >= 3 && total != 0) {
                // Found some likely nearby norm directions with signal strength.
                refineTemplate(base, found);
                return;
            }
        }
        // Didn't find anything this time; clear the template.
        this.template = null;
    }

    public void addEvent(SpeedSample sample) {
        detector.addEvent(sample);
    }

    @Override
    public void update(boolean prevStill, boolean nowStill, Sample mean, Sample gyro, double dist, double[] linear) {
        if (nowStill) {
            // Just kill the signal and start fresh.
            if (!prevStill) {
                matcher.reset();
                detector.reset();
            }
        } else if (prevStill) {
            // Just started moving, so look for matching signals in subsequent samples.
            matcher.begin(mean.getValues(), gyro);
        } else if (!matcher.isLocked() && !detector.isActive() && VectorMath.norm(linear) > 1.6) {
            // Moving rapidly so we haven't stopped.
            detector.start(mean.getTimestamp());
        }
        // Runs after the state changes above, so a newly begun matcher or started detector also
        // sees this sample.
        matcher.update(mean.getValues(), gyro, dist, linear);
        detector.onSample(mean.getTimestamp(), linear, gyro);
    }

    @Override
    public double[] getEstimate() {
        return this.template;
    }

    @Override
    public boolean isReady() {
        return this.template != null;
    }

    @Override
    public void reset() {
        // The template is cleared only on the second reset() since the last refinement.
        staleCount++;
        if (staleCount > 1) {
            this.template = null;
            this.staleCount = 0;
        }
    }
}
