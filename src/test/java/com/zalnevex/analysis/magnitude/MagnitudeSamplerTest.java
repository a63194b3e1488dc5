/*
 * Feeds three-axis samples to MagnitudeSampler and checks the windows of vector magnitudes it
 * reports, and that a sampler without a listener accepts full windows.
 */
package com.zalnevex.analysis.magnitude;

import com.alvivel.common.stats.SeriesStats;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MagnitudeSamplerTest {

    @Test
    public void windowsOf32OverlapBy16() {
        final List<SeriesStats> windows = new ArrayList<>();
        MagnitudeSampler sampler = new MagnitudeSampler(new MagnitudeListener() {
            @Override
            public void onResult(SeriesStats samples) {
                windows.add(samples);
            }
        });
        // (3,4,0) has magnitude 5 and (6,0,8) magnitude 10. Sample 32 closes the first window, all
        // 5s. The next 16 close the second: 16 fives then 16 tens, so mean 7.5, range 5 and median
        // 7.5 (middle pair 5 and 10).
        for (int i = 0; i < 32; i++) {
            sampler.addSample(3, 4, 0);
        }
        for (int i = 0; i < 16; i++) {
            sampler.addSample(6, 0, 8);
        }

        assertEquals(2, windows.size());
        assertEquals(5, windows.get(0).getMean(), 1e-9);
        assertEquals(0, windows.get(0).getRange(), 1e-9);
        assertEquals(7.5, windows.get(1).getMean(), 1e-9);
        assertEquals(5, windows.get(1).getRange(), 1e-9);
        assertEquals(7.5, windows.get(1).getMedian(), 1e-9);
    }

    /**
     * A sampler made without a listener drops its full windows.
     */
    @Test
    public void samplerWithoutListenerDropsItsWindows() {
        // 48 samples would fill two windows; the test passes as long as no exception is thrown.
        MagnitudeSampler sampler = new MagnitudeSampler();
        for (int i = 0; i < 48; i++) {
            sampler.addSample(3, 4, 0);
        }
    }
}
