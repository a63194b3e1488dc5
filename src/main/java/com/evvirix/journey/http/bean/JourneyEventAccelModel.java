/*
 * Holds the two string fields of an acceleration event's nested object. A missing key is printed
 * and leaves the unread fields null.
 */
package com.evvirix.journey.http.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyEventAccelModel {

    public String  aftAelSpd;
    public String  aelVal;

    public JourneyEventAccelModel() {
    }

    public void populateFromJSON(JSONObject payload) {
        try {
            this.aftAelSpd = payload.getString("aftAelSpd");
            this.aelVal = payload.getString("aelVal");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
