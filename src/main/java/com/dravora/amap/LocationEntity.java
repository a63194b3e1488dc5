package com.dravora.amap;

/**
 * 定位信息: a position with its address and city.
 */
public class LocationEntity {
    public double latitue;
    public double longitude;
    public String address;
    public String city;

    public LocationEntity(double latitue, double longitude, String address, String city) {
        this.latitue = latitue;
        this.longitude = longitude;
        this.address = address;
        this.city = city;
    }
}
