/*
 * Background service that turns recorded location data into upload jobs and sends them to the
 * server. On its first start command it starts JourneyService, restores the persisted upload queue
 * and hooks start and stop listeners onto the JourneyLocationManager singleton. While a journey
 * runs, a timer copies the in-memory location records to a file every three minutes. When the
 * journey stops, the records are validated, wrapped into one UploadPayload and queued. Each queued
 * payload not already awaiting an answer is sent. Answered ones leave the queue, and network
 * failures trigger a resend 30 seconds later.
 */
package com.evvirix.journey;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;

import com.evvirix.journey.http.ApiResponse;
import com.evvirix.journey.http.JourneyRequest;
import com.evvirix.journey.http.listener.JourneyManager;
import com.evvirix.journey.http.payload.TripPayload;
import com.evvirix.journey.http.payload.UploadPayload;
import com.evvirix.journey.http.util.ApiHelper;
import com.evvirix.journey.http.util.FileObjectCache;
import com.evvirix.journey.location.JourneyLocationManager;
import com.evvirix.journey.model.LocationRecord;
import com.evvirix.journey.model.PhoneInfo;
import com.evvirix.journey.model.JourneyConfigData;
import com.evvirix.journey.utils.FileLogger;
import com.evvirix.journey.utils.JourneyConfig;
import com.evvirix.journey.utils.JourneyDataCache;
import com.evvirix.journey.utils.SignalUtil;

import java.util.ArrayList;
import java.util.Collections;

public class HandleJourneyService extends Service {

    private PowerManager.WakeLock wakeLock = null;
    /**
     * Stays null until the first start command, which is why onStartCommand uses null to decide
     * whether listening still has to be set up; every change is written to
     * PingJiaPendingJourneysQueue.sdf so the queue survives a restart.
     */
    private ArrayList<UploadPayload> journeysToUpload = null;
    // Payloads sent and not yet answered.
    private ArrayList<UploadPayload> journeysInFlight = new ArrayList<UploadPayload>();

    // 上传失败后用于延时重试
    private Handler handler = new Handler();

    private Intent refreshDataIntent = new Intent("RiskRefreshDataMessage_PJ");

