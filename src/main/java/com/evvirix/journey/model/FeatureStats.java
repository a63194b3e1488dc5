package com.evvirix.journey.model;

import java.io.Serializable;

/**
 * Statistics and the first spectrum bins of one window of acceleration magnitudes.
 */
public class FeatureStats implements Serializable {
    public int type;
    public double spectralPower;
    public double spectralEntropy;
    public double iqr;
    public double median;
    public double mean;
    public double range;
    public double stdDev;
    public double spectrum1, spectrum2, spectrum3, spectrum4;
    public long timestamp;
}
