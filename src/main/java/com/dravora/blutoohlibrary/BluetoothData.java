/*
 * Holds one parsed device reply: its step code, success flag and random bytes.
 */
package com.dravora.blutoohlibrary;

import java.io.Serializable;

public class BluetoothData implements Serializable {
    public String step;
    public boolean isSuccess;
    public byte[] randomBytes;
}
