/*
 * Estimates gravity from the history of averaged samples. Each estimate call feeds the newest
 * sample into a slow low-pass filter, recomputes the recent mean only when stateChanged is true,
 * then refresh chooses the result. The mean wins when its direction agrees with the filter (cosine
 * above 0.5); otherwise, once warmup is below zero, gravity drifts toward the filtered vector.
 * Until either holds, estimate returns null, which makes MotionProcessor skip the sample.
 */
package com.alvivel.maneuver;

import com.alvivel.core.data.Sample;
import com.alvivel.common.vector.VectorMath;
import com.alvivel.common.vector.VectorSearch;

import java.util.Arrays;
import java.util.List;

public class GravityEstimator {

	protected double[] recentMean;
	protected double[] filtered;
	protected double[] gravity;
	protected int warmup = 50;

	private void updateFilter(Sample sample) {
		if(this.filtered == null){
			// The first sample only seeds the filter and does not count toward warmup.
			this.filtered = Arrays.copyOf(sample.getValues(), 3);
		} else{
			VectorMath.lerpInPlace(this.filtered, sample.getValues(), 0.001);
			// warmup stops at -1: the 51 decrements after the seeding sample mean it first goes
			// negative on the 52nd call.
			if(this.warmup >= 0){
				this.warmup--;
			}
		}
	}

	private void computeMean(List<Sample> window) {
		double[] accum = new double[3];
		// Only the newest 30 samples are summed.
		for(int i = Math.max(0, window.size() - 30); i < window.size(); i++){
			VectorMath.addInPlace(accum, window.get(i).getValues());
		}
		VectorMath.divideInPlace(accum, 30.0);
		this.recentMean = accum;
	}
	
	protected void refresh() { 
		if(this.recentMean != null && VectorSearch.cosineSimilarity(this.recentMean, this.filtered) > 0.5){
			// Copying keeps later lerpInPlace calls on gravity from altering recentMean.
			this.gravity = Arrays.copyOf(this.recentMean, 3);
		}
		else if(this.warmup < 0) {
			//-- after warmup: slowly follow the filtered value
			if(this.gravity == null) {
				this.gravity = Arrays.copyOf(this.filtered,3);
			} else {
				VectorMath.lerpInPlace(this.gravity, this.filtered, 0.006);
			}
		}
	}

	public double[] estimate(boolean stateChanged, List<Sample> window){
		if(window.isEmpty()){
			return null;
		}
		if(stateChanged) {
			computeMean(window);
		}
		updateFilter(window.get(window.size() - 1));
		refresh();
		// Returns the internal array, so later refreshes change what the caller holds.
		return this.gravity;
	}
}
