/*
 * Gives each event kind a fixed integer code, and isTurn tests a raw code against the TURN code.
 */
package com.alvivel.common.event;

public enum EventType {

    ACCELERATION(1),
    DECELERATION(2),
    TURN(3);

    private int code;

    EventType(int code) {
        this.code = code;
    }

    public static boolean isTurn(int code) {
        return code == TURN.getCode();
    }

    public int getCode() {
        return code;
    }
}
