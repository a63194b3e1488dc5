/*
 * Receives each event EventFilter emits, with its timestamp, duration, type code, score and value.
 */
package com.alvivel.detection.filter;

public interface EventSink {

    void onEvent(long timestamp, int duration, int eventType, int score, double value);
}
