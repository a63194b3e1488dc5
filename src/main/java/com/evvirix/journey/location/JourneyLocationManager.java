/*
 * Drives location sampling through three modes: network fixes every 5 s, GPS non-journey and GPS
 * in-journey. It moves between them on speed estimates, countdown timers and step counts, and
 * while a journey runs it turns accelerometer readings into per-second statistics. setContext must
 * come before start(), which builds every timer, the step listener, the location client and both
 * recorders, and then enters GPS non-journey mode. Each fix goes to onLocationChanged, which
 * branches on currentMode and calls the start or stop paths. Those paths set
 * JourneyManager.isInDriving, which sampleTimer checks to keep rescheduling itself. The static
 * speed and count fields are shared by the fix handler and the step listener, and resetCounters
 * clears them.
 */
package com.evvirix.journey.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.alvivel.core.data.Sample;
import com.alvivel.common.stats.SeriesStats;
import com.alvivel.events.SpeedSample;
import com.alvivel.detection.filter.DefaultFilter;
import com.alvivel.detection.filter.EventSink;
import com.zalnevex.analysis.magnitude.MagnitudeListener;
import com.zalnevex.analysis.magnitude.MagnitudeSampler;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.util.ApiHelper;
import com.evvirix.journey.http.util.FileObjectCache;
import com.evvirix.journey.model.AccelSampleStats;
import com.evvirix.journey.model.FeatureStats;
import com.evvirix.journey.model.LocationRecord;
import com.evvirix.journey.model.SensorSample;
import com.evvirix.journey.utils.DebugLog;
import com.evvirix.journey.utils.FileLogger;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyDataCache;
import com.evvirix.journey.utils.SignalUtil;
import com.evvirix.journey.utils.StepCounter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 这个类主要用于管控行程状态。
 * <p/>
 * 网络定位模式下每隔5秒获取一个定位数据，若由最近三个定位点估算的速度足够大，则切换到GPS非行程模式；网络定位模式下每隔12分钟也会切换到GPS非行程模式。
 * <p/>
 * GPS非行程模式下若速度达到一定值，则开启行程，进入GPS行程内模式；45s内没有开启行程则切换回网络定位模式。
 * <p/>
 * GPS行程内模式下，若GPS定位超时、定位速度持续低于一定值或走路步数超过一定值，则结束行程，切换到网络定位模式。
 * <p/>
 * 行程内同时采集加速度传感器数据，采样间隔为50ms，每隔1s统计一批数据（均值、中位数、95分位数、标准差）放到缓存中。
 */
public class JourneyLocationManager implements AMapLocationListener {

