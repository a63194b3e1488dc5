/*
 * Response holder with its own status and msg, not a BaseEntity. data carries two ids and a flag
 * as strings.
 */
package com.dravora.entity;

public class EzzyGoCheEntity {

    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem{
        public String pvId;
        public String vehicleId;
        public String flag;
    }
}
