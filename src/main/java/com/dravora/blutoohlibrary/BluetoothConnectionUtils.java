/*
 * Sends door and engine commands to a Bluetooth LE vehicle unit, returning the outcome to a
 * BluetoothControlListener. A command first finds the device by name with an LE scan or takes its
 * cached MAC, then binds BluetoothService and connects. Once services are discovered it runs a
 * three-step exchange: auth start, auth ack, then the command carrying the device's random bytes.
 * Each step is a message on a main-looper Handler, and replies arrive through
 * bluetoothStatusListener.onDataCallback, which flags progress in stepMap and queues the next
 * message. Unlocking the door chains into starting the engine, and locking first stops the engine,
 * all sharing one singleton's state.
 */
package com.dravora.blutoohlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import static com.dravora.blutoohlibrary.BluetoothConstants.*;

public class BluetoothConnectionUtils {
    /**
     * One instance, working through the Activity of the latest getInstance call.
     */
    private static volatile BluetoothConnectionUtils bluetoothConnectionUtils;
    /**
     * Replaced on every getInstance call; used for Toasts, startActivityForResult, system services
     * and the application context used for binding.
     */
    private Activity mContext;
    /**
     * Set true in onServicesDiscovered and cleared in releaseBlueInfo; goBlueControlVehicle uses
     * it to choose between connecting first and sending step 1 at once.
     */
    public volatile boolean mBluetoothConnected = false;
    private String btName;//蓝牙名字
    private String bid;//蓝牙唯一绑定id
    public String expireTime;//蓝牙的有效期
    /**
     * Filled from the "0F06" reply and reused by the step-3 command and by both success and
     * failure receipts.
     */
    public byte[] randomBytes;//每次请求的随机数
    /**
     * One of the four command codes from BluetoothConstants, or -1 once a chain finishes or a
     * failure receipt is sent; it is also the stepMap key.
     */
    private int controlDeviceOrder;//操作车的指令
    private ServiceConnection mServiceConnection;//蓝牙连接服务
    BluetoothService mBluetoothService;//蓝牙服务类

    private BluetoothAdapter.LeScanCallback mLeScanCallback;//扫描回调
    private BluetoothAdapter mBluetoothAdapter;//蓝牙管理员
    /**
     * Set by openBlueSuccess and cleared on stop, timeout or first match, so a second scan is not
     * started and only one match is acted on.
     */
    private boolean isSearch = false;//是否正在扫描中
    /**
     * Counts step-3 timeouts for the current command; reset whenever a new command, including a
     * chained one, starts.
     */
    private int retryCount = 0;//计数器
    /**
     * Filled by the scan callback, so a later command for the same name skips scanning and
     * connects directly.
     */
    Map<String, String> macAddrMap = new HashMap<>();//key 名字 value address
    /**
     * 控制设备步骤是否成功
     */
    Map<Integer, BluetoothStep> stepMap = new HashMap<>();//控制设备步骤 该命令是否成功

