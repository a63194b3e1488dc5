/*
 * Holds the single string field of an over-speed event's nested object. A missing key is printed
 * and leaves it null.
 */
package com.evvirix.journey.http.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyEventOverSpeedModel {

    public String  rat;

    public JourneyEventOverSpeedModel() {
    }

    public void populateFromJSON(JSONObject payload) {
        try {
            this.rat = payload.getString("rat");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
