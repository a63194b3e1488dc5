/*
 * Response holder with its own status and msg, not a BaseEntity; data carries one payInfo string,
 * null until set.
 */
package com.dravora.entity;

public class PayZFBEntity {

    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem {
        public String payInfo;
    }
}
