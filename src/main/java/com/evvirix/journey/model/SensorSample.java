package com.evvirix.journey.model;

/**
 * One accelerometer reading in m/s², with the time it was taken in ms.
 */
public class SensorSample {
    public double valueX;
    public double valueY;
    public double valueZ;
    public long timestamp;
}
