/*
 * Holds one detected maneuver: the index just past the event's end in the window, its phase class,
 * its level bucket and peak magnitude; MotionProcessor sets the timestamp after detection.
 */
package com.alvivel.maneuver;

class Maneuver {
	private long timestamp;
	private int startIndex;
	private int type;
	private int level;
	private double speed;
	
	public Maneuver(int startIndex, int type, int level, double speed) {
		this.startIndex = startIndex;
		this.type = type;
		this.level = level;
		this.speed = speed;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public int getType() {
		return type;
	}
	public int getLevel() {
		return level;
	}
	public double getSpeed() {
		return speed;
	}
	public int getStartIndex(){
		return startIndex;
	}
}