    /**
     * Steps, scans, retries and errors are all serialized as what codes on the main thread, so
     * each step runs only after the previous reply has queued it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BLUETOOTH_STEP_1://第一步
                    // Step 1 carries the binding id and expiry time; a "0F04" reply queues step 2.
                    mBluetoothService.sendBlueData(DataUtils.getInstance().getDriverAuthStart(bid, expireTime));
                    break;
                case BLUETOOTH_STEP_2://第二步
                    // Sent only after a successful "0F04"; the "0F06" reply supplies randomBytes
                    // and queues step 3.
                    mBluetoothService.sendBlueData(DataUtils.getInstance().driverAuthStartAck(bid));
                    break;
                case BLUETOOTH_STEP_3://第三步
                    // Arm the 10 s retry before sending. A "060D" reply removes it; otherwise
                    // BLUETOOTH_RETRY_CONNECT_2 restarts the chain at step 1.
                    mHandler.sendEmptyMessageDelayed(BLUETOOTH_RETRY_CONNECT_2, BLUETOOTH_RETRY_CONNECT_2_TIME);
                    // The frame depends on the current command, and each frame includes bid and
                    // the randomBytes from step 2.
                    switch (controlDeviceOrder) {
                        case BLUETOOTH_OPEN_DOOR:
                            mBluetoothService.sendBlueData(DataUtils.getInstance().rmtDoorCtrl(true, bid, randomBytes));
                            break;
                        case BLUETOOTH_CLOSE_DOOR:
                            mBluetoothService.sendBlueData(DataUtils.getInstance().rmtDoorCtrl(false, bid, randomBytes));
                            break;
                        case BLUETOOTH_CLOSE_ENGINE:
                            mBluetoothService.sendBlueData(DataUtils.getInstance().rmtEngineCtrl(false, bid, randomBytes));
                            break;
                        case BLUETOOTH_OPEN_ENGINE:
                            mBluetoothService.sendBlueData(DataUtils.getInstance().rmtEngineCtrl(true, bid, randomBytes));
                            break;
                    }
                    break;
                case BLUETOOTH_CALLBACK_SUCCESS://第4步
                    // The first replay argument is false only for the door-lock command, and the
                    // last argument true marks this as a success receipt.
                    if (controlDeviceOrder == BLUETOOTH_CLOSE_DOOR)
                        mBluetoothService.sendBlueData(DataUtils.getInstance().replay(false, bid, randomBytes, controlDeviceOrder, true));
                    else
                        mBluetoothService.sendBlueData(DataUtils.getInstance().replay(true, bid, randomBytes, controlDeviceOrder, true));
                    BLog.e("==第4步成功 回执发送==");
                    // Chaining: a finished unlock (0x1005) switches to engine start (0x1008) and
                    // restarts at step 1 after 800 ms, with a fresh stepMap entry and retryCount
                    // 0. Success is reported only when 0x1008 completes.
                    if (controlDeviceOrder == BLUETOOTH_OPEN_DOOR) {
                        BluetoothStep bluetoothStep = stepMap.get(controlDeviceOrder);
                        // If the "060D" success arrived without steps 1 and 2 flagged, stepThree
                        // stays false: the receipt is still sent, but nothing is chained and no
                        // callback fires.
                        if (bluetoothStep.stepOne && bluetoothStep.stepTwo && bluetoothStep.stepThree) {
                            //开锁后接着开引擎
                            BLog.e("==开锁后 开引擎==");
                            controlDeviceOrder = BLUETOOTH_OPEN_ENGINE;
                            stepMap.put(controlDeviceOrder, new BluetoothStep(false, false, false, false));
                            retryCount = 0;
                            sendEmptyMessageDelayed(BLUETOOTH_STEP_1, 800);//发送第一步
                        }
                    } else if (controlDeviceOrder == BLUETOOTH_CLOSE_ENGINE) {
                        BluetoothStep bluetoothStep = stepMap.get(controlDeviceOrder);
                        if (bluetoothStep.stepOne && bluetoothStep.stepTwo && bluetoothStep.stepThree) {
                            //关引擎后接着关锁
                            BLog.e("==关引擎后 关锁 ==");
                            controlDeviceOrder = BLUETOOTH_CLOSE_DOOR;
                            retryCount = 0;
                            stepMap.put(controlDeviceOrder, new BluetoothStep(false, false, false, false));
                            sendEmptyMessageDelayed(BLUETOOTH_STEP_1, 800);//发送第一步
                        }
                    } else if (controlDeviceOrder == BLUETOOTH_OPEN_ENGINE) {
                        BluetoothStep bluetoothStep = stepMap.get(controlDeviceOrder);
                        if (bluetoothStep.stepOne && bluetoothStep.stepTwo && bluetoothStep.stepThree) {
                            BLog.e("==引擎已授权==>");
                            // -1 marks the chain as finished, so a stray later reply matches no
                            // command branch.
                            controlDeviceOrder = -1;
                            if (controlListener != null) {
                                controlListener.onSuccess("开门成功");
                            }
                        }
                    } else if (controlDeviceOrder == BLUETOOTH_CLOSE_DOOR) {
                        BluetoothStep bluetoothStep = stepMap.get(controlDeviceOrder);
                        if (bluetoothStep.stepOne && bluetoothStep.stepTwo && bluetoothStep.stepThree) {
                            BLog.e("==关锁成功==");
                            controlDeviceOrder = -1;
                            if (controlListener != null) {
                                controlListener.onSuccess("关门成功");
                            }
                        }
                    }
                    break;
                case BLUETOOTH_CALLBACK_FAIL:
                    if (controlDeviceOrder == BLUETOOTH_CLOSE_DOOR)
                        mBluetoothService.sendBlueData(DataUtils.getInstance().replay(false, bid, randomBytes, controlDeviceOrder, false));
                    else
                        mBluetoothService.sendBlueData(DataUtils.getInstance().replay(true, bid, randomBytes, controlDeviceOrder, false));
                    BLog.e("==第4步 回执发送==");
                    // This only ends the command; the BLUETOOTH_ERROR queued right after by
                    // onDataCallback is what reports onFail.
                    controlDeviceOrder = -1;
                    break;
                case BLUETOOTH_SEARCH_START://搜索蓝牙
                    // Restarts the no-result timeout from openBlueSuccess as the scan starts, so
                    // only one is armed; a match removes it.
                    mHandler.removeMessages(BLUETOOTH_SEARCH_STOP_NO_RESULT);
                    mHandler.sendEmptyMessageDelayed(BLUETOOTH_SEARCH_STOP_NO_RESULT, BLUETOOTH_SCAN_PERIOD);
                    searchBluetooth();
                    break;
                case BLUETOOTH_SEARCH_STOP:
                    isSearch = false;
                    // Stops the scan on a match; the SDK and enabled checks guard against
                    // stopLeScan on an API below 18 or with the adapter off.
                    if (getBluetoothAdapter() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && mBluetoothAdapter.isEnabled())
                        getBluetoothAdapter().stopLeScan(mLeScanCallback);
                    break;
                case BLUETOOTH_CONNECT:
                    //根据缓存的地址连接设备
                    connectBlueService(macAddrMap.containsKey(btName) ? macAddrMap.get(btName) : "");
                    break;
                case BLUETOOTH_RETRY_CONNECT:
                    connectBlueService(macAddrMap.containsKey(btName) ? macAddrMap.get(btName) : "");
                    break;
                case BLUETOOTH_RETRY_CONNECT_2://第三步太长重试
                    // No "060D" came within BLUETOOTH_RETRY_CONNECT_2_TIME, so the whole
                    // authentication restarts from step 1, not only step 3; after three
                    // restarts the operation fails.
                    BLog.e("====第二步太长重试====");
                    // The post-increment compares the old count, so values 0, 1 and 2 restart and
                    // the fourth timeout raises BLUETOOTH_ERROR.
                    sendEmptyMessage(retryCount++ < 3 ? BLUETOOTH_STEP_1 : BLUETOOTH_ERROR);
                    break;
                case BLUETOOTH_SEARCH_STOP_NO_RESULT:
                    // Reached BLUETOOTH_SCAN_PERIOD after the scan was armed, with no matching
                    // name seen; it reports failure and ends the scan.
                    isSearch = false;
                    if (getBluetoothAdapter() != null) {
                        BLog.e("超时，没有搜索到设备取消搜索");
                        if (controlListener != null) {
                            controlListener.onFail("设备不在范围内");
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && mBluetoothAdapter.isEnabled())
                            getBluetoothAdapter().stopLeScan(mLeScanCallback);
                    }
                    break;
                // Reports failure but leaves the connection bound, so the next command can go
                // straight to step 1.
                case BLUETOOTH_ERROR:
                    BLog.e("蓝牙操作失败");
                    if (controlListener != null) {
                        controlListener.onFail("蓝牙操作失败");
                    }
                    break;
            }
        }
    };

    /**
     * 单例
     *
     * @param context;
     */
    private BluetoothConnectionUtils(Activity context) {
        // Only the Activity is stored; the adapter, service and scan callback are all created
        // lazily.
        mContext = context;
    }

