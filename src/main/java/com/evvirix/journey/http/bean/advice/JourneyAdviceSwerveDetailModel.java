/*
 * Fills five public string fields from one JSON object. JourneyAdviceSwerveModel creates one
 * instance for each element of its "tunLst" array.
 */
package com.evvirix.journey.http.bean.advice;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceSwerveDetailModel {

    public String evtVal;
    public String evtTyp;
    public String evtTme;
    public String evtLng;
    public String evtLat;

    public void populateFromJSON(JSONObject jsonObject) {
        try {
            evtVal = jsonObject.getString("evtVal");
            evtTyp = jsonObject.getString("evtTyp");
            evtTme = jsonObject.getString("evtTme");
            evtLng = jsonObject.getString("evtLng");
            evtLat = jsonObject.getString("evtLat");
        } catch (JSONException e) {
            // A missing key stops reading here. Fields read before it keep their new values, later
            // ones stay unchanged, and the caller is not told.
            e.printStackTrace();
        }
    }
}
