/*
 * Reads a flag, three count strings and the "delLst" array from one JSON object. Each array
 * element becomes a JourneyAdviceDecelDetailModel appended to delLst. JourneyAdviceModel passes in
 * its "delAdv" object.
 */
package com.evvirix.journey.http.bean.advice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceDecelModel {

    public boolean hasDelAdv;
    public String gnlDelCnt;
    public String srsDelCnt;
    public String ttlDelCnt;
    /**
     * Never cleared, so a second populateFromJSON call appends after the items already held.
     */
    public List<JourneyAdviceDecelDetailModel> delLst = new ArrayList<>();

    public void populateFromJSON(JSONObject jsonObject) {
        try
        {
            hasDelAdv = jsonObject.getBoolean("hasDelAdv");
            gnlDelCnt = jsonObject.getString("gnlDelCnt");
            srsDelCnt = jsonObject.getString("srsDelCnt");
            ttlDelCnt = jsonObject.getString("ttlDelCnt");

            JSONArray delArray = jsonObject.getJSONArray("delLst");
            if(null != delArray) {
                for(int i = 0; i < delArray.length(); i++) {
                    JourneyAdviceDecelDetailModel journeyAdviceDecelDetailModel = new JourneyAdviceDecelDetailModel();
                    // Missing keys inside an element are handled by the detail model, so the loop
                    // goes on. An element that is not an object makes getJSONObject throw, which
                    // skips every element after it.
                    journeyAdviceDecelDetailModel.populateFromJSON(delArray.getJSONObject(i));
                    delLst.add(journeyAdviceDecelDetailModel);
                }
            }
        } catch (JSONException e) {
            // Any failure above is only printed, so the object can be left partly filled: for
            // example, a missing "srsDelCnt" leaves ttlDelCnt and delLst untouched.
            e.printStackTrace();
        }
    }
}
