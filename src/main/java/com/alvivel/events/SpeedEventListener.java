/*
 * Callback for detector events; SpeedEventDetector passes the sample's frame id as ts.
 */
package com.alvivel.events;

public interface SpeedEventListener {
	public void onEvent(long ts, int type, int level, double value);
}
