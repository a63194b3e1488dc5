/*
 * Builds an upload payload by hand from static journey configuration, phone info and two trip
 * records, then checks its JSON keys, number formats and signature. It also reads journey detail
 * and advice JSON into their models and stores an object in a files subfolder. toJson reads the
 * configuration and phone info from static fields, so they must be set before it is called.
 */
package com.evvirix.journey.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.evvirix.journey.http.bean.JourneyDetailsModel;
import com.evvirix.journey.http.bean.advice.JourneyAdviceModel;
import com.evvirix.journey.http.payload.TripPayload;
import com.evvirix.journey.http.payload.UploadPayload;
import com.evvirix.journey.http.util.FileObjectCache;
import com.evvirix.journey.model.AccelSampleStats;
import com.evvirix.journey.model.FeatureStats;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.model.LocationRecord;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.utils.JourneyConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;

/**
 * The upload body of a journey and the journey detail and advice answers read from JSON.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JourneyPayloadTest {

    /** On a phone whose language writes decimals with a comma, the numbers still use a point. */
    @Test
    @Config(qualifiers = "de")
    public void uploadCarriesTripsStatsFeaturesAndSignature() throws Exception {
        // licenseNum comes back as pNo and deviceId as dId; the other identity values are checked
        // only through the signature.
        JourneyConfig.journeyConfigData = new JourneyConfigData();
        JourneyConfig.journeyConfigData.userId = "10086";
        JourneyConfig.journeyConfigData.channelId = "dravora";
        JourneyConfig.journeyConfigData.secretKey = "channel-secret";
        JourneyConfig.journeyConfigData.licenseNum = "京A12345";
        JourneyConfig.journeyConfigData.vin = "LSVAU2180N2183294";
        PhoneInfo phone = new PhoneInfo();
        phone.countryCode = "CN";
        // The value is in milliseconds and cT is whole seconds, so 1500000000123 gives 1500000000
        // and the 123 ms are dropped.
        phone.currentTime = 1500000000123L;
        phone.deviceId = "861234567890123";
        phone.deviceOs = "Android";
        phone.deviceType = "Xiaomi MI 6";
        phone.sdkVersion = "25";
        phone.systemVersion = "7.1.1";
        phone.unitCapabilities = "qcom";
        JourneyConfig.phoneInfoData = phone;

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087654321);
        fix.setLongitude(116.3976543);
        fix.setBearing(12.34f);
        fix.setSpeed(13.46f);
        fix.setAccuracy(8.9f);
        fix.setAltitude(45.6);
        fix.setTime(1500000000000L);
        Bundle extras = new Bundle();
        extras.putInt("satellites", 9);
        fix.setExtras(extras);
        // The second constructor argument becomes the trip's tp, here 3. The stats and features
        // added next to cellInfos and wifiInfos are sent as the gS and gF arrays.
        LocationRecord start = new LocationRecord(new AMapLocation(fix), 3, 0);
        AccelSampleStats stats = new AccelSampleStats();
        stats.p95X = 0.123456;
        start.cellInfos.add(stats);
        FeatureStats features = new FeatureStats();
        features.spectralPower = 90.575049;
        features.spectrum1 = 0.28391;
        start.wifiInfos.add(features);
        ArrayList<TripPayload> trips = new ArrayList<>();
        trips.add(new TripPayload());
        trips.get(0).setTripRecord(start);
        trips.add(new TripPayload());
        // A record with no location, type 52 and value 4.04f. accV is sent with one decimal as
        // 4.0, and with no stats its gS array is empty.
        trips.get(1).setTripRecord(new LocationRecord(null, 52, 4.04f));
        UploadPayload payload = new UploadPayload();
        payload.setTrips(trips);

        JSONObject json = new JSONObject();
        payload.toJson(json);

        assertEquals(1500000000, json.getLong("cT"));
        assertEquals("861234567890123", json.getString("dId"));
        assertEquals("京A12345", json.getString("pNo"));
        JSONObject trip = json.getJSONArray("mT").getJSONObject(0);
        assertEquals(3, trip.getInt("tp"));
        // saT is the fix time in seconds: 1500000000000 ms gives 1500000000.
        assertEquals(1500000000, trip.getLong("saT"));
        // Coordinates keep six decimals (116.3976543 to 116.397654), while bearing and speed keep
        // one (12.34 to 12.3, 13.46 to 13.5). Under the de locale a comma formatter would give
        // 116,397654 and fail here.
        assertEquals("116.397654", trip.getString("lon"));
        assertEquals("39.908765", trip.getString("lat"));
        assertEquals("12.3", trip.getString("ori"));
        assertEquals("13.5", trip.getString("spd"));
        assertEquals(9, trip.getInt("sN"));
        // Accuracy and altitude are cut to whole numbers, not rounded: 8.9 gives 8 and 45.6 gives
        // 45.
        assertEquals(8, trip.getInt("acu"));
        assertEquals(45, trip.getInt("alt"));
        // Stats and features keep five decimals: 0.123456 rounds to 0.12346 and 90.575049 to
        // 90.57505.
        assertEquals("0.12346", trip.getJSONArray("gS").getJSONObject(0).getString("q95X"));
        assertEquals("90.57505", trip.getJSONArray("gF").getJSONObject(0).getString("eg"));
        assertEquals("0.28391", trip.getJSONArray("gF").getJSONObject(0).getString("l1"));
        JSONObject event = json.getJSONArray("mT").getJSONObject(1);
        assertEquals("4.0", event.getString("accV"));
        assertEquals(0, event.getJSONArray("gS").length());
        // HMAC-SHA256 of cC, cT, chId, dId, dOS, dTp, the trip count, pNo, sdV, syV, uC, uId, vin
        assertEquals("449fa3205a49b2e0a1a5127999a875bb2427bb347a8258a47b79fd0689cf24b8", json.getString("s"));
    }

    @Test
    public void journeyDetailsAreRead() throws Exception {
        JourneyDetailsModel details = new JourneyDetailsModel();
        // The text uses bare keys and single quotes, which org.json's parser accepts.
        details.populateFromJSON(new JSONObject("{dis:12.5,disUnt:'km',scr:86,aelScr:90,delScr:80,spdScr:88,"
                + "sttAds:'朝阳门',endAds:'国贸',ngtScr:100,araScr:95,durScr:90,disScr:85,aelCnt:0,delCnt:1,"
                + "oveSpdCnt:0,sttTme:'2017-05-01 08:00:00',endTme:'2017-05-01 08:30:00',dur:'30',jnyEvts:["
                + "{typ:52,tme:'2017-05-01 08:12:00',lat:39.9,lng:116.4,spd:32,spdLmt:60,spdUnt:'km/h',ori:90,"
                + "del:{delVal:'4.0',aftDelSpd:'17'}},"
                + "{typ:53,tme:'2017-05-01 08:20:00',lat:39.91,lng:116.45,spd:30,spdLmt:60,spdUnt:'km/h',ori:180,"
                + "tun:{pal:'0.6',tunSpd:'30'}}],"
                + "pnt:'12',bns:'1.5',maxSpd:'115',avgSpd:'48',calCnt:3,calDur:120}"));

        // Short server keys map to named fields. dis goes to distanceTravelled, scr to riskScore
        // and endAds to endAddress. Each jnyEvts entry's del or tun object goes to its decel or
        // swerve model, and bns goes to jnyMoney as text.
        assertEquals(12.5, details.distanceTravelled, 0);
        assertEquals(86, details.riskScore);
        assertEquals("国贸", details.endAddress);
        assertEquals(2, details.journeyEvents.size());
        assertEquals("4.0", details.journeyEvents.get(0).journeyEventDecelModel.delVal);
        assertEquals("0.6", details.journeyEvents.get(1).journeyEventSwerveModel.pal);
        assertEquals("1.5", details.jnyMoney);
        assertEquals(120, details.calDur);
    }

    @Test
    public void journeyAdviceIsRead() throws Exception {
        JourneyAdviceModel advice = new JourneyAdviceModel();
        // spdAdv, delAdv and tunAdv fill journeyAdviceSpeed, journeyAdviceDecel and
        // journeyAdviceSwerve. Counts and event values are read as strings, as written in the
        // JSON.
        advice.populateFromJSON(new JSONObject("{"
                + "aelAdv:{hasAelAdv:false,gnlAelCnt:'0',srsAelCnt:'0',ttlAelCnt:'0',aelLst:[]},"
                + "spdAdv:{hasSpdAdv:true,ttlDis:'12.5',oveSpdDis:'1.2',oveSpdPct:'9.6',oveSpdLst:["
                + "{evtDst:'1.2',evtTme:'2017-05-01 08:10:00',evtLng:'116.4',evtLat:'39.9',evtRat:'20'}]},"
                + "delAdv:{hasDelAdv:true,gnlDelCnt:'0',srsDelCnt:'1',ttlDelCnt:'1',delLst:["
                + "{evtTyp:'52',evtTme:'2017-05-01 08:12:00',evtLng:'116.4',evtLat:'39.9',evtVal:'4.0'}]},"
                + "tunAdv:{hasTunAdv:false,ttlTunCnt:'0',tunLst:[]}}"));

        assertTrue(advice.journeyAdviceSpeed.hasSpdAdv);
        assertEquals("20", advice.journeyAdviceSpeed.oveSpdLst.get(0).evtRat);
        assertEquals("1", advice.journeyAdviceDecel.srsDelCnt);
        assertEquals("4.0", advice.journeyAdviceDecel.delLst.get(0).evtVal);
        assertEquals("0", advice.journeyAdviceSwerve.ttlTunCnt);
    }

    /**
     * S7: an object kept in a subfolder lies in that folder of the app's files.
     */
    @Test
    public void subfolderLiesInTheFilesFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // This write takes a folder name before the file name. The file lies under getFilesDir(),
        // and the same folder and name read it back.
        FileObjectCache.write("queued", "journeys", "a.sdf", app);
        assertTrue(new File(app.getFilesDir(), "journeys/a.sdf").exists());
        assertEquals("queued", FileObjectCache.read("journeys", "a.sdf", app));
    }
}
