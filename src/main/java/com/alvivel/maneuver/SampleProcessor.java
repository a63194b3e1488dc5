/*
 * Takes raw samples and reports maneuvers to the listener set through setListener.
 */
package com.alvivel.maneuver;

import com.alvivel.core.data.Sample;

public interface SampleProcessor {
	public void addSample(Sample sample);
	public void setListener(ManeuverListener listener);
	public boolean isReady();
	public void reset();
}
