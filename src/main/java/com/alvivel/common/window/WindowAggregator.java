/*
 * Smooths three-component samples over a sliding window. Each update stores the sample in a
 * history bounded to windowSize and returns a new Sample stamped with the newest timestamp. Until
 * the window fills, the newest values pass through unchanged; after that the result is the
 * per-component mean of the whole window.
 */
package com.alvivel.common.window;

import com.alvivel.common.buffer.BoundedHistory;
import com.alvivel.core.data.Sample;
import com.alvivel.common.vector.VectorMath;

import java.util.List;

public class WindowAggregator {

    private int windowSize;
    private BoundedHistory<Sample> history;


    public WindowAggregator(int windowSize) {
        this.windowSize = windowSize;
        this.history = new BoundedHistory<Sample>(windowSize);
    }

    private Sample aggregate(List<Sample> samples) {
        if (samples == null || samples.isEmpty()) {
            return null;
        }

        // Fixed at three components, so addInPlace throws if a sample's values have another
        // length.
        double[] values = new double[3];
        long timestamp = samples.get(samples.size() - 1).getTimestamp();
        if (samples.size() < windowSize) {
            VectorMath.addInPlace(values, samples.get(samples.size() - 1).getValues());
        } else {
            for (Sample sample : samples) {
                VectorMath.addInPlace(values, sample.getValues());
            }
            VectorMath.divideInPlace(values, samples.size());
        }

        return new Sample(timestamp, values);
    }

    public Sample update(Sample sample) {
        history.add(sample);

        return aggregate(history.toList());
    }

}
