package com.alvivel.core.data;

/**
 * One sensor reading: values[0..2] is the accelerometer, values[3..5] the gyroscope when present.
 * The array is kept as given, not copied.
 */
public class Sample {

    private long timestamp;
    private double[] values;

    public Sample(long timestamp, double[] values) {
        this.timestamp = timestamp;
        this.values = values;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double[] getValues() {
        return values;
    }
}
