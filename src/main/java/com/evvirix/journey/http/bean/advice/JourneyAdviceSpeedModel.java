/*
 * Reads a flag, three distance and percentage strings and the "oveSpdLst" array from one JSON
 * object. Each array element becomes a JourneyAdviceSpeedDetailModel appended to oveSpdLst.
 * JourneyAdviceModel passes in its "spdAdv" object.
 */
package com.evvirix.journey.http.bean.advice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyAdviceSpeedModel {

    public boolean hasSpdAdv;
    public String ttlDis;
    public String oveSpdDis;
    public String oveSpdPct;
    /**
     * Never cleared, so a second populateFromJSON call appends after the items already held.
     */
    public List<JourneyAdviceSpeedDetailModel> oveSpdLst = new ArrayList<>();

    public void populateFromJSON(JSONObject jsonObject) {
        try
        {
            hasSpdAdv = jsonObject.getBoolean("hasSpdAdv");
            ttlDis = jsonObject.getString("ttlDis");
            oveSpdDis = jsonObject.getString("oveSpdDis");
            oveSpdPct = jsonObject.getString("oveSpdPct");

            JSONArray oveSpdArray = jsonObject.getJSONArray("oveSpdLst");
            if(null != oveSpdArray) {
                for(int i = 0; i < oveSpdArray.length(); i++) {
                    JourneyAdviceSpeedDetailModel journeyAdviceSpeedDetailModel = new JourneyAdviceSpeedDetailModel();
                    // Missing keys inside an element are handled by the detail model, so the loop
                    // goes on. An element that is not an object makes getJSONObject throw, which
                    // skips every element after it.
                    journeyAdviceSpeedDetailModel.populateFromJSON(oveSpdArray.getJSONObject(i));
                    oveSpdLst.add(journeyAdviceSpeedDetailModel);
                }
            }
        } catch (JSONException e) {
            // Any failure above is only printed, so the object can be left partly filled: for
            // example, a missing "oveSpdDis" leaves oveSpdPct and oveSpdLst untouched.
            e.printStackTrace();
        }
    }
}
