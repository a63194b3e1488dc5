package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocationClientOption (com.amap.api:location): the mode picks Android's
 * location providers (Device_Sensors: GPS; Battery_Saving: network; Hight_Accuracy: both) and the
 * interval is their minimum time between fixes.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationMode getLocationMode() {
        return locationMode;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Fixes are handed on as the providers give them, so preferring GPS changes nothing here.
     */
    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        return this;
    }
}