    /**
     * File name under which FileObjectCache stores JourneyConfig.phoneInfoData each time a journey
     * starts.
     */
    private final String pendingDataFile = "PingJiaPendingPhoneData.sdf";
    /**
     * Speed in m/s that the three-point network estimate must reach to leave network mode.
     */
    private final double gpsSwitchSpeed = 4.16;
    /**
     * In GPS non-journey mode, a single fix faster than this with accuracy at most 5 starts a
     * journey at once.
     */
    private final double justStartSpeed = 12;
    /**
     * Fixes at or above this speed count toward repeatLimit, and a slower fix resets the count.
     */
    private final double repeatStartSpeed = 4;
    /**
     * Used twice: journey fixes at or below it count toward lowSpeedLimit, and steps are only
     * counted while lastSpeed is not above it.
     */
    private final double lowSpeed = 2.8;
    /**
     * Consecutive slow fixes needed to end a journey. At the 1000 ms interval requested in journey
     * mode, 480 fixes is roughly eight minutes.
     */
    private final int lowSpeedLimit = 480;
    /**
     * Steps taken at low speed that end a journey.
     */
    private final int stepLimit = 30;
    /**
     * Consecutive fixes at or above repeatStartSpeed needed to start a journey automatically.
     */
    private final int repeatLimit = 3;
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static JourneyLocationManager instance = null;
    /**
     * Written by fixes in both GPS modes and by the network speed estimate, and read by the step
     * listener and the fix log line.
     */
    private static float lastSpeed = 0;
    private static int lowSpeedCount = 0;
    private static int repeatSpeedCount = 0;
    /**
     * Lets registerSensor and unregisterSensor be called repeatedly without registering or
     * removing StepCounter twice.
     */
    private boolean sensorRegistered = false;
    /**
     * Filled by sampleTimer ticks and emptied after each one-second batch is summarized.
     */
    private ArrayList<SensorSample> samples = new ArrayList<SensorSample>();
    private Context context;
    private SensorManager sensorManager;
    private LocationManager systemLocationManager;
    private JourneyStopListener stopListener;
    private boolean ignoreNoJourney = false;//进入GPS非行程模式后90s以内忽略再次切换
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private JourneyStartListener startListener;
    /**
     * GPS行程内模式
     */
    private final String GPS_JOURNEY_MODE = "GPS_IN_JOURNEY_MODE";
    /**
     * GPS非行程模式
     */
    private final String GPS_NO_JOURNEY_MODE = "GPS_NO_JOURNEY_MODE";
    /**
     * 网络定位模式
     */
    private final String NETWORK_LOCATION_MODE = "NET_LOCATION_MODE";
    /**
     * 当前的定位模式
     */
    private String currentMode = "null";
    /**
     * Milliseconds between fixes in network mode.
     */
    private final int NETWORK_LOCATION_INTERVAL = 5000;
    /**
     * Milliseconds between fixes, used in both GPS modes.
     */
    private final int GPS_IN_JOURNEY_LOCATION_INTERVAL = 1000;
    /**
     * 最近获取到的三个网络定位数据点
     */
    private ArrayList<AMapLocation> lastLocations = new ArrayList<AMapLocation>();
    private CountDownTimer noJourneyTimer;//GPS非行程模式下45s内没有开始行程，就切换到网络定位模式
    private CountDownTimer networkModeTimer;//网络定位模式下每12分钟切换到GPS非行程模式
    /**
     * Restarted on every GPS-provider fix in journey mode. If eight minutes pass without one, the
     * journey is stopped.
     */
    private CountDownTimer gpsTimeoutTimer;
    /**
     * Receives accelerometer samples from sampleTimer and speed samples from journey fixes. Its
     * events become location records.
     */
    private DefaultFilter trackRecorder = null;
    private double[] latestAccel = new double[3];
    /**
     * Receives every tick's x, y and z. Each SeriesStats result it reports is stored as a
     * FeatureStats.
     */
    private MagnitudeSampler dataRecorder = null;
    /**
     * 最近一次事件的加速度峰值
     */
    private double lastAccelValue = 0;
    /**
     * Runs 90 s after entering GPS non-journey mode, then clears ignoreNoJourney.
     */
    private CountDownTimer cooldownTimer;
    /**
     * One-second window that ticks about every 50 ms, summarizes the batch when it ends, and
     * restarts while driving.
     */
    private CountDownTimer sampleTimer;

    /**
     * Private so that instances come only from getInstance.
     */
    private JourneyLocationManager() {
    }

    /**
     * 获得实例
     */
    public static JourneyLocationManager getInstance() {
        if (instance == null) {
            instance = new JourneyLocationManager();
        }
        return instance;
    }

