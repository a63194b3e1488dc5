/*
 * Splits one JSON object into four sections and hands "aelAdv", "spdAdv", "delAdv" and "tunAdv" to
 * the matching sub-models. Callers then read the results through these public fields.
 */
package com.evvirix.journey.http.bean.advice;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceModel {

    /**
     * Created up front, so these fields are not null after construction even when a section is
     * missing.
     */
    public JourneyAdviceSpeedModel journeyAdviceSpeed = new JourneyAdviceSpeedModel();
    public JourneyAdviceAccelModel journeyAdviceAccel = new JourneyAdviceAccelModel();
    public JourneyAdviceDecelModel journeyAdviceDecel = new JourneyAdviceDecelModel();
    public JourneyAdviceSwerveModel journeyAdviceSwerve = new JourneyAdviceSwerveModel();

    public void populateFromJSON(JSONObject jsonObject) {
        try
        {
            // Order matters on failure. A missing key makes getJSONObject throw, so every later
            // section stays unparsed; for example, no "spdAdv" leaves decel and swerve empty.
            journeyAdviceAccel.populateFromJSON(jsonObject.getJSONObject("aelAdv"));
            journeyAdviceSpeed.populateFromJSON(jsonObject.getJSONObject("spdAdv"));
            journeyAdviceDecel.populateFromJSON(jsonObject.getJSONObject("delAdv"));
            journeyAdviceSwerve.populateFromJSON(jsonObject.getJSONObject("tunAdv"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
