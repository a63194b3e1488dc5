/*
 * Holds four public boolean flags, each set once by the constructor and freely writable
 * afterwards.
 */
package com.dravora.blutoohlibrary;

public class BluetoothStep {
    public boolean stepOne;
    public boolean stepTwo;
    public boolean stepThree;
    public boolean stepFour;

    public BluetoothStep(boolean stepOne, boolean stepTwo, boolean stepThree, boolean stepFour) {
        this.stepOne = stepOne;
        this.stepTwo = stepTwo;
        this.stepThree = stepThree;
        this.stepFour = stepFour;
    }
}