    /**
     * Builds per-axis mean, median, 95th percentile and sample standard deviation from one batch.
     * The axes are sorted separately, so the statistics of one axis do not line up with the same
     * readings on another.
     */
    private AccelSampleStats computeStats(ArrayList<SensorSample> samples) {
        ArrayList<Double> valuesX = new ArrayList<Double>();
        ArrayList<Double> valuesY = new ArrayList<Double>();
        ArrayList<Double> valuesZ = new ArrayList<Double>();
        double sumX, sumY, sumZ;
        sumX = 0;
        sumY = 0;
        sumZ = 0;
        int size = samples.size();
        for (int i = 0; i < size; i++) {
            valuesX.add(samples.get(i).valueX);
            valuesY.add(samples.get(i).valueY);
            valuesZ.add(samples.get(i).valueZ);
            sumX = sumX + samples.get(i).valueX;
            sumY = sumY + samples.get(i).valueY;
            sumZ = sumZ + samples.get(i).valueZ;

        }
        // The median and percentile need sorted values. The means come from the running sums
        // above.
        Collections.sort(valuesX);
        Collections.sort(valuesY);
        Collections.sort(valuesZ);
        double averageX = sumX / size;
        double averageY = sumY / size;
        double averageZ = sumZ / size;

        AccelSampleStats stats = new AccelSampleStats();
        stats.meanX = averageX;
        stats.meanY = averageY;
        stats.meanZ = averageZ;
        // Even count, for example 20: the mean of sorted indices 9 and 10. Odd count, for example
        // 19: index 9.
        if (size % 2 == 0) {
            stats.medianX = (valuesX.get(size / 2 - 1) + valuesX.get(size / 2)) / 2;
            stats.medianY = (valuesY.get(size / 2 - 1) + valuesY.get(size / 2)) / 2;
            stats.medianZ = (valuesZ.get(size / 2 - 1) + valuesZ.get(size / 2)) / 2;
        } else {
            stats.medianX = valuesX.get(size / 2);
            stats.medianY = valuesY.get(size / 2);
            stats.medianZ = valuesZ.get(size / 2);
        }
        // Linear interpolation on the position size*0.95. For 20 samples the position is 19.0 with
        // no fraction, so index 18 is used. For 21 samples it is 19.95, giving v[18] + (v[19] -
        // v[18]) * 0.95.
        double p95Position = size * 0.95;
        double p95Floor = (int) (size * 0.95);
        double p95Fraction = p95Position - p95Floor;
        int p95index = (int) (size * 0.95);
        if (p95Fraction == 0) {
            stats.p95X = valuesX.get(p95index - 1);
            stats.p95Y = valuesY.get(p95index - 1);
            stats.p95Z = valuesZ.get(p95index - 1);
        } else {
            stats.p95X = valuesX.get(p95index - 1)
                    + (valuesX.get(p95index) - valuesX.get(p95index - 1)) * p95Fraction;
            stats.p95Y = valuesY.get(p95index - 1)
                    + (valuesY.get(p95index) - valuesY.get(p95index - 1)) * p95Fraction;
            stats.p95Z = valuesZ.get(p95index - 1)
                    + (valuesZ.get(p95index) - valuesZ.get(p95index - 1)) * p95Fraction;

        }

        // The squared deviations use the sorted lists, which does not change the sums.
        double squaresX = 0;
        double squaresY = 0;
        double squaresZ = 0;
        for (int i = 0; i < size; i++) {
            squaresX = squaresX
                    + (valuesX.get(i) - (averageX)) * (valuesX.get(i) - (averageX));
            squaresY = squaresY
                    + (valuesY.get(i) - (averageY)) * (valuesY.get(i) - (averageY));
            squaresZ = squaresZ
                    + (valuesZ.get(i) - (averageZ)) * (valuesZ.get(i) - (averageZ));
        }
        // Divides by size - 1, giving the sample standard deviation.
        stats.stdDevX = Math.sqrt(squaresX / (size - 1));
        stats.stdDevY = Math.sqrt(squaresY / (size - 1));
        stats.stdDevZ = Math.sqrt(squaresZ / (size - 1));
        // The timestamp is when the summary is computed, not the time of any sample.
        stats.timestamp = System.currentTimeMillis();
        return stats;
    }

    /**
     * 重置lowSpeedCount&&repeatSpeedCount等计数器
     */
    public static void resetCounters() {
        // Also zeroes the shared StepCounter.stepCount, so steps taken before a stop do not carry
        // into the next journey.
        lastSpeed = 0;
        lowSpeedCount = 0;
        repeatSpeedCount = 0;
        StepCounter.stepCount = 0;
    }

    /**
     * 进入GPS非行程模式
     */
    private void enterNoJourneyMode() {
        // While the 90 s cooldown runs, requests to enter this mode are dropped, including the one
        // from the network speed estimate.
        if (ignoreNoJourney) {
            FileLogger.log("ALocationManager", "IgnoreGpsNoJourneyMode !!!");
            return;
        }
        // If already in this mode, nothing happens, so neither the cooldown nor the 45 s timer is
        // restarted.
        if (!currentMode.equals(GPS_NO_JOURNEY_MODE)) {
            ignoreNoJourney = true;
            cooldownTimer.start();
            locationOption
                    .setLocationMode(AMapLocationMode.Device_Sensors);
            // Non-journey mode uses the same 1000 ms interval as journey mode, so fast fixes are
            // seen quickly.
            locationOption.setInterval(GPS_IN_JOURNEY_LOCATION_INTERVAL);

            locationClient.setLocationOption(locationOption);
            currentMode = GPS_NO_JOURNEY_MODE;
            // Cancelling first restarts the 45 s window from now, even if an earlier window was
            // still counting down.
            noJourneyTimer.cancel();
            noJourneyTimer.start();
        }
    }

