package com.evvirix.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.alvivel.core.data.Sample;
import com.alvivel.detection.filter.DriveTrace;
import com.alvivel.events.SpeedSample;
import com.amap.api.location.AMapLocation;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.payload.UploadPayload;
import com.evvirix.journey.http.util.ApiHelper;
import com.evvirix.journey.http.util.FileObjectCache;
import com.evvirix.journey.location.JourneyLocationManager;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyDataCache;
import com.dravora.AppTest;
import com.dravora.R;
import com.dravora.activity.UserLoginPwdActivity;
import com.dravora.util.PJSdkUtil;
import com.dravora.util.SharedPrefUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job S4: the journey services as the app starts them (PJSdkUtil.init at sign-in or at a start
 * with a stored user), fed through Android's location and sensor services, uploading to the server
 * stand-in. The journey package is instrumented so that its wall clock follows the looper's, as on
 * a device.
 */
@Config(instrumentedPackages = "com.evvirix.journey")
public class JourneyServicesTest extends AppTest {

    private LocationManager locationManager;
    private SensorManager sensorManager;

    @Before
    public void setUp() {
        // a fresh process: no tracker, counters, records or configuration left by a test before
        ReflectionHelpers.setStaticField(JourneyLocationManager.class, "instance", null);
        JourneyLocationManager.resetCounters();
        JourneyDataCache.clearAll();
        JourneyManager.isInDriving = false;
        JourneyConfig.journeyConfigData = null;
        JourneyConfig.phoneInfoData = new PhoneInfo();

        grantPermissions();
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /** A user signs in with the code the server sent; the app then starts the journey services. */
    private void signIn() {
        SharedPrefUtil.saveString(app(), "phone", "13800000001");
        Activity login = launch(UserLoginPwdActivity.class);
        tap(login, R.id.user_login_pwd_code_btn);
        ((EditText) login.findViewById(R.id.user_login_pwd_et)).setText(SERVER.smsCode("13800000001"));
        tap(login, R.id.user_login_pwd_go_btn);
        assertTrue(service(JourneyService.class) != null);
    }

    /** A start with a stored user: the app starts the journey services. */
    private void restartSignedIn() {
        signedIn("13800000001");
        PJSdkUtil.init(app());
        settle();
    }

    private void fix(String provider, double speed, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setSpeed((float) speed);
        location.setAccuracy(5);
        location.setBearing(90);
        location.setTime(ShadowSystem.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 9);
        location.setExtras(extras);
        shadowOf(locationManager).simulateLocation(location);
    }

    /**
     * Runs the main looper until the upload queue file is empty (10 s at most), then a little
     * longer, so that a payload sent twice would have reached the server too.
     */
    private void awaitQueueSent() throws InterruptedException {
        for (int i = 0; i < 1000 && !((List<?>) FileObjectCache.read("PingJiaPendingJourneysQueue.sdf", app())).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((List<?>) FileObjectCache.read("PingJiaPendingJourneysQueue.sdf", app())).isEmpty());
    }

    /**
     * The synthetic drive of DefaultFilterTest: 3 fixes from 4 m/s start the journey, the hard
     * braking is found, 8 minutes without a fix end it, and the valid journey reaches the server.
     */
    @Test
    public void driveIsDetectedValidatedAndUploaded() throws Exception {
        signIn();
        long now = 0;
        for (Object item : DriveTrace.hardBraking()) {
            if (item instanceof Sample) {
                Sample sample = (Sample) item;
                ShadowLooper.idleMainLooper(sample.getTimestamp() - now, TimeUnit.MILLISECONDS);
                now = sample.getTimestamp();
                double[] v = sample.getValues();
                shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                        .setValues(new float[]{(float) v[0], (float) v[1], (float) v[2]})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            } else {
                SpeedSample gps = (SpeedSample) item;
                fix(LocationManager.GPS_PROVIDER, gps.getAccelZ(), gps.getAccelX(), gps.getAccelY());
            }
        }
        assertTrue(JourneyManager.isInDriving);
        ShadowLooper.idleMainLooper(8 * 60 + 1, TimeUnit.SECONDS);
        assertFalse(JourneyManager.isInDriving);
        awaitQueueSent();

        JsonArray uploads = SERVER.state().getAsJsonArray("uploads");
        assertEquals(1, uploads.size());
        JSONObject upload = new JSONObject(uploads.get(0).toString());
        assertEquals("1001", upload.getString("uId"));
        // S4: the IMEI that JourneyService reads reaches the upload as the device id
        assertEquals("861234567890123", upload.getString("dId"));
        JSONArray trips = upload.getJSONArray("mT");
        List<String> events = new ArrayList<>();
        for (int i = 1; i < trips.length() - 1; i++) {
            JSONObject trip = trips.getJSONObject(i);
            if (trip.getInt("tp") != 1) {
                events.add(trip.getInt("tp") + " " + trip.getString("accV"));
            }
        }
        assertEquals(3, trips.getJSONObject(0).getInt("tp"));
        assertEquals(4, trips.getJSONObject(trips.length() - 1).getInt("tp"));
        assertEquals(1, events.size());
        assertEquals("52", events.get(0).split(" ")[0]);
        assertEquals(4.0, Double.parseDouble(events.get(0).split(" ")[1]), 0.3);
        // S3: the percentile and spectral values computed while speeding up are the ones sent
        JSONObject speedingUp = trips.getJSONObject(5);
        assertEquals(2.5, speedingUp.getJSONArray("gS").getJSONObject(0).getDouble("q95X"), 0.1);
        JSONObject features = speedingUp.getJSONArray("gF").getJSONObject(0);
        assertTrue(features.getDouble("eg") > 0 && features.getDouble("l1") > 0);
    }

    /**
     * S8: once JourneyService is destroyed, the tracker's timers (45 s back to network mode,
     * 12 min to GPS) no longer run and no location updates stay requested.
     */
    @Test
    public void nothingRunsAfterTheServiceIsDestroyed() {
        restartSignedIn();
        destroyService(JourneyService.class);
        ShadowLooper.idleMainLooper(13, TimeUnit.MINUTES);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * S11: in network mode, walking at 2.5 m/s (fixes 5 s and 12.5 m apart) is no reason to turn
     * GPS on.
     */
    @Test
    public void walkingKeepsNetworkMode() {
        restartSignedIn();
        // no journey within 45 s: network mode; GPS may be turned on again after 90 s
        ShadowLooper.idleMainLooper(91, TimeUnit.SECONDS);
        for (int i = 0; i < 4; i++) {
            fix(LocationManager.NETWORK_PROVIDER, 0, 31.2 + i * 12.5 / 111195, 121.5);
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        }
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /**
     * S10: two journeys left in the queue by an earlier run are each sent once when the services
     * start again.
     */
    @Test
    public void queuedJourneysAreSentOnce() throws Exception {
        ArrayList<UploadPayload> queue = new ArrayList<>();
        queue.add(new UploadPayload());
        queue.add(new UploadPayload());
        FileObjectCache.write(queue, "PingJiaPendingJourneysQueue.sdf", app());
        restartSignedIn();
        awaitQueueSent();
        assertEquals(2, sent("/telemetry/procOffboardTrip"));
    }

    /** The uploads the server stand-in received at that path. */
    private static int sent(String path) {
        int sent = 0;
        for (JsonElement r : SERVER.state().getAsJsonArray("requests")) {
            sent += r.getAsJsonObject().get("path").getAsString().equals(path) ? 1 : 0;
        }
        return sent;
    }

    /** Lets the seconds pass one by one, with time in each for the uploads to be answered. */
    private static void passAnswered(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    /**
     * While uploads fail, a journey queued after the first failure still leaves one retry of the
     * queue at a time, 30 s after the last failure, which sends each journey once.
     */
    @Test
    public void failedUploadsAreRetriedOnceEach30Seconds() throws Exception {
        ArrayList<UploadPayload> queue = new ArrayList<>();
        queue.add(new UploadPayload());
        FileObjectCache.write(queue, "PingJiaPendingJourneysQueue.sdf", app());
        String url = ApiHelper.tripUploadUrl;
        ApiHelper.tripUploadUrl = SERVER.rootUrl() + "/telemetry/unavailable";
        try {
            restartSignedIn();
            JourneyLocationManager.getInstance().startJourney();
            for (int i = 0; i < 14; i++) {
                passAnswered(1);
                fix(LocationManager.GPS_PROVIDER, 15, 31.2 + i * 0.0002, 121.5);
            }
            JourneyLocationManager.getInstance().stopJourney();
            passAnswered(32);
            // the first journey at the start, both at the stop and both again 30 s later
            assertEquals(5, sent("/telemetry/unavailable"));
        } finally {
            ApiHelper.tripUploadUrl = url;
        }
    }

    /** S4 without the phone state, which the app never asks for: the services still start. */
    @Test
    public void servicesStartWithoutThePhoneState() {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        restartSignedIn();
        assertTrue(service(JourneyService.class) != null);
    }

    /** A fix that the location SDK reports as failed is no record of the journey. */
    @Test
    public void failedFixIsNotRecorded() {
        restartSignedIn();
        JourneyLocationManager.getInstance().startJourney();
        AMapLocation failed = new AMapLocation(new Location("lbs"));
        failed.setErrorCode(12);
        JourneyLocationManager.getInstance().onLocationChanged(failed);
        assertNull(JourneyDataCache.locationRecords);
    }
}
