/*
 * Feeds a SpeedEventDetector timed samples and records each event its listener reports as
 * {timestamp, type, level, value}, then checks that only the turn and the later acceleration are
 * reported.
 */
package com.alvivel.events;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SpeedEventDetectorTest {

    private SpeedSample fix(long time, double speed, double bearing) {
        SpeedSample fix = new SpeedSample();
        fix.setTime(time);
        // Received time trails the fix time by 100 ms. The expected timestamps 2100 and 12100 are
        // therefore the received times of the samples at 2000 and 12000.
        fix.setReceivedTime(time + 100);
        fix.setSpeed(speed);
        fix.setBearing(bearing);
        fix.setAccuracy(8);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        return fix;
    }

    @Test
    public void turnThroughNorthThenQuietThenCityAcceleration() {
        final List<double[]> events = new ArrayList<>();
        SpeedEventDetector detector = new SpeedEventDetector(new SpeedEventListener() {
            @Override
            public void onEvent(long ts, int type, int level, double value) {
                events.add(new double[]{ts, type, level, value});
            }
        });
        // 15 m/s turning 15°/s from 350° to 20°
        detector.addSample(fix(0, 15, 350));
        detector.addSample(fix(1000, 15, 5));
        detector.addSample(fix(2000, 15, 20));
        // hard braking inside the 8 s quiet time is not reported
        detector.addSample(fix(3000, 5, 20));
        // 5 to 12 m/s in 2 s
        detector.addSample(fix(10000, 5, 20));
        detector.addSample(fix(11000, 6.5, 20));
        detector.addSample(fix(12000, 12, 20));

        assertEquals(2, events.size());
        assertEquals("turn", "[2100.0, 3.0, 2.0]", Arrays.toString(Arrays.copyOf(events.get(0), 3)));
        // 15 m/s times the 30° turn through north (π/6 rad), over the 2 s from the first to the
        // third sample.
        assertEquals(15 * Math.PI / 6 / 2, events.get(0)[3], 1e-9);
        // 3.5 is (12 − 5) m/s over the 2 s from 10000 to 12000.
        assertEquals("acceleration", "[12100.0, 1.0, 4.0, 3.5]", Arrays.toString(events.get(1)));
    }
}