    /**
     * Double-checked lock; safe because the field is volatile. The caller becomes the Activity
     * the library works through.
     */
    public static BluetoothConnectionUtils getInstance(Activity context) {
        if (bluetoothConnectionUtils == null) {
            synchronized (BluetoothConnectionUtils.class) {
                if (bluetoothConnectionUtils == null) {
                    bluetoothConnectionUtils = new BluetoothConnectionUtils(context);
                }
            }
        }
        bluetoothConnectionUtils.mContext = context;
        return bluetoothConnectionUtils;
    }

    /**
     * 打开蓝牙
     *
     * @param code
     */
    public void openBlue(int code) {
        // Nothing happens when BLE is unsupported; otherwise the system enable dialog's result
        // returns to the Activity under the given code.
        if (checkBlueTooth()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mContext.startActivityForResult(enableBtIntent, code);
        }
    }

    /**
     * 蓝牙是否能够使用
     *
     * @return
     */
    public boolean checkBlueIsOpen() {
        if (checkBlueTooth()) {
            // True only when BLE is supported and the adapter is currently on.
            if (getBluetoothAdapter().isEnabled()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Replaced by each openDoor or closeDoor call. It gets onSuccess after the last command of a
     * chain, and onFail on rejection, disconnect, scan timeout or exhausted retries.
     */
    BluetoothControlListener controlListener;

    /**
     * 开锁
     *
     * @param btName
     * @param bid
     * @param expireTime
     * @param controlListener
     */
    public void openDoor(String btName, String bid, String expireTime, BluetoothControlListener controlListener) {
        this.controlListener = controlListener;
        goBlueControlVehicle(BLUETOOTH_OPEN_DOOR, btName, bid, expireTime);
    }

    /**
     * 关锁
     *
     * @param btName
     * @param bid
     * @param expireTime
     * @param controlListener
     */
    public void closeDoor(String btName, String bid, String expireTime, BluetoothControlListener controlListener) {
        this.controlListener = controlListener;
        // Closing starts with engine stop rather than door lock; the handler locks the door after
        // the engine stop succeeds.
        goBlueControlVehicle(BLUETOOTH_CLOSE_ENGINE, btName, bid, expireTime);
    }

    /**
     * 操作车
     *
     * @param code
     * @param btName
     * @param bid
     * @param expireTime
     */
    private void goBlueControlVehicle(int code, String btName, String bid, String expireTime) {
        // The request is stored before the checks below, so an early return still leaves these
        // fields set for the next attempt.
        controlDeviceOrder = code;
        retryCount = 0;
        stepMap.put(controlDeviceOrder, new BluetoothStep(false, false, false, false));
        this.bid = bid;
        this.expireTime = expireTime;
        this.btName = btName;
        // Without BLE support only a Toast is shown; the listener is not called.
        if (!checkBlueTooth()) {
            Toast.makeText(mContext, "蓝牙操作失败(当前设备不支持蓝牙)", Toast.LENGTH_SHORT).show();
            return;
        } else if (!getBluetoothAdapter().isEnabled()) {
            // The command is dropped after asking to enable Bluetooth, so the caller has to call
            // openDoor or closeDoor again.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mContext.startActivityForResult(enableBtIntent, REQUEST_CODE_ENABLE_BT);
            return;
        } else if (!mBluetoothConnected) {//先连接
            String connectMac = null;
            if (macAddrMap.containsKey(btName)) {
                connectMac = macAddrMap.get(btName);
            }
            // No cached address means scanning first; the scan callback caches the address and
            // queues BLUETOOTH_CONNECT.
            if (TextUtils.isEmpty(connectMac)) {
                try {
                    //1.先扫描找设备
                    openBlueSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {//直接连接
                mHandler.sendEmptyMessage(BLUETOOTH_CONNECT);
            }
            // Step 1 is not sent here, because onServicesDiscovered queues it once the connection
            // is ready.
            return;//连接完成后再从步骤1开始
        } else {

            mHandler.sendEmptyMessage(BLUETOOTH_STEP_1);
        }
    }

    /**
     * 连接蓝牙上传服务
     */
    private void connectBlueService(String deviceMacAddress) {
        // Each call builds a new ServiceConnection and overwrites the stored one, which is the one
        // releaseBlueInfo unbinds.
        Intent intent = new Intent(mContext, BluetoothService.class);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mBluetoothService = ((BluetoothService.LocalBinder) service).getService();
                // If initialize returns false, no connect is attempted and no listener callback
                // follows.
                if (mBluetoothService.initialize()) {
                    mBluetoothService.setOnBluetoothStatusListener(bluetoothStatusListener);
                    //开始连接 将搜到的设备Mac地址传过去
                    mBluetoothService.connect(deviceMacAddress);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                BLog.e("onServiceDisconnected ---->");
                // Losing the service clears all connection state and pending messages, but the
                // control listener is not told.
                releaseBlueInfo();
            }
        };
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected then continues the
        // connection.
        mContext.getApplicationContext().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);//绑定service
    }

    /**
     * 搜索蓝牙设备
     */
    public void searchBluetooth() {
        BLog.e("==btname==" + btName);

        // Below API 18 no scan starts, so only the no-result timeout ends the attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    BLog.e("BluetoothDevice mLeScanCallback 发现设备-->" + device.getName());
                    // Unnamed advertisements are skipped, and the name match ignores case.
                    if (!TextUtils.isEmpty(device.getName())) {
                        BLog.e("==device.getAddress()==" + device.getAddress());
                        //发现指定设备就是目标设备 停止扫描并连接
                        // Only the first report acts: later ones may come before the queued stop
                        // runs.
                        if (isSearch && btName.equalsIgnoreCase(device.getName())) {
                            isSearch = false;
                            BLog.e("BluetoothDevice mLeScanCallback 发现设备目标设备 --> ");
                            mHandler.removeMessages(BLUETOOTH_SEARCH_STOP_NO_RESULT);
                            mHandler.sendEmptyMessage(BLUETOOTH_SEARCH_STOP);
                            // Cache the address before queuing the connect, because BLUETOOTH_CONNECT reads
                            // it from the map.
                            macAddrMap.put(btName, device.getAddress());
                            mHandler.sendEmptyMessage(BLUETOOTH_CONNECT);
                        }
                    }
                }
            };
            // startLeScan is also the call that BLUETOOTH_SEARCH_STOP and the no-result timeout
            // undo with stopLeScan.
            getBluetoothAdapter().startLeScan(mLeScanCallback);
        }
    }


