package com.alvivel.events;

import com.alvivel.common.event.EventType;
import com.alvivel.common.vector.VectorSearch;

/**
 * Detects turns, accelerations and decelerations from the last three accepted samples. After any
 * event, samples are ignored for 8 s.
 */
public class SpeedEventDetector {
	
	/**
	 * In each pair the first entry triggers level 3 and the second raises it to level 4. The fast
	 * pairs apply when meanZ is above 10.
	 */
	private final static double[] fastAccelLimits = {2,2.6};
	private final static double[] slowAccelLimits = {2.6,3.2};
	/**
	 * Deceleration limits are negative, so they are crossed from above.
	 */
	private final static double[] fastDecelLimits = {-3,-4};
	private final static double[] slowDecelLimits = {-3.6,-4.6};
	/**
	 * A turn is emitted only for a positive insertion index, reported as index plus one.
	 */
	private final static double[] turnLimits = {3.8,4.2};
	
	private SpeedSample current, previous;
	private long quietUntil;
	private SpeedEventListener listener;
	
	public SpeedEventDetector(SpeedEventListener listener){
		this.listener = listener;
	}
	
	private void reset() {
		this.current = null;
		this.previous = null;
	}
	
	private void advanceWindow(long dt, SpeedSample sample) {
		// This path has no third sample, so weightedMeanZ is 0 and the turn check (needs > 5) never
		// runs. That is why a null previous is fine here.
		double meanZ = 0.5 * (sample.getAccelZ() + current.getAccelZ());
		// dt is in ms, so 1e3 gives a rate per second: Z 10 to 12 over 500 ms gives 4. dt is at
		// least 2000 here.
		double diffZ = 1e3 * (sample.getAccelZ() - current.getAccelZ()) / dt;
		double weightedMeanZ = 0;
		checkEvents(sample, meanZ, diffZ, weightedMeanZ, sample.getAccelZ());
		previous = current;
		current = sample;
	}
	
	private void checkEvents(SpeedSample sample, double meanZ,
			double diffZ, double weightedMeanZ, double zSpeed	) {
		//check turn
		if(weightedMeanZ > 5 && zSpeed > 2){
			// previous is set whenever weightedMeanZ > 5, because only the normal path supplies a
			// non-zero value.
			double δ1 = angleDiff(current.getGyroY(), previous.getGyroY());
			double δ2 = angleDiff(sample.getGyroY(), current.getGyroY());
			if(sameSign(δ1,δ2)){
				// Degrees to radians per second over the three-sample span: 10 degrees over 1000
				// ms gives about 0.1745.
				double yawRate = Math.abs(δ1 + δ2) * Math.PI / 180 /
						(sample.getTimestamp() - previous.getTimestamp()) * 1e3;
				double lateralAccel = yawRate * weightedMeanZ;
				int level = VectorSearch.insertionIndex(turnLimits, lateralAccel);
				if(level > 0) {
					emit(sample, EventType.TURN.getCode(), level + 1, lateralAccel);
					// A turn skips the acceleration checks for this sample.
					return;
				}
			}
		}
		
		//--check acceleration/deceleration
		if(meanZ > 10){
			if(diffZ > fastAccelLimits[0]){
				int level = (diffZ > fastAccelLimits[1])	? 4 : 3;
				emit(sample, EventType.ACCELERATION.getCode(), level, diffZ);
			} else if(diffZ < fastDecelLimits[0]){
				int level = (diffZ < fastDecelLimits[1]) ? 4 : 3;
				emit(sample, EventType.DECELERATION.getCode(), level, Math.abs(diffZ));
			}
		} else{
			if(diffZ > slowAccelLimits[0]){
				int level = (diffZ > slowAccelLimits[1])	? 4 : 3;
				emit(sample, EventType.ACCELERATION.getCode(), level, diffZ);
			} else if(diffZ < slowDecelLimits[0]){
				int level = (diffZ < slowDecelLimits[1]) ? 4 : 3;
				emit(sample, EventType.DECELERATION.getCode(), level, Math.abs(diffZ));
			}
		}
	}

	private void emit(SpeedSample sample,int code, int level, double value) {
		listener.onEvent(sample.getFrameId(), code, level, value);
		//-- suppress further events for 8s after an event
		quietUntil = sample.getTimestamp() + 8000;
	}

	private static boolean sameSign(double δ1, double δ2) {
		return (δ1 > 0 && δ2 > 0) || (δ1 < 0 && δ2 < 0);
	}

	private double angleDiff(double α1, double α2) {
		double res = α1 - α2;
		// Wraps into [-180, 180]: 350 - 10 = 340 becomes -20.
		if(res > 180) {
			res -= 360;
		} else if(res < -180) {
			res += 360;
		}
		return res;
	}

	public void addSample(SpeedSample sample) {
		// Copied so later changes by the caller do not alter stored samples.
		sample = sample.copy();
		long ts = sample.getTimestamp();
		//ignore samples during the quiet period after an event
		if(ts < quietUntil) return;
		//ignore jerks/bad values
		if(sample.getGyroX() > 30 || sample.getGyroX() <= 0 || sample.getAccelX() <= 0 || sample.getAccelY() <= 0) {
			return;
		}
		//first sample
		if(current == null) {
			current = sample;
			return;
		}
		// Out-of-order samples are dropped; equal timestamps pass.
		if(ts < current.getTimestamp()){
			return;
		}
		long dt = ts - current.getTimestamp();
		if(dt > 3000){
			//gap larger than 3s: start all over
			reset();
			// After reset, only this sample is kept and previous stays null.
			current = sample;
		} else if(dt >= 2000){
			//gap of 2s to 3s: estimate from the last two samples only
			advanceWindow(dt, sample);
		} else {
			//we have a new sample
			if(previous == null){
				//no previous sample yet: shift current to previous
				previous = current;
				// Two samples are needed before the normal path can run.
				current = sample;
				return;
			}
			//normal operation
			double diffZ = 1e3 * (sample.getAccelZ() - previous.getAccelZ()) /
					(sample.getTimestamp() - previous.getTimestamp());
			//trapezoid-weighted mean of the last three samples
			double weightedMeanZ = (
					previous.getAccelZ() * (current.getTimestamp() - previous.getTimestamp()) + 
					current.getAccelZ() * (sample.getTimestamp() - previous.getTimestamp()) +
					sample.getAccelZ() * (sample.getTimestamp() - current.getTimestamp())) /
					(2 * (sample.getTimestamp() - previous.getTimestamp()));
			// The weighted mean is passed as both meanZ and the turn value: times 0, 500, 1000
			// with Z 9, 10, 11 give 10.
			checkEvents(sample, weightedMeanZ, diffZ, weightedMeanZ, sample.getAccelZ());
			previous = current;
			current = sample;
		}
	}
}
