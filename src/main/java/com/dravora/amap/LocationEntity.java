/*
 * A plain holder for one position, in degrees latitude and longitude, with the address and city
 * that go with it.
 */
package com.dravora.amap;

/**
 * 定位信息: a position with its address and city.
 */
public class LocationEntity {
    public double latitude;
    public double longitude;
    public String address;
    public String city;

    public LocationEntity(double latitude, double longitude, String address, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.city = city;
    }
}
