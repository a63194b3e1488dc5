/*
 * Holds the two string fields of a deceleration event's nested object. A missing key is printed
 * and leaves the unread fields null.
 */
package com.evvirix.journey.http.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyEventDecelModel {

    public String  delVal;
    public String  aftDelSpd;

    public JourneyEventDecelModel() {
    }

    public void populateFromJSON(JSONObject payload) {
        try {
            this.delVal = payload.getString("delVal");
            this.aftDelSpd = payload.getString("aftDelSpd");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
