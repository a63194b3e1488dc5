package com.alvivel.common.spectrum.fft.impl;

/**
 * Forward real transform of a fixed length, computed in place as a plain DFT. The output is packed
 * as HalfSpectrum reads it: a[0] is the sum, a[2k - 1] and a[2k] the real and imaginary parts of
 * bin k, and for even n a[n - 1] the real Nyquist term. Not normalised.
 */
public class FftKernel {

    private int n;
    private double[] cos;
    private double[] sin;

    public FftKernel(int n) {
        this.n = n;
        this.cos = new double[n];
        this.sin = new double[n];
        for (int i = 0; i < n; i++) {
            double w = 2 * Math.PI * i / n;
            this.cos[i] = Math.cos(w);
            this.sin[i] = Math.sin(w);
        }
    }

    public void transform(double[] a) {
        double[] x = new double[n];
        System.arraycopy(a, 0, x, 0, n);
        for (int k = 0; k <= n / 2; k++) {
            double re = 0;
            double im = 0;
            for (int j = 0; j < n; j++) {
                // k * j taken modulo n indexes the table of the n-th roots of unity.
                int t = (int) ((long) k * j % n);
                re += x[j] * this.cos[t];
                im -= x[j] * this.sin[t];
            }
            if (k == 0) {
                a[0] = re;
            } else if (2 * k == n) {
                a[n - 1] = re;
            } else {
                a[2 * k - 1] = re;
                a[2 * k] = im;
            }
        }
    }
}
