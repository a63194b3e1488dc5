package com.dravora.server;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a car's Bluetooth unit, a device in the car that is not rebuilt here. On Robolectric's
 * Bluetooth shadows it advertises under the car's Bluetooth name every 100 ms (a scan hears each advert
 * twice), takes a GATT connection with two services (its data service second: the first characteristic
 * is written to, the second notifies once the client has written its configuration descriptor) and
 * answers the frames of the app's Bluetooth library in the form the library reads them:
 * 0F03 (the key "DMTB" and its expiry) with 0F04 (00 taken), 0F05 with 0F06 (16 random bytes, the key
 * the commands must carry), 0602 door and 0601 engine (key, then 01 open/on or 02 close/off) with 060D
 * (command, state, result 01 done / 00 wrong key), and it reads the receipt 060C. A frame is
 * 5A | 01 11, UTC time yyMMddHHmmss in BCD, bid (4), FID, MSGID, ENC 0, LEN, payload, sum | 5A, with 5A
 * and 5B escaped as 5B 5C and 5B 5D; LEN counts the payload's bytes. Replies go out in 20-byte
 * notifications.
 */
public class CarBluetoothUnit {

    public boolean doorLocked, engineOn;
    /** Receipts read with the right key. */
    public int receipts;
    /** While set, the replies to door and engine commands are lost on the air. */
    public boolean commandRepliesLost;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final byte[] bid = new byte[4], record;
    private final BluetoothGattService gap = service(0, "00001800"), data = service(1, "0000ffe0");
    private final BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(uuid("0000ffe1"),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE),
            out = new BluetoothGattCharacteristic(uuid("0000ffe2"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
    private volatile boolean off;
    private boolean notifying;
    private byte[] key;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /** The unit of the server's car: its btName, bid, doors and engine. */
    public CarBluetoothUnit(JsonObject car) {
        String name = car.get("btName").getAsString(), id = car.get("bid").getAsString();
        doorLocked = car.get("doorLocked").getAsBoolean();
        engineOn = car.get("engineOn").getAsBoolean();
        for (int i = 0; i < 4; i++) {
            bid[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
        }
        record = new byte[name.length() + 2];
        record[0] = (byte) (name.length() + 1);
        record[1] = 0x09; // complete local name
        System.arraycopy(name.getBytes(), 0, record, 2, name.length());
        data.addCharacteristic(in);
        data.addCharacteristic(out);
        out.addDescriptor(new BluetoothGattDescriptor(uuid("00002902"), BluetoothGattDescriptor.PERMISSION_WRITE));
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        String address = String.format("C0:FF:%02X:%02X:%02X:%02X", bid[0], bid[1], bid[2], bid[3]);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            ShadowBluetoothGatt shadow = shadowOf(g);
            gatt = g;
            notifying = false;
            app = shadow.getGattCallback();
            shadow.setGattCallback(new Radio());
            shadow.addDiscoverableService(gap);
            shadow.addDiscoverableService(data);
            main.post(() -> shadow.notifyConnection(address));
        });
        Thread air = new Thread(() -> {
            Runnable beacon = this::advertise;
            while (!off) {
                main.removeCallbacks(beacon);
                main.post(beacon);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        air.setDaemon(true);
        air.start();
    }

    /** Switches the unit off. */
    public void close() {
        off = true;
    }

    private void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, record);
            scan.onLeScan(device, -60, record);
        }
    }

    /** What the app's GATT client hears, with the unit listening to its writes. */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
            app.onConnectionStateChange(g, status, state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue();
            app.onCharacteristicWrite(g, c, status);
            main.post(() -> read(frame));
        }
    }

    private void read(byte[] frame) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int i = 1; i < frame.length - 1; i++) {
            raw.write(frame[i] == 0x5B ? (frame[++i] == 0x5C ? 0x5A : 0x5B) : frame[i]);
        }
        byte[] b = raw.toByteArray();
        if (b.length < 16 || b.length < 16 + (b[15] & 0xFF)) {
            return; // the payload its LEN announces is not there
        }
        byte[] p = Arrays.copyOfRange(b, 16, 16 + (b[15] & 0xFF));
        boolean keyed = key != null && p.length > 16 && Arrays.equals(key, Arrays.copyOf(p, 16));
        if (b[12] == 0x0F && b[13] == 3) {
            reply(0x0F, 4, p.length == 5 && "DMTB".equals(new String(p, 0, 4)) ? 0 : 1);
        } else if (b[12] == 0x0F && b[13] == 5) {
            key = new byte[16];
            new Random().nextBytes(key);
            reply(0x0F, 6, key);
        } else if (b[12] == 6 && (b[13] == 1 || b[13] == 2) && p.length == 17) {
            byte on = p[16];
            if (keyed && b[13] == 2) {
                doorLocked = on == 2;
            } else if (keyed) {
                engineOn = on == 1;
            }
            if (!commandRepliesLost) {
                reply(6, 0x0D, b[13], on, keyed ? 1 : 0);
            }
        } else if (b[12] == 6 && b[13] == 12 && keyed) {
            receipts++;
        }
    }

    private void reply(int fid, int msgId, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = (byte) payload[i];
        }
        reply(fid, msgId, p);
    }

    private void reply(int fid, int msgId, byte[] payload) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x01);
        b.write(0x11);
        SimpleDateFormat clock = new SimpleDateFormat("yyMMddHHmmss");
        clock.setTimeZone(TimeZone.getTimeZone("GMT"));
        String now = clock.format(new Date());
        for (int i = 0; i < 12; i += 2) {
            b.write(Integer.parseInt(now.substring(i, i + 2), 16));
        }
        b.write(bid, 0, 4);
        b.write(fid);
        b.write(msgId);
        b.write(0);
        b.write(payload.length);
        b.write(payload, 0, payload.length);
        int sum = 0;
        for (byte x : b.toByteArray()) {
            sum += x;
        }
        b.write(sum);
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x5A);
        for (byte x : b.toByteArray()) {
            if (x == 0x5A || x == 0x5B) {
                f.write(0x5B);
            }
            f.write(x == 0x5A ? 0x5C : x == 0x5B ? 0x5D : x);
        }
        f.write(0x5A);
        byte[] all = f.toByteArray();
        for (int i = 0; i < all.length && notifying; i += 20) {
            out.setValue(Arrays.copyOfRange(all, i, Math.min(all.length, i + 20)));
            app.onCharacteristicChanged(gatt, out);
        }
    }

    private static UUID uuid(String head) {
        return UUID.fromString(head + "-0000-1000-8000-00805f9b34fb");
    }

    /** A service the GATT lists at {@code place}: its service set orders them by hash. */
    private static BluetoothGattService service(int place, String head) {
        return new BluetoothGattService(uuid(head), BluetoothGattService.SERVICE_TYPE_PRIMARY) {
            @Override
            public int hashCode() {
                return place;
            }
        };
    }
}
