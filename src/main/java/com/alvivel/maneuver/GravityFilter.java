/*
 * Tracks the gravity direction from movement that starts and ends at rest. A still-to-moving
 * transition anchors the current mean and gyro values and starts accumulating linear acceleration
 * (state 0); step abandons the run (state 1) if the mean x drifts by 1 or the gyro by 8 from the
 * anchors, or after 99 accumulations. When the reported range reaches 0.95, the normalised sum is
 * blended halfway into the estimate if it lies close to the gravity axis. The estimate starts at
 * the axis itself, isReady is always true and reset changes nothing.
 */
package com.alvivel.maneuver;

import com.alvivel.core.data.Sample;
import com.alvivel.common.vector.VectorMath;
import com.alvivel.common.vector.VectorSearch;

import java.util.Arrays;

class GravityFilter implements OrientationFilter {

	private static final double[] GRAVITY_AXIS = {0,0, -1};
	
	private double[] workVector;
	private double[] estimate;
	private int state;
	private int count;
	private double[] anchorVector;
	private double[] anchorGyro;
	
	GravityFilter(){
		this.workVector = Arrays.copyOf(GRAVITY_AXIS, 3);
		// State 2 matches neither 0 nor 1, so step does not run until the first start of motion.
		this.state = 2;
		this.estimate = Arrays.copyOf(GRAVITY_AXIS,3);
	}
	
	private void step(double meanX, Sample gyroSample, double range, double[] linear) {
		double Δx = Math.abs(meanX - this.anchorVector[0]);
		// Without gyro data the rotation check always passes.
		double Δω = (gyroSample != null) ?
				VectorMath.chebyshevDistance(gyroSample.getValues(), this.anchorGyro) : 0;
		if(Δx >= 1 || Δω >= 8){
			Arrays.fill(this.workVector, 0);
			this.state = 1;
			return;
		}
		if(range < 0.95){
			count++;
			// count hits 100 on the 100th small-range step, so at most 99 linear vectors are
			// summed.
			if(count < 100){
				VectorMath.addInPlace(this.workVector, linear);
			} else {
				VectorMath.zero(this.workVector);
				this.state = 1;
			}
		} else {
			/* range reached: normalise the accumulated vector
			 * and blend it into the estimate if it points near the gravity axis
			 */
			double wNorm = VectorMath.norm(this.workVector);
			// The negated test also returns on NaN; state stays 0, so the next call tries again.
			if(!(wNorm >= 1)){
				return;
			}
			VectorMath.divideInPlace(this.workVector, wNorm);
			// Setting state 1 ends this run, so one motion updates the estimate at most once.
			this.state = 1;
			if(VectorSearch.cosineSimilarity(this.workVector, GRAVITY_AXIS) > 0.7071){
				VectorMath.lerpInPlace(this.estimate, this.workVector , 0.5);
			}
		}
	}

	@Override
	public void update(boolean prevStill, boolean nowStill, Sample mean,
			Sample gyro, double dist, double[] linear) {
		if(prevStill && !nowStill){
			//we started moving. Set correct state
			Arrays.fill(this.workVector, 0);
			// count restarts with each motion, so the 99-step limit applies per run.
			this.state = 0;
			this.count = 0;
			//set the anchor values
			this.anchorVector = mean.getValues();
			if(gyro != null) {
				this.anchorGyro = gyro.getValues();
			}
		} else if(!prevStill && nowStill){
			//just stopped - reset work vector
			Arrays.fill(this.workVector, 0);
			this.state = 1;
		}
		// Runs on the same call that set state 0, so the sample that starts the motion is stepped
		// too.
		if(this.state == 0){
			//we are moving => calculate new estimate of gravity direction
			step(mean.getValues()[0], gyro, dist, linear);
		}
	}

	@Override
	public double[] getEstimate() {
		return this.estimate;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void reset() {
	}
}
