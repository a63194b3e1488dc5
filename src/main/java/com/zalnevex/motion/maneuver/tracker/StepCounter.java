/*
 * Connects a SignalTracker to the motion processor as its orientation filter and sets an
 * AdaptiveSignalTracker as the gravity estimator.
 */
package com.zalnevex.motion.maneuver.tracker;

import com.alvivel.events.SpeedSample;
import com.alvivel.maneuver.MotionProcessor;
import com.alvivel.maneuver.SampleProcessor;

/**
 * Motion processor that uses a {@link SignalTracker} as its orientation filter.
 */
public class StepCounter extends MotionProcessor implements SampleProcessor {

    private SignalTracker tracker = null;

    private StepCounter(SignalTracker t) {
        super(t);
        this.tracker = t;
        setEstimator(new AdaptiveSignalTracker());
    }

    public static StepCounter create() {
        return new StepCounter(new SignalTracker());
    }

    /**
     * The period detector keeps speed samples only while it is looking for peaks, and drops them
     * at other times.
     */
    public void addSample(SpeedSample sample) {
        tracker.addEvent(sample);
    }
}
