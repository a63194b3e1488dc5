/*
 * Turns a real series into one magnitude per frequency bin, from 0 up to half the length, by
 * transforming a copy in place and reading its packed output. Element 0, and the last element for
 * an even length, are taken as single values; each bin i between them combines elements 2i-1 and
 * 2i.
 */
package com.alvivel.common.spectrum;

import com.alvivel.common.spectrum.fft.impl.FftKernel;

public class HalfSpectrum {


    public static double[] magnitudes(double[] values) {
        // copy values to fft buffer
        double[] mags = new double[values.length];
        System.arraycopy(values, 0, mags, 0, values.length);
        // transform signal in place
        new FftKernel(values.length).transform(mags);
        // assemble complex spectrum to magnitude spectrum
        double[] spectrum = new double[(mags.length + 2) / 2];
        spectrum[0] = mags[0];
        if (mags.length % 2 == 0) {
            spectrum[spectrum.length - 1] = mags[mags.length - 1];
        }
        for (int i = 1; i < (mags.length + 1) / 2; i++) {
            spectrum[i] = Math.sqrt(mags[2 * i] * mags[2 * i] + mags[2 * i - 1] * mags[2 * i - 1]);
        }

        return spectrum;
    }
}
