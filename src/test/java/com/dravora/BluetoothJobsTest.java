package com.dravora;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dravora.activity.BlueToothDemoActivity;
import com.dravora.activity.EzzyNowPayActivity;
import com.dravora.activity.MainActivity;
import com.dravora.blutoohlibrary.BluetoothConnectionUtils;
import com.dravora.blutoohlibrary.BluetoothService;
import com.dravora.server.CarBluetoothUnit;
import com.dravora.service.MainService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job B1: the car's doors over Bluetooth, from the trip (M13, M14) and from the test screen. */
public class BluetoothJobsTest extends AppTest {

    private CarBluetoothUnit car;
    private String orderId;

    /** A new app process: the library's singleton starts empty, as on a fresh start. */
    @Before
    public void freshLibrary() {
        ReflectionHelpers.setStaticField(BluetoothConnectionUtils.class, "bluetoothConnectionUtils", null);
    }

    @After
    public void carOff() {
        if (car != null) {
            car.close();
        }
    }

    /** B1 from the test screen: open, then close the doors of the car it names. */
    @Test
    public void demoScreenOpensAndClosesTheDoors() {
        phone(true);
        Activity demo = launch(BlueToothDemoActivity.class);

        demo.findViewById(R.id.tv_open).performClick();
        until(() -> "开门成功".equals(toast()));
        assertFalse(car.doorLocked);
        assertTrue(car.engineOn);

        demo.findViewById(R.id.tv_close).performClick();
        until(() -> "关门成功".equals(toast()));
        assertTrue(car.doorLocked);
        assertFalse(car.engineOn);
        assertEquals(4, car.receipts);
        assertFalse(dialog().isShowing());
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());
    }

    /** A GPIO reading from the car's unit goes out as the library's GPIO broadcast. */
    @Test
    public void gpioReadingIsBroadcast() {
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        BluetoothGattCharacteristic gpio = new BluetoothGattCharacteristic(BluetoothService.UUID_GPIO_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        gpio.setValue(new byte[]{0x01, 0x0F});
        ReflectionHelpers.<BluetoothGattCallback>getField(service, "mGattCallback").onCharacteristicChanged(null, gpio);
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> BluetoothService.ACTION_GPIO.equals(i.getAction())
                && "010F".equals(i.getStringExtra(BluetoothService.EXTRA_DATA))));
    }

    /** B1 from the trip: lock and unlock beside the server, then return a car with a weak signal by Bluetooth. */
    @Test
    public void tripLocksOpensAndReturnsTheCarByBluetooth() {
        Activity main = trip(true);

        main.findViewById(R.id.rl0_btn1).performClick();
        until(() -> car.doorLocked && car.receipts == 2);
        assertEquals("关锁成功", toast());
        assertFalse(car.engineOn);

        main.findViewById(R.id.rl0_btn2).performClick();
        until(() -> !car.doorLocked && car.engineOn && car.receipts == 4);
        assertEquals("开锁成功", toast());

        SERVER.setWeakSignal("V01", true);
        returnCar(main);
        until(() -> "01003004".equals(SERVER.order(orderId).get("status").getAsString()));
        assertTrue(car.doorLocked);
        assertFalse(car.engineOn);
        advance(1);
        assertEquals(EzzyNowPayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Return with a weak signal and Bluetooth off: the app asks to switch it on, then closes the car by Bluetooth. */
    @Test
    public void returnWithBluetoothOffAsksToSwitchItOn() {
        Activity main = trip(false);
        SERVER.setWeakSignal("V01", true);

        returnCar(main);
        confirm();
        Intent ask = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        adapter().enable();
        shadowOf(main).receiveResult(ask, Activity.RESULT_OK, null);
        until(() -> "01003004".equals(SERVER.order(orderId).get("status").getAsString()));
        assertTrue(car.doorLocked);
    }

    /** A car whose answers to commands never come: the return fails after the retries instead of waiting for ever (S16). */
    @Test
    public void returnFailsWhenTheCarNeverAnswers() {
        Activity main = trip(true);
        SERVER.setWeakSignal("V01", true);
        car.commandRepliesLost = true;

        returnCar(main);
        until(() -> "结束行程失败".equals(toast()));
        assertEquals("01003002", SERVER.order(orderId).get("status").getAsString());
        assertFalse(dialog().isShowing());
    }

    private void returnCar(Activity main) {
        main.findViewById(R.id.ll3_btn1).performClick();
        confirm();
    }

    /** The phone with Bluetooth LE, switched on or off, binding the library's service; car V01's unit nearby. */
    private void phone(boolean on) {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(on);
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), BluetoothService.class), service.onBind(null));
        car = new CarBluetoothUnit(SERVER.car("V01"));
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Member 13800000001 signed in, with a trip of ten minutes running on car V01 (booked and opened on
     * the server, the order info fetched again), and the main screen showing it on a phone with Bluetooth on or off.
     */
    private Activity trip(boolean bluetoothOn) {
        signedIn("13800000001");
        orderId = startedTrip("V01");
        SERVER.advance(600);
        MainService.newTask(11);
        settle();
        phone(bluetoothOn);
        return launch(MainActivity.class);
    }

    /** Runs the app, its clock moving a quarter second a step, until {@code done} holds. */
    private void until(BooleanSupplier done) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }
}
