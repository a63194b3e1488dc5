/*
 * Response holder with its own status and msg, not a BaseEntity. data gives four city and time
 * strings plus a flag, all null until set.
 */
package com.dravora.entity;

public class EzzyGoJieJiFlightEntity {

    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem{
        public String qf_city;
        public String qf_time;
        public String dd_city;
        public String dd_time;

        public String flag;
    }
}
