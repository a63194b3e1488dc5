/*
 * An EventFilter whose maneuver source is a new StepCounter. The same StepCounter also receives
 * every speed sample, after the base class has stored and tracked it.
 */
package com.alvivel.detection.filter;

import com.alvivel.events.SpeedSample;
import com.zalnevex.motion.maneuver.tracker.StepCounter;

public class DefaultFilter extends EventFilter {

    private StepCounter estimator;

    private DefaultFilter(EventSink sink, StepCounter source) {
        super(sink, source);
        this.estimator = source;
    }

    public static DefaultFilter create(EventSink sink) {
        return new DefaultFilter(sink, StepCounter.create());
    }

    @Override
    public void feedEvent(SpeedSample sample) {
        super.feedEvent(sample);
        estimator.addSample(sample);
    }
}
