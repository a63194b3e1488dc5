/*
 * Computes summary features of a numeric series: moments, order statistics, and a magnitude
 * spectrum with its power and entropy. of copies a list into an array and runs compute, which
 * fills the fields in three passes. percentile, and so the median and IQR, read the sorted copy,
 * so computeSorted must run before percentile is called directly. toString writes the features as
 * one comma-separated line.
 */
package com.alvivel.common.stats;

import com.alvivel.common.spectrum.HalfSpectrum;

import java.util.Arrays;
import java.util.List;

public class SeriesStats {

    private double[] sorted;
    private double median;
    private double iqr;
    private int length;
    private double sum;
    private double mean;
    private double stdDev;
    private double min;
    private double max;
    private double range;
    private double rms;
    private double sumSquares;
    private double[] spectrum;
    private double spectralPower;
    private double spectralEntropy;
    private double[] values;

    public SeriesStats(double[] values) {
        this.values = values;
    }

    public static SeriesStats of(List<Double> values) {
        double[] array = new double[values.size()];
        for (int i = 0; i < values.size(); i++) {
            array[i] = values.get(i).doubleValue();
        }
        SeriesStats series = new SeriesStats(array);
        series.compute();

        return series;
    }

    /**
     * Interpolates linearly between neighbouring sorted values at position (length-1)*p. With 4
     * values and p 0.5 the position is 1.5, giving the midpoint of sorted[1] and sorted[2]. A
     * near-zero fraction returns sorted[left] directly, which also keeps p 1 from reading past the
     * end.
     */
    public double percentile(double p) {
        double index = 0;
        length = this.values.length;
        index = (length - 1) * p;
        int left = (int) index;
        double fraction = index - left;

        return Math.abs(fraction) < 1e-5 ?
                this.sorted[left] :
                this.sorted[left] + fraction * (this.sorted[left + 1] - this.sorted[left]);
    }

    public void compute() {
        computeMoments();
        computeSorted();
        computeSpectrum();
    }

    public void computeMoments() {
        length = this.values.length;
        this.sum = 0;
        this.sumSquares = 0;
        for (double v : this.values) {
            this.sum += v;
            this.sumSquares += v * v;
        }

        // An empty series gives 0/0 here, so mean and rms come out NaN.
        this.mean = this.sum / length;
        double meanSquares = this.sumSquares / length;
        this.rms = Math.sqrt(meanSquares);

        this.stdDev = 0;
        for (double v : this.values) {
            this.stdDev += Math.pow(v - this.mean, 2);
        }
        // Divides by n-1 as for a sample standard deviation; a single value yields 0 instead of
        // dividing by zero.
        if (length > 1) {
            this.stdDev /= (length - 1);
            this.stdDev = Math.sqrt(this.stdDev);
        } else {
            this.stdDev = 0.0;
        }
    }

    public void computeSorted() {
        length = this.values.length;
        this.sorted = new double[this.values.length];
        System.arraycopy(this.values, 0, this.sorted, 0, this.values.length);
        Arrays.sort(this.sorted);

        // Needs at least one value, since an empty array makes sorted[0] throw.
        this.min = this.sorted[0];
        this.max = this.sorted[this.values.length - 1];
        this.range = this.max - this.min;
        this.median = percentile(0.5);
        double Q1 = percentile(0.25);
        double Q3 = percentile(0.75);

        this.iqr = Q3 - Q1;
    }

    public void computeSpectrum() {
        length = this.values.length;
        this.spectrum = HalfSpectrum.magnitudes(this.values);
        this.spectralPower = 0;
        double spectralSum = 0.0;
        double[] mags = new double[this.spectrum.length];
        // Starts at bin 1, which leaves the zero-frequency bin out of both power and entropy.
        // Magnitudes under 1e-7 are set to zero in the stored spectrum as well and left out of
        // both sums.
        for (int i = 1; i < this.spectrum.length; i++) {
            mags[i] = Math.abs(this.spectrum[i]);
            if (mags[i] < 1e-7) {
                this.spectrum[i] = 0;
                mags[i] = 0;
            } else {
                this.spectralPower += this.spectrum[i] * this.spectrum[i];
                spectralSum += mags[i];
            }
        }

        this.spectralEntropy = 0;
        for (int i = 1; i < this.spectrum.length; i++) {
            if (mags[i] < 1e-7) {
                continue;
            }

            // Each remaining magnitude becomes its share of spectralSum, and the entropy adds -p
            // ln p in natural log; a single nonzero bin gives 0.
            mags[i] /= spectralSum;
            this.spectralEntropy += -mags[i] * Math.log(mags[i]);
        }
    }


    public double[] getSpectrum() {
        return spectrum;
    }

    public double getMean() {
        return mean;
    }

    public double getStdDev() {
        return stdDev;
    }

    public double getRange() {
        return range;
    }

    public double getIqr() {
        return iqr;
    }

    public double getSpectralPower() {
        return spectralPower;
    }

    public double getSpectralEntropy() {
        return spectralEntropy;
    }

    public double getMedian() {
        return median;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.mean).append(",")
                .append(this.stdDev).append(",")
                .append(this.range).append(",")
                .append(this.iqr).append(",")
                .append(this.rms).append(",")
                .append(this.spectralPower).append(",")
                .append(this.spectralEntropy).append(",");

        // Writes spectrum bins 1 to 6, so the series needs at least 12 values for the spectrum to
        // reach index 6; deleteCharAt then drops the trailing comma.
        for (int i = 1; i < 7; i++) {
            sb.append(this.spectrum[i]).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }
}
