/*
 * Checks the half spectrum and the statistics derived from it on signals whose transforms are
 * known exactly.
 */
package com.alvivel.common.stats;

import com.alvivel.common.spectrum.HalfSpectrum;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SeriesStatsTest {

    @Test
    public void sineKeepsItsEnergyInItsBin() {
        List<Double> values = new ArrayList<>();
        for (int j = 0; j < 32; j++) {
            // 32 samples of a constant 2 plus a sine of amplitude 3 that completes 4 cycles, so
            // all energy apart from the mean falls in bin 4.
            values.add(2 + 3 * Math.sin(2 * Math.PI * 4 * j / 32));
        }
        SeriesStats stats = SeriesStats.of(values);

        double[] spectrum = stats.getSpectrum();
        // 32 samples give 32/2 + 1 = 17 bins.
        assertEquals(17, spectrum.length);
        // Bin 0 is the sum 32 × 2 = 64, and bin 4 holds N·A/2 = 32·3/2 = 48.
        assertEquals(64, spectrum[0], 1e-9);
        for (int k = 1; k < spectrum.length; k++) {
            assertEquals("bin " + k, k == 4 ? 48 : 0, spectrum[k], 1e-9);
        }
        assertEquals(2, stats.getMean(), 1e-9);
        // A power of 48² shows that bin 0 is left out, and a single non-zero bin gives an entropy
        // of 0.
        assertEquals(48 * 48, stats.getSpectralPower(), 1e-6);
        assertEquals(0, stats.getSpectralEntropy(), 1e-9);
        assertEquals(13, stats.toString().split(",").length);
    }

    @Test
    public void nyquistAndOddLengths() {
        // Alternating signs put all 8 into the Nyquist bin, the last of 8/2 + 1 = 5 bins.
        assertArrayEquals(new double[]{0, 0, 0, 0, 8},
                HalfSpectrum.magnitudes(new double[]{1, -1, 1, -1, 1, -1, 1, -1}), 1e-9);
        double[] cos = new double[7];
        for (int j = 0; j < 7; j++) {
            cos[j] = Math.cos(2 * Math.PI * 2 * j / 7);
        }
        // An odd length of 7 gives 7/2 + 1 = 4 bins, and a cosine with 2 cycles puts 7/2 = 3.5 in
        // bin 2.
        assertArrayEquals(new double[]{0, 0, 3.5, 0}, HalfSpectrum.magnitudes(cos), 1e-9);
    }
}
