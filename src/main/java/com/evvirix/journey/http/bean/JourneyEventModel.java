/*
 * Parses one journey event: location, speed, speed limit, bearing and a numeric type. The type
 * then picks which of four detail models is built from a nested object. At most one detail field
 * is set per parse, and every other type value leaves all four null. Parse errors are printed and
 * not rethrown, so the caller always gets the instance back, possibly partly filled.
 */
package com.evvirix.journey.http.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyEventModel {

    /**
     * Selects the detail model: 13, 51, 52 and 53 map to the over-speed, acceleration,
     * deceleration and swerve objects under "oveSpd", "ael", "del" and "tun".
     */
    public int                        eventType;
    public String                     eventTime;
    public Double                     latitude;
    public Double                     longitude;
    public Double                     eventSpeed;
    public int                        speedLimit;
    public String                     speedUnits;
    public Double                     bearing;

    /**
     * Only the field matching eventType is assigned. Readers should test for null, or switch on
     * eventType, before using a detail model.
     */
    public JourneyEventAccelModel     journeyEventAccelModel;
    public JourneyEventDecelModel     journeyEventDecelModel;
    public JourneyEventOverSpeedModel journeyEventOverSpeedModel;
    public JourneyEventSwerveModel    journeyEventSwerveModel;

    public JourneyEventModel() {
    }

    public void populateFromJSON(JSONObject payload) {
        try {
            this.eventType = payload.getInt("typ");
            this.eventTime = payload.getString("tme");
            // getDouble returns a primitive that is autoboxed into the Double field, so a
            // successful parse never leaves it null.
            this.latitude = payload.getDouble("lat");
            this.longitude = payload.getDouble("lng");
            this.eventSpeed = payload.getDouble("spd");
            this.speedLimit = payload.getInt("spdLmt");
            this.speedUnits = payload.getString("spdUnt");
            this.bearing = payload.getDouble("ori");
            // Runs only after all eight common keys parsed. If "spdUnt" is missing, the exception
            // skips the switch and every detail model stays null.
            switch (this.eventType) {
                case 13: // over speed
                    // The detail model is created before its nested object is fetched. With type
                    // 13 and no "oveSpd" key, getJSONObject throws, and journeyEventOverSpeedModel
                    // is left non-null with rat still null.
                    this.journeyEventOverSpeedModel = new JourneyEventOverSpeedModel();
                    JSONObject overSpeedJson = payload.getJSONObject("oveSpd");
                    if (overSpeedJson != null)
                        this.journeyEventOverSpeedModel.populateFromJSON(overSpeedJson);
                    break;
                case 51: // acceleration
                    this.journeyEventAccelModel = new JourneyEventAccelModel();
                    JSONObject accelJson = payload.getJSONObject("ael");
                    if (accelJson != null)
                        this.journeyEventAccelModel.populateFromJSON(accelJson);
                    break;
                case 52: // deceleration
                    this.journeyEventDecelModel = new JourneyEventDecelModel();
                    JSONObject decelJson = payload.getJSONObject("del");
                    if (decelJson != null)
                        this.journeyEventDecelModel.populateFromJSON(decelJson);
                    break;
                case 53: // swerve
                    this.journeyEventSwerveModel = new JourneyEventSwerveModel();
                    JSONObject cornerJson = payload.getJSONObject("tun");
                    if (cornerJson != null)
                        this.journeyEventSwerveModel.populateFromJSON(cornerJson);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
