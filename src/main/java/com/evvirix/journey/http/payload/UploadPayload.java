/*
 * Builds the top-level upload JSON. It serializes every TripPayload into the "mT" array, then adds
 * device, user and configuration values read from JourneyConfig at call time. It finishes with a
 * signature field "s" over those values. Config fields must be populated before toJson is called,
 * because they are read, not copied, when the object is built.
 */
package com.evvirix.journey.http.payload;

import com.evvirix.journey.http.util.SignatureUtils;
import com.evvirix.journey.utils.JourneyConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPayload extends BasePayload {
    private ArrayList<TripPayload> trips = new ArrayList<TripPayload>();

    /**
     * Stores the caller's list itself, so later changes to that list show up in the next toJson. A
     * null list is tolerated and replaced there.
     */
    public void setTrips(ArrayList<TripPayload> trips) {
        this.trips = trips;
    }

    @Override
    public void toJson(JSONObject jsonObject)
            throws JSONException {
        // Replacing null with an empty list yields "mT": [] and a trip count of 0 in the
        // signature.
        if (trips == null) trips = new ArrayList<TripPayload>();
        JSONArray mT = new JSONArray();
        for (TripPayload trip : trips) {
            JSONObject tripJson = new JSONObject();
            trip.toJson(tripJson);
            mT.put(tripJson);
        }

        jsonObject.put("cC", JourneyConfig.phoneInfoData.countryCode);      //country code
        // Milliseconds are divided down to whole seconds, so 12345 ms becomes 12. The same
        // division is repeated for the signature so both agree.
        jsonObject.put("cT", JourneyConfig.phoneInfoData.currentTime / 1000L);           //current time in seconds
        jsonObject.put("chId", JourneyConfig.journeyConfigData.channelId);         //channel id
        jsonObject.put("dId", JourneyConfig.phoneInfoData.deviceId);            //device id
        jsonObject.put("dOS", JourneyConfig.phoneInfoData.deviceOs);         //device os
        jsonObject.put("dTp", JourneyConfig.phoneInfoData.deviceType);         //device type
        jsonObject.put("mT", mT);   //array of trip json
        jsonObject.put("pNo", JourneyConfig.journeyConfigData.licenseNum);            //license number
        jsonObject.put("sdV", JourneyConfig.phoneInfoData.sdkVersion);           //sdk version
        jsonObject.put("syV", JourneyConfig.phoneInfoData.systemVersion);           //system version
        jsonObject.put("uC", JourneyConfig.phoneInfoData.unitCapabilities);          //unit capabilities
        jsonObject.put("uId", JourneyConfig.journeyConfigData.userId);               //user id
        jsonObject.put("vin", JourneyConfig.journeyConfigData.vin);               //VIN

        //generate signature
        String signStr = "";
        signStr += JourneyConfig.phoneInfoData.countryCode;
        signStr += JourneyConfig.phoneInfoData.currentTime / 1000L;
        signStr += JourneyConfig.journeyConfigData.channelId;
        signStr += JourneyConfig.phoneInfoData.deviceId;
        signStr += JourneyConfig.phoneInfoData.deviceOs;
        signStr += JourneyConfig.phoneInfoData.deviceType;
        signStr += mT.length();
        signStr += JourneyConfig.journeyConfigData.licenseNum;
        signStr += JourneyConfig.phoneInfoData.sdkVersion;
        signStr += JourneyConfig.phoneInfoData.systemVersion;
        signStr += JourneyConfig.phoneInfoData.unitCapabilities;
        signStr += JourneyConfig.journeyConfigData.userId;
        signStr += JourneyConfig.journeyConfigData.vin;
        jsonObject.put("s", SignatureUtils.sign(signStr, JourneyConfig.journeyConfigData.secretKey));          //signature
    }
}