    /**
     * 进入网络定位模式
     */
    private void enterNetworkMode() {
        // Timers are left alone here. networkModeTimer keeps running in every mode and acts only
        // when this mode is current.
        if (!currentMode.equals(NETWORK_LOCATION_MODE)) {
            locationOption.setLocationMode(AMapLocationMode.Battery_Saving);
            locationOption.setInterval(NETWORK_LOCATION_INTERVAL);
            locationClient.setLocationOption(locationOption);

            currentMode = NETWORK_LOCATION_MODE;
        }
    }

    /**
     * 注册步计数传感器
     */
    private void registerSensor() {
        // Registers the StepCounter instance for accelerometer events at game rate. It is removed
        // again in unregisterSensor.
        if (!sensorRegistered && sensorManager != null && StepCounter.getInstance() != null) {
            sensorManager.registerListener(StepCounter.getInstance(),
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_GAME);
            sensorRegistered = true;
        }
    }

    /**
     * 取消注册步计数传感器
     */
    private void unregisterSensor() {
        if (sensorRegistered && sensorManager != null && StepCounter.getInstance() != null) {
            sensorManager.unregisterListener(StepCounter.getInstance());
            sensorRegistered = false;
        }
    }

    /**
     * 回调行程结束接口
     */
    private void notifyStop() {
        // Assumes stopListener is set. stopJourney checks for null before calling.
        stopListener.onStop();
    }

    /**
     * 设置上下文
     *
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 设置行程结束监听
     *
     * @param stopListener
     */
    public void setStopListener(JourneyStopListener stopListener) {
        this.stopListener = stopListener;
    }

    public void setStartListener(JourneyStartListener startListener) {
        this.startListener = startListener;
    }

    public interface JourneyStartListener {
        public void onStart();
    }

    /**
     * 行程结束监听接口
     *
     */
    public interface JourneyStopListener {
        public void onStop();
    }

    /**
     * 启动定位
     */
    public void start() {
        // context must already be set through setContext.
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);

