/*
 * Reads a flag, one count string and the "tunLst" array from one JSON object. Each array element
 * becomes a JourneyAdviceSwerveDetailModel appended to tunLst. JourneyAdviceModel passes in its
 * "tunAdv" object.
 */
package com.evvirix.journey.http.bean.advice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceSwerveModel {

    public boolean hasTunAdv;
    public String ttlTunCnt;
    /**
     * Never cleared, so a second populateFromJSON call appends after the items already held.
     */
    public List<JourneyAdviceSwerveDetailModel> tunLst = new ArrayList<>();

    public void populateFromJSON(JSONObject jsonObject) {
        try
        {
            hasTunAdv = jsonObject.getBoolean("hasTunAdv");
            ttlTunCnt = jsonObject.getString("ttlTunCnt");

            JSONArray tunArray = jsonObject.getJSONArray("tunLst");
            if(null != tunArray) {
                for(int i = 0; i < tunArray.length(); i++) {
                    JourneyAdviceSwerveDetailModel journeyAdviceSwerveDetailModel = new JourneyAdviceSwerveDetailModel();
                    // Missing keys inside an element are handled by the detail model, so the loop
                    // goes on. An element that is not an object makes getJSONObject throw, which
                    // skips every element after it.
                    journeyAdviceSwerveDetailModel.populateFromJSON(tunArray.getJSONObject(i));
                    tunLst.add(journeyAdviceSwerveDetailModel);
                }
            }
        } catch (JSONException e) {
            // Any failure above is only printed, so a missing "ttlTunCnt" leaves tunLst untouched
            // while hasTunAdv keeps its new value.
            e.printStackTrace();
        }
    }
}
