/*
 * Judges stillness over the newest 30 history entries: the largest per-axis spread, max minus min,
 * must be at most 0.12. The spread stays stored so callers can read it through getRange after
 * isStable.
 */
package com.alvivel.maneuver;

import com.alvivel.core.data.Sample;

import java.util.List;

class StabilityChecker {

	private double range;

	private void computeRange(List<Sample> window) {
		double[] max = new double[]{-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE}; 
		double[] min = new double[]{Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
		for(int i = window.size() - 30; i < window.size(); i++){
			double[] x = window.get(i).getValues();
			for(int j = 0; j < 3; j++){
				if(max[j] < x[j]) {
					max[j] = x[j];
				}
				if(min[j] > x[j]) {
					min[j] = x[j];
				}
			}
		}
		this.range = 0;
		for(int j = 0; j < 3; j++){
			// Example: x spanning 9.7 to 9.9 with y and z spreading 0.05 gives range 0.2, so not
			// still.
			double r = max[j] - min[j];
			if(r > this.range){
				this.range = r;
			}
		}
	}

	private boolean isRangeSmall() {
		return this.range <= 0.12;
	}
	
	public double getRange() {
		return this.range;
	}

	public boolean isStable(List<Sample> window) {
		// Below 30 entries it returns false without recomputing, leaving range at its previous
		// value.
		if(window.size() < 30){
			return false;
		}
		computeRange(window);
		return isRangeSmall();

	}
}
