/*
 * Runs a bound Android service that holds one BLE GATT client, sends byte commands to a device and
 * turns its notified replies into BluetoothData for a registered BluetoothStatusListener. A caller
 * binds through LocalBinder, calls initialize, then connect. The connection callback starts
 * service discovery, and success is reported through onServicesDiscovered. After that,
 * sendBlueData writes to the first characteristic of the second service and enables notifications
 * on its second one. Incoming packets pass through broadcastUpdate, which collects bytes in
 * finalData across callbacks, unescapes each complete frame, drops repeats via lastData and hands
 * the parsed result to onDataCallback.
 */
package com.dravora.blutoohlibrary;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;


public class BluetoothService extends Service {
    /**
     * Taken from the read callback, or from mBluetoothGatt the first time startReceiver finds it
     * null.
     */
    BluetoothGatt readerGatt;
    private final static String TAG = BluetoothService.class.getSimpleName();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    /**
     * Written by connect and by the connected callback, using the three constants below.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    /**
     * Of these actions only ACTION_GPIO is ever broadcast here, carrying the undashed hex text
     * under EXTRA_DATA; other characteristics go to the frame parser instead.
     */
    public final static String ACTION_GATT_CONNECTED = "com.dravora.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.dravora.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.dravora.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.dravora.ACTION_DATA_AVAILABLE";
    public final static String ACTION_DATA_WRITE = "com.dravora.ACTION_DATA_WRITE";
    public final static String EXTRA_DATA = "com.dravora.EXTRA_DATA";

    public final static String ACTION_GPIO = "com.dravora.ACTION_GPIO";

    /**
     * Values from this characteristic are broadcast as hex text rather than parsed as frames.
     */
    public final static UUID UUID_GPIO_CHARACTERISTIC = UUID.fromString("00001102-0000-1000-8000-00805F9B34FB");
    /**
     * Taken from the write callback, or from mBluetoothGatt the first time sendBlueData finds it
     * null.
     */
    BluetoothGatt writerGatt;

