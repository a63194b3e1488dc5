/*
 * Receives the final outcome of a door command as a message string.
 */
package com.dravora.blutoohlibrary;

public interface BluetoothControlListener {
    void onSuccess(String message);

    void onFail(String error);

}
