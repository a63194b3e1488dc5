/*
 * Response holder with its own status and msg, not a BaseEntity; data carries only a flag string.
 */
package com.dravora.entity;

public class PayYuEEntity {

    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem{
        public String flag;
    }
}