    BluetoothStatusListener statusListener;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Discovery is started through mBluetoothGatt, and its result arrives in
            // onServicesDiscovered; on disconnect the listener is told, but the client is not
            // closed here.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnectionState = STATE_CONNECTED;
                mBluetoothGatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (statusListener != null) {
                    statusListener.onDisConnected();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery produces no callback at all, so the listener never learns the
            // service is usable.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (statusListener != null) {
                    statusListener.onServicesDiscovered();
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Reads use the same GPIO-or-frame routing as notifications, and readerGatt is
                // stored whatever the status.
                if (UUID_GPIO_CHARACTERISTIC.equals(characteristic.getUuid())) {
                    broadcastUpdate(ACTION_GPIO, characteristic);
                } else {
                    broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
                }
            }
            readerGatt = gatt;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The write status is not checked, so a failed write is never reported.
            writerGatt = gatt;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Device replies normally arrive here once startReceiver has enabled notifications.
            if (UUID_GPIO_CHARACTERISTIC.equals(characteristic.getUuid())) {
                broadcastUpdate(ACTION_GPIO, characteristic);
            } else {
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    /**
     * Either broadcasts a GPIO value as text or feeds bytes into the frame assembler, which
     * reports to the listener and sends no broadcast.
     */
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        if (UUID_GPIO_CHARACTERISTIC.equals(characteristic.getUuid())) {
            final Intent intent = new Intent(action);
            byte[] data = characteristic.getValue();
            intent.putExtra(EXTRA_DATA, bcd2Str(data));
            sendBroadcast(intent);
        } else {
            byte[] data = characteristic.getValue();
            if (data != null && data.length != 0) {
                // A packet starting with 0x5A begins a new frame
                if (data[0] == 0x5A && data.length != 1) {
                    finalData.clear();
                }
                for (int i = 0; i < data.length; i++) {
                    finalData.add(data[i]);
                }
                // Frame is complete once the trailing 0x5A arrives
                if (finalData.get(finalData.size() - 1) == 0x5A) {
                    // Bytes become dash-separated uppercase hex, e.g. 5A 01 5A gives "5A-01-5A";
                    // finalData is left filled until the next frame's leading 0x5A clears it.
                    String frame = bcd2Str(finalData);
                    BLog.e("==TAG==接受设备数据==>", frame);

                    // Undo the escaping of 0x5A and 0x5B inside the frame
                    if (frame.contains("5B-5C")) {
                        frame = frame.replace("5B-5C", "5A");
                    }
                    if (frame.contains("5B-5D")) {
                        frame = frame.replace("5B-5D", "5B");
                    }

                    // Identical consecutive frames reach the listener only once, compared on the
                    // unescaped text; lastData starts empty, so the first frame always passes.
                    if (frame.equals(lastData)) {
                        return;
                    } else {
                        lastData = frame;
                    }

                    String[] split = frame.split("-");
                    // At least 17 tokens are needed so that index 16 exists.
                    if (split.length <= 16) {
                        BLog.e("==TAG==>", "==蓝牙传输数据有误，几乎不可能发生==");
                        return;
                    }
                    // Byte 16 holds the payload length, the payload follows it
                    int dataLength = Integer.valueOf(split[16], 16);
                    if (split.length <= dataLength + 16) {
                        BLog.e("==TAG==>", "==蓝牙传输数据有误，几乎不可能发生==");
                        return;
                    }

                    BluetoothData bluetoothData = new BluetoothData();
                    byte[] resultByte = new byte[dataLength];
                    // Each token is read as hex and narrowed to a byte, so "FF" becomes 255 and
                    // then -1.
                    for (int i = 0; i < dataLength; i++) {
                        resultByte[i] = Integer.valueOf(split[i + 16 + 1], 16).byteValue();
                    }
                    bluetoothData.randomBytes = resultByte;
                    bluetoothData.isSuccess = true;
                    // The step code joins tokens 13 and 14, e.g. "0F" and "04" give "0F04", whose
                    // success depends on the first payload byte being 0x00.
                    if (!TextUtils.isEmpty(split[13]) && !TextUtils.isEmpty(split[14])) {
                        bluetoothData.step = split[13] + split[14];
                        // Any other step code keeps isSuccess true.
                        if ("0F04".equals(bluetoothData.step)) {
                            bluetoothData.isSuccess = resultByte[0] == 0x00;
                        } else if ("060D".equals(bluetoothData.step)) {
                            bluetoothData.isSuccess = resultByte[2] == 0x01;
                        }

                        if (statusListener != null) {
                            statusListener.onDataCallback(bluetoothData);
                        }
                    } else {
                        BLog.e("==TAG==>", "==蓝牙传输数据有误，几乎不可能发生==");
                        return;
                    }
                }
            }

        }
    }

    /**
     * Holds bytes across notifications until a trailing 0x5A completes a frame; shared by every
     * callback that calls broadcastUpdate.
     */
    private List<Byte> finalData = new ArrayList<>();
    String lastData = "";


