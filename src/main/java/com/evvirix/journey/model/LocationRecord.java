package com.evvirix.journey.model;

import com.amap.api.location.AMapLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a journey: a fix (type 1; 3 first, 4 last) or a driving event (51 acceleration,
 * 52 deceleration, 53 turn, with its peak as the scale) at the last known fix, together with the
 * sensor statistics gathered since the entry before.
 */
public class LocationRecord implements Serializable {
    public int type;
    public float speed;
    public long timeSeconds;
    public double latitude;
    public double longitude;
    public float bearing;
    public int satelliteCount;
    public float accuracy;
    public double altitude;
    public long recordTime;
    public float scale;
    public List<AccelSampleStats> cellInfos = new ArrayList<>();
    public List<FeatureStats> wifiInfos = new ArrayList<>();

    /**
     * @param location the fix, or null when none is known yet: then only the type, scale and
     *                 record time are set
     */
    public LocationRecord(AMapLocation location, int type, float scale) {
        this.type = type;
        this.scale = scale;
        this.recordTime = System.currentTimeMillis() / 1000;
        if (location != null) {
            speed = location.getSpeed();
            timeSeconds = location.getTime() / 1000;
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            bearing = location.getBearing();
            satelliteCount = location.getSatellites();
            accuracy = location.getAccuracy();
            altitude = location.getAltitude();
        }
    }
}
