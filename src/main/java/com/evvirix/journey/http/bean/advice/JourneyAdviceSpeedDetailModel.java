/*
 * Fills five public string fields from one JSON object. JourneyAdviceSpeedModel creates one
 * instance for each element of its "oveSpdLst" array.
 */
package com.evvirix.journey.http.bean.advice;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceSpeedDetailModel {

    public String evtDst;
    public String evtTme;
    public String evtLng;
    public String evtLat;
    public String evtRat;

    public void populateFromJSON(JSONObject jsonObject) {
        try {
            evtDst = jsonObject.getString("evtDst");
            evtTme = jsonObject.getString("evtTme");
            evtLng = jsonObject.getString("evtLng");
            evtLat = jsonObject.getString("evtLat");
            evtRat = jsonObject.getString("evtRat");
        } catch (JSONException e) {
            // A missing key stops reading here. Fields read before it keep their new values, later
            // ones stay unchanged, and the caller is not told.
            e.printStackTrace();
        }
    }
}
