/*
 * Receives BluetoothService callbacks after discovery, on disconnect, and for each parsed frame.
 */
package com.dravora.blutoohlibrary;

public interface BluetoothStatusListener {
    void onServicesDiscovered();

    void onDisConnected();

    void onDataCallback(BluetoothData bluetoothData);
}
