/*
 * Combines two detectors and forwards chosen events to an EventSink. feedSample sends raw samples
 * to the maneuver source, which reports through handleDetection. feedEvent keeps the last five
 * speed samples and passes each one to SpeedEventDetector, which reports through handleSingle. The
 * two paths share the pending fields: a single event is held there and later merged with, or
 * emitted in place of, a maneuver.
 */
package com.alvivel.detection.filter;

import com.alvivel.common.buffer.BoundedHistory;
import com.alvivel.common.event.EventType;
import com.alvivel.core.data.Sample;
import com.alvivel.events.SpeedEventDetector;
import com.alvivel.events.SpeedEventListener;
import com.alvivel.events.SpeedSample;
import com.alvivel.maneuver.ManeuverListener;
import com.alvivel.maneuver.SampleProcessor;

import java.util.List;

public class EventFilter {

    private SpeedEventDetector tracker;
    private BoundedHistory<SpeedSample> recent;
    private SampleProcessor source;
    private EventSink sink;

    /**
     * Holds the single event stored by handleSingle; pendingType 0 means no event is held.
     */
    private int pendingType;
    private long pendingTime;
    private double pendingValue;
    private int pendingScore;

    protected EventFilter(final EventSink sink, final SampleProcessor source) {
        this.recent = new BoundedHistory<SpeedSample>(5);

        this.source = source;
        this.source.setListener(new ManeuverListener() {
            @Override
            public void onManeuver(long timestamp, int duration, int eventType, int score, double value) {
                handleDetection(timestamp, duration, eventType, score, value);
            }
        });

        this.tracker = new SpeedEventDetector(new SpeedEventListener() {
            @Override
            public void onEvent(long timestamp, int eventType, int score, double value) {
                handleSingle(timestamp, eventType, score, value);
            }
        });

        this.sink = sink;
    }

    /**
     * When the maneuver source is not ready, the single event goes straight to the sink with
     * duration 0 and any pending event is cleared. Otherwise it replaces the pending event.
     */
    private void handleSingle(long timestamp, int eventType, int score, double value) {
        if (!this.source.isReady()) {
            this.pendingType = 0;
            this.sink.onEvent(timestamp, 0, eventType, score, value);
            return;
        }

        this.pendingType = eventType;
        this.pendingTime = timestamp;
        this.pendingValue = value;
        this.pendingScore = score;
    }

    private void handleDetection(long timestamp, int duration, int eventType, int score, double value) {
        // Maneuvers longer than 20 or scored below 2 are checked against the pending event and the
        // recent gyro reading; all others go to the sink unchanged.
        if (duration > 20 || score < 2) {
            double gyroX = 0;
            // After the loop, gyroX holds getGyroX of the newest recent sample, or 0 when none has
            // arrived.
            List<SpeedSample> items = this.recent.toList();
            for (int i = 0; i < items.size(); i++) {
                SpeedSample sample = items.get(i);
                if (i > items.size() - 4) {
                    gyroX = sample.getGyroX();
                }
            }

            // no pending event
            if (this.pendingType == 0) {
                // A score above 2 can only reach here when the duration exceeds 20.
                if (score > 2) {
                    this.sink.onEvent(timestamp, duration, eventType, score, value);
                } else if (score <= 2 && gyroX <= 0 || gyroX > 30) {
                    // && binds tighter than ||, and score is at most 2 here. So these are emitted
                    // only when gyroX <= 0 or gyroX > 30, and otherwise dropped.
                    this.sink.onEvent(timestamp, duration, eventType, score, value);
                }

                // different event within 5 seconds of the pending one
            } else if (this.pendingType != eventType &&
                    timestamp - this.pendingTime <= 5000) {
                // The type is read before pendingType is cleared. The sink then gets the new
                // maneuver's time and duration with the pending event's type, score and value, and
                // the source is reset.
                int evt = this.pendingType;
                this.pendingType = 0;
                this.sink.onEvent(timestamp, duration, evt, this.pendingScore, this.pendingValue);
                this.source.reset();

            } else {
                // merge the score with the pending event
                int adjustedScore = EventType.isTurn(eventType) ?
                        (int) Math.round(this.pendingScore * 0.4 + score * 0.6) :
                        (int) Math.round(this.pendingScore * 0.6 + score * 0.4);
                this.sink.onEvent(timestamp, duration, eventType, adjustedScore, value);
            }
        } else {
            // shorter duration, higher score
            this.sink.onEvent(timestamp, duration, eventType, score, value);
        }
    }

    public void feedSample(Sample sample) {
        this.source.addSample(sample);
    }

    public void feedEvent(SpeedSample sample) {
        this.recent.add(sample);
        this.tracker.addSample(sample);
    }
}
