package com.amap.api.navi.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.stub.GeoPoint;

/**
 * Stand-in for AMap's NaviLatLng (AMap's navi SDK, whose only served build clashes with the map
 * and location SDKs): a latitude and longitude in degrees, passed in Intents.
 */
public class NaviLatLng extends GeoPoint implements Parcelable {

    public NaviLatLng(double latitude, double longitude) {
        super(latitude, longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(getLatitude());
        dest.writeDouble(getLongitude());
    }

    public static final Creator<NaviLatLng> CREATOR = new Creator<NaviLatLng>() {
        @Override
        public NaviLatLng createFromParcel(Parcel source) {
            return new NaviLatLng(source.readDouble(), source.readDouble());
        }

        @Override
        public NaviLatLng[] newArray(int size) {
            return new NaviLatLng[size];
        }
    };
}
