package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.stub.PlaceList;

/**
 * Stand-in for AMap's AMapLocation (com.amap.api:location), which like AMap's is an Android
 * Location. The address and city come from the nearest entry of the stand-in's place list, in
 * place of AMap's reverse geocoding; the satellites from the "satellites" extra that Android's
 * GPS provider puts on its fixes. Its error code is AMap's: 0 for a fix, another code for a
 * failed one, which has no coordinates; the stand-in's own fixes are all 0.
 */
public class AMapLocation extends Location {
    private final String address;
    private final String city;
    private int errorCode;

    public AMapLocation(Location location) {
        super(location);
        PlaceList.Place place = PlaceList.nearest(location.getLatitude(), location.getLongitude());
        address = place.city + place.district + place.street + "靠近" + place.name;
        city = place.city;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getSatellites() {
        Bundle extras = getExtras();
        return extras != null ? extras.getInt("satellites", 0) : 0;
    }
}
