/*
 * Holds the two string fields of a swerve event's nested object. A missing key is printed and
 * leaves the unread fields null.
 */
package com.evvirix.journey.http.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyEventSwerveModel {

    public String  pal;
    public String  tunSpd;

    public JourneyEventSwerveModel() {
    }

    public void populateFromJSON(JSONObject payload) {
        try {
            this.pal = payload.getString("pal");
            this.tunSpd = payload.getString("tunSpd");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
