package com.alvivel.detection.filter;

import com.alvivel.core.data.Sample;
import com.alvivel.events.SpeedSample;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DefaultFilterTest {

    /**
     * The fixes of the speed-up teach the tracker the forward direction, so the braking comes out
     * as a manoeuvre (duration > 0) merged with the GPS deceleration, not as a bare GPS event.
     */
    @Test
    public void hardBrakingGivesOneFusedDeceleration() {
        final List<int[]> events = new ArrayList<>();
        DefaultFilter filter = DefaultFilter.create(new EventSink() {
            @Override
            public void onEvent(long timestamp, int duration, int eventType, int score, double turnRate) {
                events.add(new int[]{(int) timestamp, duration, eventType});
            }
        });
        for (Object o : DriveTrace.hardBraking()) {
            if (o instanceof Sample) {
                filter.feedSample((Sample) o);
            } else {
                filter.feedEvent((SpeedSample) o);
            }
        }

        assertEquals(1, events.size());
        assertEquals(2, events.get(0)[2]);
        assertTrue(events.get(0)[1] > 0);
        assertTrue(events.get(0)[0] > 32000 && events.get(0)[0] < 36000);
    }
}
