/*
 * Fills five public string fields from one JSON object. JourneyAdviceDecelModel creates one
 * instance for each element of its "delLst" array.
 */
package com.evvirix.journey.http.bean.advice;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceDecelDetailModel {

    public String evtTyp;
    public String evtTme;
    public String evtLng;
    public String evtLat;
    public String evtVal;

    public void populateFromJSON(JSONObject jsonObject) {
        try {
            evtTyp = jsonObject.getString("evtTyp");
            evtTme = jsonObject.getString("evtTme");
            evtLng = jsonObject.getString("evtLng");
            evtLat = jsonObject.getString("evtLat");
            evtVal = jsonObject.getString("evtVal");
        } catch (JSONException e) {
            // A missing key stops reading here. Fields read before it keep their new values, later
            // ones stay unchanged, and the caller is not told.
            e.printStackTrace();
        }
    }
}
