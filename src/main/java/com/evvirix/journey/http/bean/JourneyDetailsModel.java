/*
 * Holds one journey's summary parsed from a server JSON object: scores, counts, start and end
 * times and addresses, distance, and a list of JourneyEventModel entries. populateFromJSON copies
 * keys into the public fields and builds one JourneyEventModel per element of the events array,
 * and each entry parses its own object. The keys are read in four separate try blocks. A missing
 * or mistyped key ends only its own block, so the later groups are still read.
 */
package com.evvirix.journey.http.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JourneyDetailsModel {
    public int     accelCount;
    public int     accelScore;
    public int     areaScore;
    public int     decelCount;
    public int     decelScore;
    public String  startTime;
    public String  endTime;
    public String  duration;
    public String  startAddress;
    public String           endAddress;
    /**
     * Boxed, so it stays null until "dis" is parsed, unlike the int fields, which default to 0.
     */
    public Double           distanceTravelled;
    public String           distanceUnits;
    public int              distanceScore;
    public int              durationScore;
    public int              nightScore;
    public int              overSpeedCount;
    public int              speedScore;
    public int              riskScore;
    public String           jnyPoint;
    public String           jnyMoney;
    public String           maxSpd;
    public String           avgSpd;
    public int calCnt;
    public int calDur;

    /**
     * Created with the object, so callers get an empty list rather than null when parsing fails.
     */
    public ArrayList<JourneyEventModel> journeyEvents = new ArrayList<>();


    public JourneyDetailsModel() {
    }

    /**
     * Events are appended without clearing the list, so a second call on the same instance adds
     * every event again.
     */
    public void populateFromJSON(JSONObject payload) {
        try {
            // Any exception in this block skips the rest of it, including the events. If "scr" is
            // absent, riskScore through duration keep their defaults and journeyEvents stays
            // empty.
            this.distanceTravelled = payload.getDouble("dis");
            this.distanceUnits = payload.getString("disUnt");
            this.riskScore = payload.getInt("scr");
            this.accelScore = payload.getInt("aelScr");
            this.decelScore = payload.getInt("delScr");
            this.speedScore = payload.getInt("spdScr");
            this.startAddress = payload.getString("sttAds");
            this.endAddress = payload.getString("endAds");
            this.nightScore = payload.getInt("ngtScr");
            this.areaScore = payload.getInt("araScr");
            this.durationScore = payload.getInt("durScr");
            this.distanceScore = payload.getInt("disScr");
            this.accelCount = payload.getInt("aelCnt");
            this.decelCount = payload.getInt("delCnt");
            this.overSpeedCount = payload.getInt("oveSpdCnt");
            this.startTime = payload.getString("sttTme");
            this.endTime = payload.getString("endTme");
            this.duration = payload.getString("dur");

            // Events are read last in the first block, so they are parsed only after every summary
            // key before them succeeded.
            JSONArray eventsArray = payload.getJSONArray("jnyEvts");
            if (eventsArray != null) {
                for (int i = 0; i < eventsArray.length(); i++) {
                    // Each event catches its own parse errors, so an event with a missing key is
                    // still added, partly filled.
                    JourneyEventModel model = new JourneyEventModel();
                    model.populateFromJSON(eventsArray.getJSONObject(i));
                    journeyEvents.add(model);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read separately, so a payload without "pnt" or "bns" keeps the fields parsed above. If
        // "pnt" is missing, "bns" is skipped too.
        try {
            this.jnyPoint = payload.getString("pnt");
            this.jnyMoney = payload.getString("bns");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            this.maxSpd = payload.getString("maxSpd");
            this.avgSpd = payload.getString("avgSpd");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The same rule applies to the last pair: a missing "calCnt" leaves both calCnt and calDur
        // at 0.
        try {
            this.calCnt = payload.getInt("calCnt");
            this.calDur = payload.getInt("calDur");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