        // Acts only if the mode is still GPS non-journey when 45 s end. A journey start in the
        // meantime leaves the mode unchanged.
        noJourneyTimer = new CountDownTimer(45000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (currentMode.equals(GPS_NO_JOURNEY_MODE)) {
                    FileLogger.log("ALocationManager",
                            "no start in 45s, switch to network location mode!");
                    enterNetworkMode();

                }
            }
        };

        // Restarts itself in onFinish, so it fires every 12 minutes until release cancels it.
        networkModeTimer = new CountDownTimer(12 * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (currentMode.equals(NETWORK_LOCATION_MODE)) {
                    FileLogger.log("ALocationManager",
                            "every 12 mins, switch to GPS no journey mode !");
                    enterNoJourneyMode();
                }
                networkModeTimer.cancel();
                networkModeTimer.start();

            }
        };
        networkModeTimer.start();

        // Eight-minute limit on the gap between GPS-provider fixes during a journey.
        gpsTimeoutTimer = new CountDownTimer(8 * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (currentMode.equals(GPS_JOURNEY_MODE)) {
                    FileLogger.log("ALocationManager", "GPS time out");
                    stopJourney();
                }
            }
        };

        // Clears the flag that makes enterNoJourneyMode ignore calls.
        cooldownTimer = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                ignoreNoJourney = false;
            }
        };

        /**
         * 加速度数据处理计时器
         */
        sampleTimer = new CountDownTimer(1000, 50) {
            // Each tick copies the latest StepCounter reading into the batch and passes it to both
            // recorders.
            @Override
            public void onTick(long millisUntilFinished) {
                // A new SensorSample holds the values read at this tick, so later updates to
                // StepCounter.lastSensorData do not change stored samples.
                SensorSample sample = new SensorSample();
                sample.valueX = StepCounter.lastSensorData.valueX;
                sample.valueY = StepCounter.lastSensorData.valueY;
                sample.valueZ = StepCounter.lastSensorData.valueZ;
                sample.timestamp = StepCounter.lastSensorData.timestamp;
                samples.add(sample);
                dataRecorder.addSample(sample.valueX, sample.valueY, sample.valueZ);

                // latestAccel is a single buffer that is overwritten on every tick.
                latestAccel[0] = sample.valueX;
                latestAccel[1] = sample.valueY;
                latestAccel[2] = sample.valueZ;


                // Each Sample gets the timestamp from StepCounter and the shared latestAccel
                // array.
                trackRecorder.feedSample(new Sample(sample.timestamp, latestAccel));

            }

            @Override
            public void onFinish() {
                // An empty batch returns before the restart below, so sampling then stays stopped
                // until a journey start calls start() again.
                if (samples == null || samples.size() == 0) {
                    return;
                }
                try {
                    // One AccelSampleStats per completed window is appended to the cache.
                    JourneyDataCache.addAccelStats(computeStats(samples));
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // Cleared so that each window is summarized on its own.
                samples.clear();
                // stopJourney clears this flag, so the loop ends after the current window.
                if (JourneyManager.isInDriving) {
                    sampleTimer.start();
                }
            }
        };

        StepCounter.getInstance().setListener(new StepCounter.StepListener() {

            @Override
            public void onStep() {
                // While lastSpeed is above lowSpeed, steps are discarded, so walking is only
                // counted once the phone is slow.
                if (lastSpeed > lowSpeed) {
                    StepCounter.stepCount = 0;
                    return;
                }
                // Thirty steps at low speed end a journey in journey mode. In the other modes the
                // count is just reset.
                if (StepCounter.stepCount >= stepLimit) {
                    if (currentMode.equals(GPS_JOURNEY_MODE)) {
                        FileLogger.log("ALocationManager", "step count get");
                        stopJourney();
                    }
                    StepCounter.stepCount = 0;
                }
            }
        });

        // Must come before enterNoJourneyMode, which uses locationClient, locationOption,
        // cooldownTimer and noJourneyTimer.
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationListener(this);
        locationOption = new AMapLocationClientOption();
        // 进入GPS非行程模式
        enterNoJourneyMode();
        // 重新启动定位
        locationClient.stopLocation();
        // startLocation then runs with the non-journey options just set.
        locationClient.startLocation();

        // The null checks keep the filter and sampler from an earlier start() after a release.
        if (trackRecorder == null) {
            trackRecorder = DefaultFilter.create(new EventSink() {
                @Override
                public void onEvent(long timestamp, int duration, int eventType, int score, double peak) {
                    lastAccelValue = peak;
                    DebugLog.log("ALocationManager", System.currentTimeMillis() + "    acelValue == " + lastAccelValue + "    direction == " + eventType);
                    // Event types 1, 2 and 3 are recorded as types 51, 52 and 53 together with the
                    // event peak. Any other type is logged but not recorded.
                    switch (eventType) {
                        // getLastLocation supplies the position, so a record may hold null if the
                        // client has been released.
                        case 1:
                            JourneyDataCache.addLocationRecord(new LocationRecord(getLastLocation(), 51, (float) lastAccelValue));
                            break;
                        case 2:
                            JourneyDataCache.addLocationRecord(new LocationRecord(getLastLocation(), 52, (float) lastAccelValue));
                            break;
                        case 3:
                            JourneyDataCache.addLocationRecord(new LocationRecord(getLastLocation(), 53, (float) lastAccelValue));
                            break;
                    }
                }
            });
        }

        if (dataRecorder == null) {
            // Each result is turned into a FeatureStats stamped with the current time.
            dataRecorder = new MagnitudeSampler(new MagnitudeListener() {
                @Override
                public void onResult(SeriesStats stats) {
                    FeatureStats fea = new FeatureStats();

                    fea.spectralPower = stats.getSpectralPower();
                    fea.iqr = stats.getIqr();
                    fea.spectralEntropy = stats.getSpectralEntropy();

                    fea.median = stats.getMedian();
                    fea.mean = stats.getMean();
                    fea.range = stats.getRange();
                    fea.stdDev = stats.getStdDev();
                    fea.timestamp = System.currentTimeMillis();
                    // Reads spectrum indices 1 to 4 and skips index 0.
                    fea.spectrum1 = stats.getSpectrum()[1];
                    fea.spectrum2 = stats.getSpectrum()[2];
                    fea.spectrum3 = stats.getSpectrum()[3];
                    fea.spectrum4 = stats.getSpectrum()[4];
                    JourneyDataCache.addFeatureStats(fea);
                }
            });
        }

        // The system location manager is used for NMEA sentences and, on some hardware, for raw
        // GPS updates.
        systemLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Without location permission, a SecurityException is caught and start() finishes
            // without HDOP updates.
            systemLocationManager.addNmeaListener(nmeaListener);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * 进入GPS行程内模式
     */
    public void enterGpsJourneyMode() {
        // No-op when already in journey mode. Otherwise it switches the AMap client to device
        // sensors with GPS first, every 1000 ms.
        if (!currentMode.equals(GPS_JOURNEY_MODE)) {
            FileLogger.log("ALocationManager", "GPS_IN_JOURNEY_LOCATION_INTERVAL == "
                    + GPS_IN_JOURNEY_LOCATION_INTERVAL);
            locationOption.setLocationMode(AMapLocationMode.Device_Sensors);

            // setGpsFirst is set only here, and later mode changes do not turn it off.
            locationOption.setGpsFirst(true);
            // 设置定位间隔,单位毫秒
            locationOption.setInterval(GPS_IN_JOURNEY_LOCATION_INTERVAL);

            // 设置定位参数
            locationClient.setLocationOption(locationOption);

            currentMode = GPS_JOURNEY_MODE;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // After release, start() must run again before any mode change, because locationClient and
        // locationOption are null; the timers that would change it are stopped, and the sensor and
        // system location listeners are removed.
        if (null != locationClient) {
            // The timers run only between start() and release(), and cooldownTimer is not
            // cancelled here.
            networkModeTimer.cancel();
            noJourneyTimer.cancel();
            gpsTimeoutTimer.cancel();
            sampleTimer.cancel();
            unregisterSensor();
            systemLocationManager.removeNmeaListener(nmeaListener);
            systemLocationManager.removeUpdates(gpsListener);
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Returns null once release has cleared the client.
     */
    public AMapLocation getLastLocation() {
        return locationClient != null ? locationClient.getLastKnownLocation() : null;
    }

    /**
     * Manual journey start. It differs from startJourneyAuto only in skipping the isAutoMode
     * check.
     */
    public void startJourney() {
        if (!currentMode.equals(GPS_JOURNEY_MODE)) {
            FileLogger.log("ALocationManager", "journey start !!!");
            // The phone info is refreshed before it is written to pendingDataFile below.
            JourneyConfig.phoneInfoData.refresh();
            // 初始化步计数传感器
            registerSensor();
            // 进入GPS行程内模式
            enterGpsJourneyMode();
            // Only when ApiHelper.isMtHardware is set are raw GPS updates requested, with 0 ms and
            // 0 m limits. gpsListener has empty callbacks, so these fixes are not read here.
            if (ApiHelper.isMtHardware) {
                try {
                    systemLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            if (startListener != null) {
                startListener.onStart();
            }
            // Must be set before sampleTimer starts, because its onFinish checks this flag to
            // reschedule.
            JourneyManager.isInDriving = true;
            // Saves the phone info of this journey beside its fixes, for HandleJourneyService.
            FileObjectCache.write(JourneyConfig.phoneInfoData, pendingDataFile, context);
            sampleTimer.start();
        }
    }

    /**
     * Automatic start, reached from fast fixes in non-journey mode. It returns early unless the
     * journey config enables auto mode.
     */
    public void startJourneyAuto() {
        if (!currentMode.equals(GPS_JOURNEY_MODE)) {
            if (!JourneyConfig.journeyConfigData.isAutoMode) {
                FileLogger.log("ALocationManager", "isAutoMode == false, return!");
                return;
            }
            FileLogger.log("ALocationManager", "journey start !!!");
            JourneyConfig.phoneInfoData.refresh();
            // 初始化步计数传感器
            registerSensor();
            // 进入GPS行程内模式
            enterGpsJourneyMode();
            if (ApiHelper.isMtHardware) {
                try {
                    systemLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            if (startListener != null) {
                startListener.onStart();
            }
            JourneyManager.isInDriving = true;
            FileObjectCache.write(JourneyConfig.phoneInfoData, pendingDataFile, context);
            sampleTimer.start();
        }
    }

    /**
     * Only acts in journey mode, so stopping twice or outside a journey does nothing.
     */
    public void stopJourney() {
        if (currentMode.equals(GPS_JOURNEY_MODE)) {
            FileLogger.log("ALocationManager", "journey stop !!!");
            FileLogger.log("ALocationManager", "switch to network location mode");
            // Counters and step count are cleared before leaving journey mode.
            resetCounters();
            JourneyManager.isInDriving = false;

            unregisterSensor();
            //进入网络定位模式
            enterNetworkMode();
            // Undoes the raw GPS request made on journey start.
            systemLocationManager.removeUpdates(gpsListener);

            if (stopListener != null) {
                notifyStop();
            }
        }
    }

    /**
     * All callbacks are empty.
     */
    private LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {

        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    @Override
    public void onLocationChanged(AMapLocation location) {
        // A failed fix (error code other than 0) has no coordinates and is ignored.
        if (location != null && location.getErrorCode() == 0) {
            // The fix log line is skipped when ApiHelper.drivingUrl contains the checked
            // substring.
            if (!ApiHelper.drivingUrl.contains("api.telematics.example")) {
                FileLogger.log("ALocationManager", dateFormat.format(location.getTime()) + "     " + location.getTime() / 1000 + "     " + location.getProvider() + "     "
                        + location.getLatitude() + "     " + location.getLongitude() + "     "
                        + location.getAccuracy() + "     " + lastSpeed + "     " + location.getSatellites() + "     "
                        + ApiHelper.hdop + "     " + SignalUtil.estimateAccuracy(location.getSatellites()) + "     " + ApiHelper.isMtHardware);
            }

            // Switching on the mode string. The starting value "null" matches no case until
            // start() sets a mode.
            switch (currentMode) {
                case GPS_JOURNEY_MODE:
                    // The low-speed count grows on each slow fix and resets on any faster one. The
                    // 480th slow fix in a row stops the journey.
                    lastSpeed = location.getSpeed();
                    if (lastSpeed <= lowSpeed) {
                        lowSpeedCount++;
                        if (lowSpeedCount >= lowSpeedLimit) {
                            FileLogger.log("ALocationManager", "low speed get");
                            stopJourney();
                            lowSpeedCount = 0;
                            // This break also skips recording the fix that ended the journey.
                            break;
                        }
                    } else {
                        lowSpeedCount = 0;
                    }
                    // Every other journey fix is stored as type 1 with zero peak.
                    JourneyDataCache.addLocationRecord(new LocationRecord(location, 1, 0));
                    // 如果是GPS行程内模式下，则重置GPS超时计时器
                    if (location.getProvider().equals(
                            LocationManager.GPS_PROVIDER)) {
                        // Only GPS-provider fixes restart the timeout. Fixes from other providers
                        // do not.
                        gpsTimeoutTimer.cancel();
                        gpsTimeoutTimer.start();
                    }

                    // Builds a speed sample for the event filter.
                    SpeedSample speedSample = new SpeedSample();
                    // When ApiHelper.isMtHardware is set, accuracy is estimated from the satellite
                    // count instead of the value reported with the fix.
                    if (ApiHelper.isMtHardware){
                        speedSample.setAccuracy(SignalUtil.estimateAccuracy(location.getSatellites()));
                    }
                    else {
                        speedSample.setAccuracy(location.getAccuracy());
                    }
                    speedSample.setSpeed(location.getSpeed());
                    speedSample.setLatitude(location.getLatitude());
                    speedSample.setLongitude(location.getLongitude());
                    speedSample.setTime(location.getTime());
                    speedSample.setReceivedTime(System.currentTimeMillis());
                    speedSample.setBearing(location.getBearing());
                    // Passes the speed sample to trackRecorder.
                    trackRecorder.feedEvent(speedSample);

                    break;

                case GPS_NO_JOURNEY_MODE:
                    // For example, 13 m/s with accuracy 4 starts a journey at once. 13 m/s with
                    // accuracy 8 falls through to the repeat count.
                    lastSpeed = location.getSpeed();
                    if (lastSpeed > justStartSpeed && location.getAccuracy() <= 5) {
                        FileLogger.log("ALocationManager", "JUST_START_JOURNEY");
                        startJourneyAuto();
                        break;
                    }
                    // For example, speeds 5, 6 and 4.5 raise the count to 3 and start a journey. A
                    // fix at 3 in between resets the count.
                    if (lastSpeed >= repeatStartSpeed) {
                        repeatSpeedCount++;
                        if (repeatSpeedCount >= repeatLimit) {
                            FileLogger.log("ALocationManager",
                                    "REPEAT_START_JOURNEY");

                            startJourneyAuto();

                            // Reset after the auto start, whether or not auto mode let it proceed.
                            repeatSpeedCount = 0;
                        }
                        break;
                    } else {
                        repeatSpeedCount = 0;
                    }
                    break;
                case NETWORK_LOCATION_MODE:
                    // Gathers three fixes with distinct coordinates first. The call that fills the
                    // third slot breaks here, and later calls estimate from the stored three
                    // without adding the current fix.
                    if (lastLocations.size() < 3) {
                        boolean repeat = false;
                        for (int i=0; i<lastLocations.size(); i++){
                            if (lastLocations.get(i).getLongitude() == location.getLongitude() && lastLocations.get(i).getLatitude() == location.getLatitude()){
                                repeat = true;
                                break;
                            }
                        }
                        if (!repeat)
                            lastLocations.add(location);
                        break;
                    }
                    double length_1_2 = CoordinateConverter.calculateLineDistance(new DPoint(lastLocations.get(0).getLatitude(), lastLocations.get(0).getLongitude()),
                            new DPoint(lastLocations.get(1).getLatitude(), lastLocations.get(1).getLongitude()));
                    double length_2_3 = CoordinateConverter.calculateLineDistance(new DPoint(lastLocations.get(1).getLatitude(), lastLocations.get(1).getLongitude()),
                            new DPoint(lastLocations.get(2).getLatitude(), lastLocations.get(2).getLongitude()));
                    double length_1_3 = CoordinateConverter.calculateLineDistance(new DPoint(lastLocations.get(0).getLatitude(), lastLocations.get(0).getLongitude()),
                            new DPoint(lastLocations.get(2).getLatitude(), lastLocations.get(2).getLongitude()));
                    // The estimate runs only when the first-to-third distance is the longest side,
                    // meaning the points move roughly forward rather than jittering back. Speed is
                    // that distance divided by the whole-second gap between the first and third
                    // fixes. For example, 60 m over a 10 s gap gives 6 m/s, which is at least
                    // 4.16, so the GPS non-journey mode is entered.
                    if (length_1_3 > length_2_3 && length_1_3 > length_1_2) {
                        // Integer division keeps whole seconds, and Math.abs makes the order of
                        // the fix times irrelevant.
                        long time = Math.abs((lastLocations.get(2).getTime() - lastLocations.get(0).getTime()) / 1000); //时间差为0时，按10000计算
                        FileLogger.log("ALocationManager", "a、b、c -- time == " + time);
                        // A zero-second gap divides by 10000, so the speed is far below the switch
                        // threshold.
                        lastSpeed = (float) (length_1_3 / ((time == 0) ? 10000 : time)); //speed == m/s
                        if (lastSpeed >= gpsSwitchSpeed) {
                            FileLogger.log("ALocationManager",
                                    "a、b、c got, speed = " + lastSpeed
                                            + ", switch to GPS position mode");
                            enterNoJourneyMode();
                            // Cleared even if enterNoJourneyMode was ignored during the cooldown,
                            // so three new fixes must be collected.
                            lastLocations.clear();
                        }
                    }
                    // Otherwise the oldest point is dropped, leaving two, and the next distinct
                    // fix restores three.
                    if (!lastLocations.isEmpty()) {
                        lastLocations.remove(0);
                    }
                    break;
            }
        }
    }

    /**
     * Keeps ApiHelper.hdop updated from GGA sentences. It is read in the fix log line.
     */
    private GpsStatus.NmeaListener nmeaListener = new GpsStatus.NmeaListener() {
        @Override
        public void onNmeaReceived(long timestamp, String nmea) {
            // Blank sentences are skipped before splitting.
            if (!SignalUtil.isBlank(nmea)) {
                String[] fields = nmea.split(",");
                // Only $GPGGA sentences are read. Per NMEA 0183, field 8 of GGA is the horizontal
                // dilution of precision. A blank or unparsable field leaves ApiHelper.hdop
                // unchanged.
                if (fields[0].equalsIgnoreCase("$GPGGA")) {
                    // The length check avoids reading a field that a short sentence does not have.
                    if (fields.length > 8)
                        if (!SignalUtil.isBlank(fields[8])){
                            try {
                                ApiHelper.hdop = Float.parseFloat(fields[8]);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                }
            }
        }
    };
}