    /**
     * bluetooth step
     */
    BluetoothStatusListener bluetoothStatusListener = new BluetoothStatusListener() {
        @Override
        public void onDisConnected() {
            BLog.e("蓝牙断开连接-->");
            releaseBlueInfo();
            if (controlListener != null) {
                controlListener.onFail("蓝牙断开连接");
            }
        }

        @Override
        public void onServicesDiscovered() {
            BLog.e("蓝牙连接成功-->");
            mBluetoothConnected = true;
            BLog.e("设备蓝牙服务成功-->");
            //开始第一步身份验证
            mHandler.sendEmptyMessage(BLUETOOTH_STEP_1);
        }


        @Override
        public void onDataCallback(BluetoothData bluetoothResult) {
            if (bluetoothResult != null) {
                // Replies are matched to the current command's progress. "0F06" and "060D" check
                // earlier flags, while "0F04" does not.
                BluetoothStep bluetoothStep = stepMap.get(controlDeviceOrder);
                switch (bluetoothResult.step) {
                    case "0F04":
                        if (bluetoothResult.isSuccess) {
                            BLog.e("==第1步 成功接受==");
                            bluetoothStep.stepOne = true;
                            stepMap.put(controlDeviceOrder, bluetoothStep);
                            mHandler.sendEmptyMessage(BLUETOOTH_STEP_2);
                        } else {
                            BLog.e("==第1步 拒绝==");
                            // A refused authentication ends the command through onFail without
                            // sending a receipt.
                            mHandler.sendEmptyMessage(BLUETOOTH_ERROR);
                        }
                        break;
                    case "0F06":
                        // A "0F06" before step 1 succeeded is ignored, leaving step 3 unsent.
                        if (bluetoothStep.stepOne) {
                            bluetoothStep.stepTwo = true;
                            stepMap.put(controlDeviceOrder, bluetoothStep);
                            BLog.e("==第2步 成功接受==");
                            randomBytes = bluetoothResult.randomBytes;
                            BLog.e("===ran===" + randomBytes.length);
                            //随机数请求完毕 发起操作指令
                            mHandler.sendEmptyMessage(BLUETOOTH_STEP_3);
                        }
                        break;
                    case "060D":
                        // Any "060D", success or failure, disarms the step-3 timeout.
                        mHandler.removeMessages(BLUETOOTH_RETRY_CONNECT_2);//取消第二步太长操作
                        if (bluetoothResult.isSuccess) {
                            if (bluetoothStep.stepOne && bluetoothStep.stepTwo) {//bluetooth process run success;
                                bluetoothStep.stepThree = true;
                                stepMap.put(controlDeviceOrder, bluetoothStep);
                                BLog.e("==第3步 操作成功==");
                            }
                            // The success message is queued even when steps 1 or 2 are unflagged;
                            // the handler then sends only the receipt.
                            mHandler.sendEmptyMessage(BLUETOOTH_CALLBACK_SUCCESS);
                        } else {
                            // The failure receipt is queued before the error, so the device gets
                            // its receipt before onFail runs.
                            mHandler.sendEmptyMessage(BLUETOOTH_CALLBACK_FAIL);
                            mHandler.sendEmptyMessage(BLUETOOTH_ERROR);
                        }
                        break;
                }
            }
        }

    };

