/*
 * Reads a flag, three count strings and the "aelLst" array from one JSON object. Each array
 * element becomes a JourneyAdviceAccelDetailModel appended to aelLst. JourneyAdviceModel passes in
 * its "aelAdv" object.
 */
package com.evvirix.journey.http.bean.advice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceAccelModel {

    public boolean hasAelAdv;
    public String gnlAelCnt;
    public String srsAelCnt;
    public String ttlAelCnt;
    /**
     * Never cleared, so a second populateFromJSON call appends after the items already held.
     */
    public List<JourneyAdviceAccelDetailModel> aelLst = new ArrayList<>();

    public void populateFromJSON(JSONObject jsonObject) {
        try
        {
            hasAelAdv = jsonObject.getBoolean("hasAelAdv");
            gnlAelCnt = jsonObject.getString("gnlAelCnt");
            srsAelCnt = jsonObject.getString("srsAelCnt");
            ttlAelCnt = jsonObject.getString("ttlAelCnt");

            JSONArray aelArray = jsonObject.getJSONArray("aelLst");
            if(null != aelArray) {
                for(int i = 0; i < aelArray.length(); i++) {
                    JourneyAdviceAccelDetailModel journeyAdviceAccelDetailModel = new JourneyAdviceAccelDetailModel();
                    // Missing keys inside an element are handled by the detail model, so the loop
                    // goes on. An element that is not an object makes getJSONObject throw, which
                    // skips every element after it.
                    journeyAdviceAccelDetailModel.populateFromJSON(aelArray.getJSONObject(i));
                    aelLst.add(journeyAdviceAccelDetailModel);
                }
            }
        } catch (JSONException e) {
            // Any failure above is only printed, so the object can be left partly filled: for
            // example, a missing "srsAelCnt" leaves ttlAelCnt and aelLst untouched.
            e.printStackTrace();
        }
    }
}
