/*
 * Receives each reported maneuver; frameIdx gets the Maneuver start index.
 */
package com.alvivel.maneuver;

public interface ManeuverListener {
	public void onManeuver(long timestamp, int frameIdx, int type, int level, double speed);
}
