/*
 * Runs the maneuver pipeline for each raw sample. Valid samples are split into an acceleration
 * part and, when six values exist, a gyro part; the acceleration passes through a window
 * aggregator and each mean it yields joins a bounded history. From that history the code decides
 * stillness, estimates gravity, feeds the orientation filter and, outside a cooldown after each
 * report, extracts gravity-free magnitudes for the detector. A null from the aggregator, estimator
 * or filter ends work for that sample; setListener must be called before any maneuver is reported.
 */
package com.alvivel.maneuver;

import com.alvivel.common.buffer.BoundedHistory;
import com.alvivel.core.data.Sample;
import com.alvivel.common.window.WindowAggregator;

import java.util.Arrays;
import java.util.List;

public class MotionProcessor implements SampleProcessor {

	private int sampleCount = 0;
	private WindowAggregator window;
	private BoundedHistory<Sample> history;
	private boolean prevState;
	private GravityEstimator estimator;
	private ManeuverDetector classifier;
	private StabilityChecker stability;
	private OrientationFilter filter;
	private ManeuverListener listener;
	private FeatureExtractor extractor;

	/**
	 * Counts down once per processed mean, not per raw sample; each report sets it to 100.
	 */
	private int cooldown;

	protected MotionProcessor(OrientationFilter filter) {
		this.window = new WindowAggregator(5);
		this.history = new BoundedHistory<>(100);
		this.prevState = false;
		this.estimator = new GravityEstimator();
		this.classifier = new ManeuverDetector();
		this.stability = new StabilityChecker();
		this.filter = filter;
		this.extractor = new FeatureExtractor();
	}

	private double[] subtract(Sample sample, double[] gravity) {
		double[] res = new double[3];
		double[] values = sample.getValues();
		for(int i = 0; i < 3; i++){
			res[i] = values[i] - gravity[i];
		}
		return res;
	}

	private boolean isValid(Sample sample) {
		// Rejects samples whose first three values are all within 1e-6 of zero; NaN values count
		// as non-zero and pass.
		return sample != null && sample.getValues() != null
				&& sample.getValues().length >= 3 && (
						!(Math.abs(sample.getValues()[0]) < 1e-6) ||
						!(Math.abs(sample.getValues()[1]) < 1e-6) ||
						!(Math.abs(sample.getValues()[2]) < 1e-6));
	}

	@Override
	public void addSample(Sample sample) {
		// Incremented before validation, so rejected samples are counted too.
		this.sampleCount++;
		if(!isValid(sample)) return;
		
		Sample vector = new Sample(sample.getTimestamp(), Arrays.copyOfRange(sample.getValues(), 0, 3));
		Sample gyro = null;
		if(sample.getValues().length >= 6) {
			gyro = new Sample(sample.getTimestamp(), Arrays.copyOfRange(sample.getValues(), 3, 6));
		}
		
		
		Sample mean = this.window.update(vector);
		if(mean == null){
			return;
		}
		this.history.add(mean);

		// Keeps the earlier stillness so the estimator and filter see both old and new states.
		boolean prevState = this.prevState;
		List<Sample> window = this.history.toList();
		boolean nowState = this.stability.isStable(window);
		this.prevState = nowState;
		/* recompute the mean only when the device has just become still,
		not on every sample
		*/
		boolean stateChanged = (!prevState && nowState);
		double[] g = this.estimator.estimate(stateChanged, window);
		if(g == null){
			return;
		}
		
		// --- remove gravity
		double[] linear = subtract(mean, g);
		// getRange holds the value from the isStable call above, or a stale one (initially 0)
		// while the history has fewer than 30 entries.
		this.filter.update(prevState, nowState, mean, gyro, this.stability.getRange(), linear);

		double[] startV = this.filter.getEstimate();
		if(startV == null){
			return;
		}
		// Checked after the estimator and filter updates, so both keep tracking during the
		// cooldown.
		if(this.cooldown > 0){
			this.cooldown--;
			return;
		}
		this.extractor.compute(window, g);
		
		double[] mag = this.extractor.getMagnitudes();
		double[][] vectors = this.extractor.getVectors();
		Maneuver m = this.classifier.detect(vectors, mag, startV, g);
		if(m == null || m.getLevel() <= 0){
			return;
		}
		// Uses the raw sample's timestamp, the one that completed the detection.
		m.setTimestamp(vector.getTimestamp());
		this.cooldown = 100;
		this.listener.onManeuver(m.getTimestamp(), m.getStartIndex(), m.getType(), m.getLevel(), m.getSpeed());
	}

	protected void setEstimator(GravityEstimator estimator) {
		this.estimator = estimator;
	}

	@Override
	public void setListener(ManeuverListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isReady() {
		return this.filter == null ? false : this.filter.isReady();
	}

	@Override
	public void reset() {
		// Only the filter is reset; history, gravity estimate and cooldown keep their state.
		this.filter.reset();
	}
}
