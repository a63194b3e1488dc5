package com.alvivel.events;

/**
 * Mutable holder for one reading. Values are used as given, with no unit conversion.
 */
public class SpeedSample {
	private long timestamp;
	private long frameId;
	
	private double accelX;
	private double accelY;
	private double accelZ;
	
	private double gyroX;
	private double gyroY;
	
	public long getTimestamp() {
		return timestamp;
	}
	public void setAccelX(double accelX) {
		this.accelX = accelX;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public double getAccelX() {
		return accelX;
	}
	public void setAccelY(double accelY) {
		this.accelY = accelY;
	}
	public void setFrameId(long frameId) {
		this.frameId = frameId;
	}
	public double getAccelY() {
		return accelY;
	}
	public void setAccelZ(double accelZ) {
		this.accelZ = accelZ;
	}
	public double getAccelZ() {
		return accelZ;
	}
	public void setGyroX(double gyroX) {
		this.gyroX = gyroX;
	}
	public double getGyroX() {
		return gyroX;
	}
	public void setGyroY(double gyroY) {
		this.gyroY = gyroY;
	}
	public double getGyroY() {
		return gyroY;
	}
	
	/**
	 * Copies every field into a new instance, so copies share no state with the source.
	 */
	public SpeedSample copy() {
		SpeedSample res = new SpeedSample();
		res.setTimestamp(getTimestamp());
		res.setFrameId(getFrameId());
		res.setAccelX(getAccelX());
		res.setAccelY(getAccelY());
		res.setGyroX(getGyroX());
		res.setAccelZ(getAccelZ());
		res.setGyroY(getGyroY());
		return res;
	}
	
	public long getFrameId() {
		return frameId;
	}

	/**
	 * GPS fix names for the fields SpeedEventDetector reads: speed in m/s is accelZ, latitude and
	 * longitude are accelX and accelY, accuracy in m is gyroX, bearing in degrees is gyroY, the fix
	 * time is the timestamp and the receive time the frame id.
	 */
	public void setSpeed(double speed) {
		setAccelZ(speed);
	}
	public void setLatitude(double latitude) {
		setAccelX(latitude);
	}
	public void setLongitude(double longitude) {
		setAccelY(longitude);
	}
	public void setAccuracy(double accuracy) {
		setGyroX(accuracy);
	}
	public void setBearing(double bearing) {
		setGyroY(bearing);
	}
	public void setTime(long time) {
		setTimestamp(time);
	}
	public void setReceivedTime(long receivedTime) {
		setFrameId(receivedTime);
	}
	
	@Override
	public String toString() {
		// Leaves out frameId and both gyro values.
		return this.timestamp + "," + accelX + "," + accelY + "," + accelZ;
	}
}
