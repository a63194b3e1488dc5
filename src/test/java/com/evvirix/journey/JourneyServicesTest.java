package com.evvirix.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.alvivel.core.data.Sample;
import com.alvivel.detection.filter.DriveTrace;
import com.alvivel.events.SpeedSample;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.payload.UploadPayload;
import com.evvirix.journey.http.util.FileObjectCache;
import com.evvirix.journey.location.JourneyLocationManager;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyDataCache;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/**
 * The journey services as the app starts them (JourneyManager.setConfigData, initCoreService),
 * fed through Android's location and sensor services, uploading to a local server. The journey
 * package is instrumented so that its wall clock follows the looper's, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "com.evvirix.journey")
public class JourneyServicesTest {
    private static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

    static {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/telemetry/procOffboardTrip", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    InputStream in = exchange.getRequestBody();
                    uploads.add(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    byte[] answer = "{\"errorCode\":0}".getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, answer.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(answer);
                    out.close();
                }
            });
            server.start();
            System.setProperty("dravora.telematics.url", "http://127.0.0.1:" + server.getAddress().getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Application app;
    private LocationManager locationManager;
    private SensorManager sensorManager;
    private ServiceController<JourneyService> journeyService;

    @Before
    public void setUp() {
        // a fresh process: no tracker, counters, records or configuration left by a test before
        uploads.clear();
        ReflectionHelpers.setStaticField(JourneyLocationManager.class, "instance", null);
        JourneyLocationManager.resetCounters();
        JourneyDataCache.clearAll();
        JourneyManager.isInDriving = false;
        JourneyConfig.journeyConfigData = null;
        JourneyConfig.phoneInfoData = new PhoneInfo();

        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    /**
     * What PJSdkUtil.init does after sign-in, then the host starting the two services.
     */
    private void startServices() {
        JourneyConfigData config = new JourneyConfigData();
        config.userId = "10086";
        config.channelId = "dravora";
        config.secretKey = "channel-secret";
        config.isAutoMode = true;
        config.isLogEnable = true;
        config.isForeground = true;
        config.title = "dravora";
        config.message = "dravora";
        config.smallIcon = android.R.drawable.ic_dialog_info;
        config.largeIcon = android.R.drawable.ic_dialog_info;
        config.noticeId = 766;
        JourneyManager.getInstance().setConfigData(config, app);
        JourneyManager.getInstance().initCoreService();

        Intent handle = shadowOf(app).getNextStartedService();
        assertEquals(HandleJourneyService.class.getName(), handle.getComponent().getClassName());
        Robolectric.buildService(HandleJourneyService.class, handle).create().startCommand(0, 1);
        Intent journey = shadowOf(app).getNextStartedService();
        journeyService = Robolectric.buildService(JourneyService.class, journey).create().startCommand(0, 1);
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
        for (int i = 0; i < 1000 && !((List<?>) FileObjectCache.read("PingJiaPendingJourneysQueue.sdf", app)).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((List<?>) FileObjectCache.read("PingJiaPendingJourneysQueue.sdf", app)).isEmpty());
    }

    /**
     * The synthetic drive of DefaultFilterTest: 3 fixes from 4 m/s start the journey, the hard
     * braking is found, 8 minutes without a fix end it, and the valid journey reaches the server.
     */
    @Test
    public void driveIsDetectedValidatedAndUploaded() throws Exception {
        startServices();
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

        assertEquals(1, uploads.size());
        JSONObject upload = new JSONObject(uploads.get(0));
        assertEquals("10086", upload.getString("uId"));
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
        assertEquals(Collections.singletonList("52 4.0"), events);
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
        startServices();
        journeyService.destroy();
        ShadowLooper.idleMainLooper(13, TimeUnit.MINUTES);
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * S11: in network mode, walking at 2.5 m/s (fixes 5 s and 12.5 m apart) is no reason to turn
     * GPS on.
     */
    @Test
    public void walkingKeepsNetworkMode() {
        startServices();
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
        FileObjectCache.write(queue, "PingJiaPendingJourneysQueue.sdf", app);
        startServices();
        awaitQueueSent();
        assertEquals(2, uploads.size());
    }
}
