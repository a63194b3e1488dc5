/*
 * Runs StepCounter over the hard-braking drive trace and checks the single deceleration it
 * reports, then drives TemplateMatcher and PeriodDetector by hand. The trace mixes accelerometer
 * Samples and GPS SpeedSamples, and each goes to its own addSample overload in trace order.
 */
package com.zalnevex.motion.maneuver.tracker;

import com.alvivel.core.data.Sample;
import com.alvivel.detection.filter.DriveTrace;
import com.alvivel.events.SpeedSample;
import com.alvivel.maneuver.ManeuverListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StepCounterTest {

    @Test
    public void brakingAfterASpeedUpIsADeceleration() {
        final List<double[]> found = new ArrayList<>();
        StepCounter counter = StepCounter.create();
        counter.setListener(new ManeuverListener() {
            @Override
            public void onManeuver(long timestamp, int frameIdx, int type, int level, double speed) {
                found.add(new double[]{timestamp, type, level, speed});
            }
        });
        // Not ready before any input; the trace must make it ready.
        assertFalse(counter.isReady());
        for (Object o : DriveTrace.hardBraking()) {
            if (o instanceof Sample) {
                counter.addSample((Sample) o);
            } else {
                counter.addSample((SpeedSample) o);
            }
        }

        assertTrue(counter.isReady());
        assertEquals(1, found.size());
        // type 2 (against the learnt forward direction), level 1 for a peak of about 4.2 m/s²
        assertEquals(2, found.get(0)[1], 0);
        assertEquals(1, found.get(0)[2], 0);
        // Index 3 is the last callback argument, the one passed as speed.
        assertEquals(4.2, found.get(0)[3], 0.2);
    }

    /**
     * A reported template must keep its value when the matcher starts over.
     */
    @Test
    public void reportedTemplateIsNotWipedByTheNextLock() {
        final List<double[]> templates = new ArrayList<>();
        TemplateMatcher matcher = new TemplateMatcher(new TemplateListener() {
            @Override
            public void onTemplate(double[] normVec, int rotation) {
                templates.add(normVec);
            }
        });
        // Each begin-and-update cycle sees one push: pure x of size 2, then pure y of size 3. The
        // reported vector is the unit direction, so both sizes become 1.0.
        double[] still = {0, 0, 9.8};
        matcher.begin(still, null);
        matcher.update(still, null, 0.5, new double[]{2, 0, 0});
        matcher.update(still, null, 1, new double[]{0, 0, 0});
        matcher.begin(still, null);
        matcher.update(still, null, 0.5, new double[]{0, 3, 0});
        matcher.update(still, null, 1, new double[]{0, 0, 0});

        // The list keeps the reported arrays themselves. If the matcher reused one array for the
        // second template, this first entry would read [0.0, 1.0, 0.0].
        assertEquals("[1.0, 0.0, 0.0]", Arrays.toString(templates.get(0)));
        assertEquals("[0.0, 1.0, 0.0]", Arrays.toString(templates.get(1)));
    }

    /**
     * Rotation readings below 1 on each axis still count, so readings 9 apart reject the period.
     */
    @Test
    public void spreadRotationRejectsThePeriod() {
        final List<double[]> templates = new ArrayList<>();
        PeriodDetector detector = new PeriodDetector(new TemplateListener() {
            @Override
            public void onTemplate(double[] normVec, int rotation) {
                templates.add(normVec);
            }
        });
        double[] forward = {2, 0, 0};
        detector.start(0);
        // Three rising speed fixes, 10, 12 and 14, come before any sample.
        for (int i = 0; i < 3; i++) {
            SpeedSample fix = new SpeedSample();
            fix.setSpeed(10 + 2 * i);
            detector.addEvent(fix);
        }
        // Only x differs, 0.5 and then 9.5 from 4000 ms on, while y and z stay below 1. The x
        // spread of 9 is expected to leave no template reported.
        detector.onSample(0, forward, new Sample(0, new double[]{0.5, 0.2, 0.1}));
        detector.onSample(2000, forward, new Sample(2000, new double[]{0.5, 0.2, 0.1}));
        detector.onSample(4000, forward, new Sample(4000, new double[]{9.5, 0.2, 0.1}));
        detector.onSample(4100, forward, new Sample(4100, new double[]{9.5, 0.2, 0.1}));

        assertTrue(templates.isEmpty());
    }
}
