/*
 * Response model for a parking fee application: data holds a flag and a parkRecord. The parkRecord
 * has a remark and three image URL strings, and each may be null.
 */
package com.dravora.entity;

/**
 * @Description:申请停车费
 */

public class AccountParkingEntity extends BaseEntity{

    public DataItem data;

    public static class DataItem {

        public ParkRecordItem parkRecord;
        public String flag;

        public static class ParkRecordItem {

            public String remark;
            public String imgUrl3;
            public String imgUrl2;
            public String imgUrl1;
        }
    }
}
