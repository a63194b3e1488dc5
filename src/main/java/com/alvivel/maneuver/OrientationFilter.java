/*
 * update receives each averaged sample with old and new stillness; getEstimate then supplies the
 * detector's start vector.
 */
package com.alvivel.maneuver;

import com.alvivel.core.data.Sample;

public interface OrientationFilter {
	public void update(boolean isOldStill, boolean isNewStill, Sample mean, Sample gyro, double dist, double[] linear);
	public double[] getEstimate();
	public boolean isReady();
	public void reset();
}
