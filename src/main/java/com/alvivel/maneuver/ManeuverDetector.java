/*
 * Decides whether a window of gravity-free magnitudes holds one maneuver. The window must start
 * below 1.6 and rise above it at the next entry; detect then finds where the magnitude falls back,
 * requires the five top magnitudes up to there to reach 2.2, classifies the direction of their
 * mean vector against the start and end reference vectors, and buckets the peak with
 * class-specific cut points.
 */
package com.alvivel.maneuver;

import com.alvivel.common.vector.VectorMath;
import com.alvivel.common.vector.VectorSearch;

import java.util.Arrays;

class ManeuverDetector {
	
	private final static double[] cutsLow = {2.6, 3.0, 3.4, 3.8};
	private final static double[] cutsMid = {3.8, 4.2, 4.8, 5.6};
	private final static double[] cutsHigh = {3.8, 4.2,	4.6};

	/**
	 * Class 0 always gives level 0, which MotionProcessor discards.
	 */
	private int bucketIndex(double speed, int cls) {
		switch(cls) {
		case 1:
			return VectorSearch.insertionIndex(cutsLow, speed);
		case 2:
			return VectorSearch.insertionIndex(cutsMid, speed);
		case 3:
			return VectorSearch.insertionIndex(cutsHigh, speed);
		}
		return 0;
	}
	
	private int classifyPhase(double[] global, double[] startV, double[] endV) {
		double cosStart = VectorSearch.cosineSimilarity(global, startV);
		double cosEnd = VectorSearch.cosineSimilarity(global, endV);
		
		//-- roughly perpendicular to endV
		if(cosEnd > -0.38268343 && cosEnd < 0.354604887) {
			if(cosStart >= 0.76604444) {
				//-- aligned with startV
				return 1;
			} else if(cosStart < -0.70710678) {
				//opposite to startV
				return 2;
			} else if(-0.38268343 < cosStart && cosStart < 0.354604887) {
				//perpendicular to startV
				return 3;
			}
		}
	
		return 0; //unrecognized combination
	}

	private double[] meanVector(double[][] vectors, int[] idx) {
		double[] res = new double[3];
		for(int i = 0; i < idx.length; i++) {
			VectorMath.addInPlace(res, vectors[idx[i]]);
		}
		VectorMath.divideInPlace(res, idx.length);
		return res;
	}

	Maneuver detect(double[][] vectors, double[] mag, double[] startV, double[] endV) {
		// Needs at least two magnitudes; an event is accepted only when it begins at the
		// second-oldest entry of the window.
		if(mag[0] > 1.6 || mag[1] < 1.6) {
			return null;
		}
		int eventEnd = mag.length - 2;
		// Falls before index 16 are not taken as the event's end.
		for(int i = 16; i < mag.length - 1; i++){
			if(mag[i] > 1.6 && mag[i+1] < 1.6) {
				eventEnd = i;
				break;
			}
		}
		// Example: mag[20] above 1.6 and mag[21] below it give eventEnd 21, so trunc covers
		// indices 0 to 21; with no fall in a 100-entry window eventEnd becomes 99 and trunc is the
		// whole array.
		eventEnd++;
		double[] trunc = Arrays.copyOf(mag, eventEnd + 1);

		int[] topIdx = VectorSearch.topKIndices(trunc, 5);
		if(trunc[topIdx[4]] < 2.2) {
			//fifth-largest magnitude is below the threshold
			return null;
		}
		// The end reference is the gravity vector MotionProcessor passes as endV.
		int cls = classifyPhase(meanVector(vectors, topIdx), startV, endV);
		
		double spd = trunc[topIdx[0]];
		int bucket = bucketIndex(spd, cls);
	
		// eventEnd + 1 equals trunc.length, one past the last examined index.
		return new Maneuver(eventEnd + 1, cls, bucket, spd);
	}
}