    /**
     * Lets a bound client obtain this service object directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Android calls this once every client has unbound, so the GATT client is released then.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();

    /**
     * Must succeed before connect, which refuses to run while mBluetoothAdapter is null; the
     * manager is cached, but the adapter is fetched again on each call.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                BLog.e(TAG, "蓝牙操作失败(当前设备不支持蓝牙)");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            BLog.e(TAG, "蓝牙操作失败(当前设备不支持蓝牙)");
            return false;
        }

        return true;
    }

    /**
     * True means an attempt was started, not that the link is up; the outcome arrives through the
     * GATT callback.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            BLog.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // The kept client is reused only for the same address; after close() mBluetoothGatt is
        // null, so a new client is created instead.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            BLog.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            BLog.d(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // A client open on another address is closed first. autoConnect is false, so a direct
        // connection attempt is made rather than waiting for the device to appear.
        close();
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * The device address is kept, but because mBluetoothGatt is cleared the next connect builds a
     * fresh client.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
    /**
     * Does nothing when not initialized or not connected, and the boolean result of the write is
     * discarded.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Turns on local delivery first, then writes the descriptor so the device starts sending.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            BLog.d(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        // The device notifies only once its client characteristic configuration says so.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Null before any connect or after close().
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Two uppercase hex digits per byte, with no separator; negative bytes print as unsigned, so
     * {0x01, 0xAB} gives "01AB".
     */
    public String bcd2Str(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            temp.append(String.format("%02x", bytes[i]).toUpperCase());
        }
        return temp.toString();
    }

    /**
     * Same formatting with dashes between bytes, e.g. [0x5A, 0x01] gives "5A-01"; an empty list
     * gives "".
     */
    public String bcd2Str(List<Byte> bytes) {
        StringBuffer temp = new StringBuffer(bytes.size() * 2);

        for (int i = 0; i < bytes.size(); i++) {
            if (i == bytes.size() - 1) {
                temp.append(String.format("%02x", bytes.get(i)).toUpperCase());
            } else {
                temp.append(String.format("%02x", bytes.get(i)).toUpperCase());
                temp.append("-");
            }
        }
        return temp.toString();
    }

    /**
     * Needs service discovery to have finished; if the chosen characteristic lacks the write
     * property, nothing is sent and nothing is logged.
     */
    public void sendBlueData(byte[] code) {
        if (writerGatt == null) {
            writerGatt = mBluetoothGatt;
        }

        // Guards every index used below, so fewer than two services or no characteristic only logs
        // and returns.
        if (writerGatt == null || writerGatt.getServices() == null
                || writerGatt.getServices().size() <= 1 || writerGatt.getServices().get(1) == null
                || writerGatt.getServices().get(1).getCharacteristics() == null
                || writerGatt.getServices().get(1).getCharacteristics().size() < 1
                || writerGatt.getServices().get(1).getCharacteristics().get(0) == null) {
            BLog.e("==TAG==>", "writeCharacteristic出错");
            return;
        }
        // The first characteristic of the second service is used for writing
        BluetoothGattCharacteristic bluetoothGattCharacteristic = writerGatt.getServices().get(1).getCharacteristics().get(0);
        int charaProp = bluetoothGattCharacteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            bluetoothGattCharacteristic.setValue(code);
            writeCharacteristic(bluetoothGattCharacteristic);
            // Notifications are enabled again after every send, so the descriptor is written each
            // time.
            startReceiver();
        }
    }

    /**
     * Enables notifications only when the characteristic advertises the notify property; otherwise
     * it returns silently.
     */
    private void startReceiver() {
        if (readerGatt == null) {
            readerGatt = mBluetoothGatt;
        }

        if (readerGatt == null || readerGatt.getServices() == null
                || readerGatt.getServices().size() <= 1 || readerGatt.getServices().get(1) == null
                || readerGatt.getServices().get(1).getCharacteristics() == null
                || readerGatt.getServices().get(1).getCharacteristics().size() <= 1
                || readerGatt.getServices().get(1).getCharacteristics().get(1) == null) {
            BLog.e("==TAG==>", "readerCharacteristic出错");
            return;
        }
        // The second characteristic of the second service delivers notifications
        BluetoothGattCharacteristic bluetoothGattCharacteristic = readerGatt.getServices().get(1).getCharacteristics().get(1);
        int charaProp = bluetoothGattCharacteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            setCharacteristicNotification(bluetoothGattCharacteristic, true);
        }
    }

    /**
     * Passing null stops all listener calls, because each call site checks for null.
     */
    public void setOnBluetoothStatusListener(BluetoothStatusListener bluetoothStatusListener) {
        this.statusListener = bluetoothStatusListener;
    }

}