    /**
     * Fires once, 20 seconds after start, to broadcast refreshDataIntent; the one-second ticks do
     * nothing.
     */
    private CountDownTimer refreshDataTimer = new CountDownTimer(20000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            FileLogger.log("HandleJourneyService", "RiskRefreshDataMessage_PJ");
            HandleJourneyService.this.sendBroadcast(refreshDataIntent);
        }
    };

    /**
     * Three-minute timer that restarts itself from onFinish, so snapshots repeat every three
     * minutes for as long as JourneyManager.isInDriving is true.
     */
    private CountDownTimer dataSaveTimer = new CountDownTimer(180000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

            // Once driving has ended the timer is not restarted, which ends the snapshot cycle
            // until the start listener runs again.
            if (JourneyManager.isInDriving) {

                // 将当前已经放到内存中的数据保存到文件中
                if (JourneyDataCache.locationRecords != null &&
                        JourneyDataCache.locationRecords.size() > 0) {
                    // This snapshot lets loadPendingJourneys rebuild an unfinished journey after
                    // the service has been killed and recreated.
                    FileObjectCache.write(JourneyDataCache.locationRecords,
                            "PingJiaPendingOriginalData.sdf", HandleJourneyService.this.getApplicationContext());
                }

                dataSaveTimer.start();
            }
        }
    };

    /**
     * 添加到上传队列
     *
     * @param journeyInfo 本次行程数据
     */
    private void addToUploadQueue(UploadPayload journeyInfo) {
        if (journeysToUpload == null) {
            journeysToUpload = new ArrayList<UploadPayload>();
        }

        journeysToUpload.add(journeyInfo);
        // The records now live inside the payload, so the in-memory copy is cleared for the next
        // journey.
        JourneyDataCache.clearAll();
        // The queue is written before the raw snapshot files are deleted, so a crash in between
        // still leaves the data in at least one file.
        FileObjectCache.write(journeysToUpload, "PingJiaPendingJourneysQueue.sdf", getApplicationContext());
        FileObjectCache.delete("PingJiaPendingOriginalData.sdf", getApplicationContext());
        FileObjectCache.delete("PingJiaPendingPhoneData.sdf", getApplicationContext());
        FileLogger.log("HandleJourneyService", "---- addToUploadQueue ----");
        // Sends the new payload together with any queued payload not already waiting for a
        // response.
        processQueue();
    }

    /**
     * 开始行程监听
     */
    private void startJourneyListening() {
        // JourneyService is the one that starts location tracking; this service only reacts to its
        // start and stop events.
        startService(new Intent(this, JourneyService.class));
        loadPendingJourneys();
        // Even with no queue file the list becomes non-null, so a later start command does not
        // register the listeners a second time.
        if (journeysToUpload == null) {
            journeysToUpload = new ArrayList<>();
        }
        JourneyLocationManager.getInstance().setStartListener(new JourneyLocationManager.JourneyStartListener() {
            @Override
            public void onStart() {
                FileLogger.log("HandleJourneyService", " -------- journey start ! -------- ");
                dataSaveTimer.start();
            }
        });
        JourneyLocationManager.getInstance().setStopListener(new JourneyLocationManager.JourneyStopListener() {
            @Override
            public void onStop() {
                FileLogger.log("HandleJourneyService", " ******** journey stop ! ******** ");
                // When the journey was too short or too slow, nothing is queued, so the snapshot
                // files are also removed here and not only in addToUploadQueue.
                buildJourneysFromData();
                FileObjectCache.delete("PingJiaPendingOriginalData.sdf", getApplicationContext());
                FileObjectCache.delete("PingJiaPendingPhoneData.sdf", getApplicationContext());

            }
        });
    }

    /**
     * 从上传队列中移除
     *
     * @param journeyInfo 上传数据
     */
    private void removeFromQueue(UploadPayload journeyInfo) {
        // The trimmed queue is persisted straight away so a removed payload is not restored and
        // resent after a restart.
        journeysToUpload.remove(journeyInfo);
        FileObjectCache.write(journeysToUpload, "PingJiaPendingJourneysQueue.sdf", getApplicationContext());
        FileLogger.log("HandleJourneyService", "---- removeFromQueue ----");
        // Sends whatever is still queued and not in flight.
        processQueue();
    }

    /**
     * Synchronized because it can be reached both from loadPendingJourneys at startup and from the
     * stop listener, and both read and rewrite the shared JourneyDataCache records.
     */
    private synchronized void buildJourneysFromData() {
        // Validation may clear the cached records. A null result returns below, and an empty list
        // builds no trips, so in both cases nothing is queued.
        validateJourneyData();
        ArrayList<LocationRecord> locationRecordList = JourneyDataCache.locationRecords;

        if (locationRecordList == null) {
            FileLogger.log("HandleJourneyService", "original data is null !");
            return;
        }
        // Config and phone info are reloaded from their files, and fresh default objects are used
        // when a file is missing or unreadable.
        JourneyConfig.journeyConfigData = (JourneyConfigData) FileObjectCache.read("JourneyConfigPersistence.sdf", getApplicationContext());
        JourneyConfig.phoneInfoData = (PhoneInfo) FileObjectCache.read("PingJiaPendingPhoneData.sdf", getApplicationContext());
        if (JourneyConfig.journeyConfigData == null) {
            JourneyConfig.journeyConfigData = new JourneyConfigData();
        }
        if (JourneyConfig.phoneInfoData == null) {
            JourneyConfig.phoneInfoData = new PhoneInfo();
        }
        FileLogger.log("HandleJourneyService", "original data size == " + locationRecordList.size());
        ArrayList<TripPayload> tripRecordList = new ArrayList<>();
        // Each record gets its own TripPayload. The first is marked type 3 and the last type 4,
        // and records in between with type 0 become 1. For example, with 12 records, index 0
        // becomes 3, index 11 becomes 4, and a type 0 record at index 5 becomes 1, while any other
        // non-zero type is kept.
        for (int i = 0; i < locationRecordList.size(); i++) {
            TripPayload trip = new TripPayload();
            if (i == 0) {
                // 代表起始记录
                locationRecordList.get(i).type = 3;
            } else if (i == locationRecordList.size() - 1) {
                // 代表终止
                locationRecordList.get(i).type = 4;
            }
            if (locationRecordList.get(i).type == 0) {
                locationRecordList.get(i).type = 1;
            }
            trip.setTripRecord(locationRecordList.get(i));
            tripRecordList.add(trip);
        }
        if (tripRecordList.size() > 0) {
            FileLogger.log("HandleJourneyService", "add To Upload Queue, data size = " + tripRecordList.size());
            UploadPayload uploadPayload = new UploadPayload();
            uploadPayload.setTrips(tripRecordList);
            addToUploadQueue(uploadPayload);
        }
    }

    /**
     * 从本地读取数据和待上传的 文件
     */
    @SuppressWarnings("unchecked")
    private void loadPendingJourneys() {

        FileLogger.log("HandleJourneyService", "---- loadPendingJourneys ----");

        // The result is null when no queue file exists, in which case processQueue only logs and
        // returns.
        journeysToUpload = (ArrayList<UploadPayload>)
                FileObjectCache.read("PingJiaPendingJourneysQueue.sdf", getApplicationContext());
        // Restored payloads from an earlier run are resent immediately.
        processQueue();

        // Only when nothing is in memory does the last three-minute snapshot get restored and
        // treated as a finished journey, since the trip it belonged to was cut off by the restart.
        if (JourneyDataCache.locationRecords == null ||
                JourneyDataCache.locationRecords.size() == 0) {
            JourneyDataCache.locationRecords = (ArrayList<LocationRecord>) FileObjectCache.read("PingJiaPendingOriginalData.sdf", getApplicationContext());
            if (JourneyDataCache.locationRecords != null) {
                FileLogger.log("HandleJourneyService", "loadPendingJourneys JourneyUtils.journeyDataList.size == " + JourneyDataCache.locationRecords.size());
            }
            JourneyConfig.phoneInfoData = (PhoneInfo) FileObjectCache.read("PingJiaPendingPhoneData.sdf", getApplicationContext());
            buildJourneysFromData();
            FileObjectCache.delete("PingJiaPendingOriginalData.sdf", getApplicationContext());
            FileObjectCache.delete("PingJiaPendingPhoneData.sdf", getApplicationContext());
        }
    }

    /**
     * 判断是否是有效的行程记录
     */
    private void validateJourneyData() {

        int length;
        if (JourneyDataCache.locationRecords == null) {
            length = 0;
        } else {
            length = JourneyDataCache.locationRecords.size();
        }
        // Journeys with 10 or fewer records are discarded outright, so everything below works with
        // at least 11 records.
        if (length == 0) {
            FileLogger.log("HandleJourneyService", "journey length == 0, return");
            JourneyDataCache.clearAll();
            return;
        }
        if (length <= 10) {
            FileLogger.log("HandleJourneyService", "journey length <= 10, return");
            JourneyDataCache.clearAll();
            return;
        }
        boolean isValid = false; // 标志位，用来标志是否是 有效的数据

        FileLogger.log("HandleJourneyService", "JourneyUtils.journeyDataList size == " + JourneyDataCache.locationRecords.size());
        int count = 0;
        // 如果超过5次速度大于40公里每小时，则是有效数据
        for (int i = 0; i < length; i++) {
            // 因为到这一步，数据肯定是有的，所以省略判空
            try {
                float speed = JourneyDataCache.locationRecords.get(i).speed;
                if (speed > 11.11111111111111) { // 40 公里每小时
                    count++;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (count > 5) {
                FileLogger.log("HandleJourneyService", "branch 1 , valid journey!");
                isValid = true;
                break;
            }
        }

        if (!isValid) { // 如果没有判断是有效数据
            // Fallback test on the speed distribution: the sorted speeds are interpolated at the
            // 80% and 90% positions, and only the 90% value decides the outcome.
            ArrayList<Float> list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                list.add(JourneyDataCache.locationRecords
                        .get(i).speed);
            }
            Collections.sort(list);
            double index1 = (length * 0.8);
            // With at least 11 records the integer part is at least 8, and whenever a fraction
            // remains it stays below length, so both list reads stay in range.
            int lowerInt1 = (int) index1;
            double p80;
            // 得到 前0.8的位置的值
            double floatPart1 = index1 - lowerInt1;
            if (floatPart1 == 0) {
                p80 = list.get(lowerInt1 - 1);
            } else {
                p80 = list.get(lowerInt1 - 1) +
                        (list.get(lowerInt1) - list.get(lowerInt1 - 1)) * floatPart1;
            }
            // Example with 15 records: 15 × 0.9 is 13.5, so p90 lies halfway between the 13th and
            // 14th smallest speeds (indexes 12 and 13); with 20 records it is exactly 18, so p90
            // is the 18th smallest.
            double index2 = (length * 0.9);
            int lowerInt2 = (int) index2;
            double p90;
            // 得到 前0.9的位置的值
            double floatPart2 = index2 - lowerInt2;
            if (floatPart2 == 0) {
                p90 = list.get(lowerInt2 - 1);
            } else {
                p90 = list.get(lowerInt2 - 1) +
                        (list.get(lowerInt2) - list.get(lowerInt2 - 1)) * floatPart2;
            }
            FileLogger.log("HandleJourneyService", "quartile1 == " + p90);
            // Branch 2 accepts the journey when the 90th-percentile speed is at least 25 km/h.
            if (p90 >= 6.944444444444445) { // 25 公里每小时
                FileLogger.log("HandleJourneyService", "branch 2 , valid journey!");
                isValid = true;
            } else {
                FileLogger.log("HandleJourneyService", "invalid journey!");
                isValid = false;

            }
        }
        //  清除所有数据
        if (!isValid) {

            // Clearing the cache is how rejection is passed on, because buildJourneysFromData then
            // finds no records to queue.
            JourneyDataCache.clearAll();

        }
    }

    @SuppressWarnings("unchecked")
    public void processQueue() {

        // Null means the queue has not been loaded yet, for example when a retry fires before
        // startup finished.
        if (journeysToUpload == null) {
            FileLogger.log("HandleJourneyService", "JourneysToUpload == null");
            return;
        }

        FileLogger.log("HandleJourneyService", "processQueue, data size == " + journeysToUpload.size());

        if (journeysToUpload.size() > 0) {
            for (int i = 0; i < journeysToUpload.size(); i++) {
                // A payload still waiting for its answer is not sent again.
                if (journeysInFlight.contains(journeysToUpload.get(i))) {
                    continue;
                }
                // The payload is marked as in flight before it is sent, so a nested call made
                // while it is pending does not send it again.
                journeysInFlight.add(journeysToUpload.get(i));
                JourneyRequest request = new JourneyRequest(journeysToUpload.get(i));
                // Final copy of the payload so the anonymous listener can refer to it when the
                // answer arrives.
                final UploadPayload journey = journeysToUpload.get(i);
                request.setResponseListener(new ApiResponse.JourneyResponseListener() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // Leaving the in-flight set first lets a later processQueue call resend
                        // this payload if it is still queued.
                        journeysInFlight.remove(journey);
                        FileLogger.log("HandleJourneyService", "upload journey error code == " + response.getErrorCode());
                        // The response body is logged only when drivingUrl does not contain the
                        // text "api.example".
                        if (!ApiHelper.drivingUrl.contains("api.example")) {
                            FileLogger.log("HandleJourneyService", "request.getJSONBody() == " + response.getJsonBody().toString());
                        }
                        // Any answer the server gives removes the payload. Error code 0 counts as
                        // success and also schedules the refresh broadcast, while any other code
                        // drops the payload without a retry.
                        if (ApiHelper.isSuccessful(response)) {
                            if (response.getErrorCode() == 0) {
                                removeFromQueue(journey);
                                refreshDataTimer.start();
                                FileLogger.log("HandleJourneyService", "upload journey success ! ");
                            } else {
                                removeFromQueue(journey);
                                FileLogger.log("HandleJourneyService", "upload journey failed ! remove !");
                            }
                        } else {
                            // Only a failed request keeps the payload queued, so it is picked up
                            // again by the delayed processQueue call.
                            FileLogger.log("HandleJourneyService", "network disable ! upload journey failed ! ");
                            // 连接失败 30 秒后重试
                            // The retry resends the whole queue, so only the latest one stays pending.
                            handler.removeCallbacksAndMessages(null);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FileLogger.log("HandleJourneyService", "upload journey failed, reTry ! ");
                                    processQueue();
                                }
                            }, 30 * 1000);
                        }
                    }
                });
                request.send(getApplicationContext());
            }
        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Records whether Build.HARDWARE matches the pattern checked by SignalUtil.matchesMt.
        ApiHelper.isMtHardware = SignalUtil.matchesMt(Build.HARDWARE);
        JourneyConfig.journeyConfigData = (JourneyConfigData) FileObjectCache.read("JourneyConfigPersistence.sdf", getApplicationContext());
        // journeysToUpload is null only until startJourneyListening has run, so JourneyService and
        // the listeners are set up once for each service instance.
        if (journeysToUpload == null) {
            startJourneyListening();
        }

        // START_STICKY makes the system recreate the service after it is killed. The fields then
        // start out null again, so this startup path reruns and restores state from the files.
        return Service.START_STICKY;

    }

    @Override
    public void onDestroy() {
        // Stops both timers and any pending retry, and detaches the listeners so the singleton
        // manager no longer calls into a destroyed service.
        refreshDataTimer.cancel();
        dataSaveTimer.cancel();
        handler.removeCallbacksAndMessages(null);
        JourneyLocationManager.getInstance().setStartListener(null);
        JourneyLocationManager.getInstance().setStopListener(null);
        super.onDestroy();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

}
