package com.zalnevex.analysis.magnitude;

import com.alvivel.common.buffer.RingBuffer;
import com.alvivel.common.stats.SeriesStats;

/**
 * Computes the magnitude of 3D samples, buffers the magnitudes and reports
 * statistics for each full window to the listener.
 */
public class MagnitudeSampler {

    private int windowSize = 32;
    private int hopSize = 16;

    private RingBuffer<Double> window;
    private MagnitudeListener listener = null;

    /**
     * No listener is set here, so each full window is drained and dropped.
     */
    public MagnitudeSampler() {
        this.window = new RingBuffer<>(this.windowSize, this.hopSize);
        this.listener = null;
    }

    public MagnitudeSampler(MagnitudeListener listener) {
        this.window = new RingBuffer<>(this.windowSize, this.hopSize);
        this.listener = listener;
    }

    private void emit() {
        // Runs whenever the buffer reports full after a push. Example: sample (3, 4, 0) adds
        // magnitude 5.
        SeriesStats stats = SeriesStats.of(this.window.drain());
        if (this.listener != null) {
            this.listener.onResult(stats);
        }
    }

    private double magnitude(double x, double y, double z) {
        return Math.sqrt(x * x + y * y + z * z);
    }

    public void addSample(double x, double y, double z) {
        this.window.push(magnitude(x, y, z));
        if (this.window.isFull()) {
            emit();
        }
    }
}
