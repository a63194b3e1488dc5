/*
 * Callback that receives the statistics MagnitudeSampler computes for each full window of
 * magnitudes.
 */
package com.zalnevex.analysis.magnitude;

import com.alvivel.common.stats.SeriesStats;

public interface MagnitudeListener {
    public void onResult(SeriesStats stats);
}
