package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * Per-axis statistics of one second of accelerometer samples.
 */
public class AccelSampleStats implements Serializable {
    public int type;
    public double meanX, meanY, meanZ;
    public double medianX, medianY, medianZ;
    public double p95X, p95Y, p95Z;
    public double stdDevX, stdDevY, stdDevZ;
    public long timestamp;
}
