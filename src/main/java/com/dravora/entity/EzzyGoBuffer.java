/*
 * Response holder that declares its own status and msg instead of extending BaseEntity, so it
 * can't be handled as one. data holds a flag and three identifier strings.
 */
package com.dravora.entity;

public class EzzyGoBuffer {

    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem{
        public String flag;
        public String pvId;
        public String pvStart;
        public String pvEnd;
    }
}