    /**
     * 释放蓝牙的资源
     */
    public void releaseBlueInfo() {
        BLog.e("释放蓝牙资源-->");
        mBluetoothConnected = false;
        mHandler.removeMessages(BLUETOOTH_SEARCH_STOP);
        mHandler.removeMessages(BLUETOOTH_RETRY_CONNECT_2);
        // Passing null clears every pending message, including queued steps, retries and scan
        // timeouts.
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothService != null) {
            // The service is closed before unbinding, and both references are nulled so a later
            // command binds anew.
            mBluetoothService.close();
            mBluetoothService = null;
        }
        if (mServiceConnection != null) {
            mContext.getApplicationContext().unbindService(mServiceConnection);
            mServiceConnection = null;
        }
    }


    /**
     * 开始连接蓝牙
     */
    public void openBlueSuccess() {
        // The previous timeout is removed first so only one is pending. If a scan is already
        // running, only its timeout restarts.
        mHandler.removeMessages(BLUETOOTH_SEARCH_STOP_NO_RESULT);
        mHandler.sendEmptyMessageDelayed(BLUETOOTH_SEARCH_STOP_NO_RESULT, BLUETOOTH_SCAN_PERIOD);
        if (!isSearch) {
            isSearch = true;
            mHandler.sendEmptyMessage(BLUETOOTH_SEARCH_START);
        }
    }

    /**
     * 检查蓝牙是否可以使用
     *
     * @return
     */
    public boolean checkBlueTooth() {
        // False below API 18 or without the BLE system feature; every entry point that needs the
        // adapter checks this first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return true;
    }

    /**
     * get bluetoothAdapter
     *
     * @return
     */
    @SuppressLint("NewApi")
    public BluetoothAdapter getBluetoothAdapter() {
        // The adapter is fetched once and cached for later calls.
        if (mBluetoothAdapter == null) {
            final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        }
        return mBluetoothAdapter;
    }
}
