/*
 * Gson-mapped response model for one trip's details. DataBean gives amounts, mileage, duration,
 * start and end positions, a feeDetail list of description-amount pairs, and an orderTrack list of
 * strings.
 */
package com.dravora.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TripEzzyNowInfoEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public String id;
        /**
         * Gson reads the JSON key "status" into statusX.
         */
        @SerializedName("status")
        public String statusX;
        public double mileage;
        public String vehicleEndPosition;
        /**
         * startDate and duration are int values that must fit in 32 bits. The amounts are doubles
         * that start at 0.
         */
        public int startDate;
        public double durationAmount;
        public boolean isPreferential;
        public int duration;
        public String vehicleNo;
        public double actualAmount;
        public double discountAmount;
        public double derateAmount;
        public List<FeeDetailBean> feeDetail;
        public String vehicleStartPosition;
        public double mileAmount;
        public List<String> orderTrack;

        public static class FeeDetailBean {

            public double amount;
            public String desc;
        }
    }
}
