/*
 * Subtracts a gravity vector from every sample of a window and keeps both the resulting vectors
 * and their norms for the detector to read. compute must run before either getter, which return
 * null until then and afterwards return the internal arrays, replaced on the next compute.
 */
package com.alvivel.maneuver;

import com.alvivel.core.data.Sample;
import com.alvivel.common.vector.VectorMath;

import java.util.List;

class FeatureExtractor {

	private double[] magnitudes;
	private double[][] vectors;
	
	public void compute(List<Sample> window, double[] g) {
		// Rejecting empty windows guarantees both arrays hold at least one entry.
		if(window == null || window.isEmpty()){
			throw new IllegalArgumentException("null input data");
		}
		this.magnitudes = new double[window.size()];
		this.vectors = new double[this.magnitudes.length][3];
		for(int i = 0; i < this.magnitudes.length; i++){
			//-- output vector
			this.vectors[i] = VectorMath.subtract(window.get(i).getValues(), g);
			this.magnitudes[i] = VectorMath.norm(this.vectors[i]);
		}
	}
	
	public double[] getMagnitudes(){
		return this.magnitudes;
	}
	
	public double[][] getVectors(){
		return this.vectors;
	}
}
