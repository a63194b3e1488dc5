/*
 * Gson-mapped response model for violations: data holds limitScore and peccancyList, with one
 * PeccancyListBean per violation. Only the row class implements Serializable, so a single row can
 * be passed through Java serialization on its own. The outer response and DataBean cannot.
 */
package com.dravora.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccountWeiZhangInfoEntity extends BaseEntity {

    public DataBean data;

    public static class DataBean {

        public String limitScore;
        public List<PeccancyListBean> peccancyList;

        public static class PeccancyListBean implements Serializable{

            public String id;
            public String vehicleNo;
            public String vehicleBrand;
            public String type;
            /**
             * amount and serviceFee are text, so summing fees means parsing each one first.
             */
            public String amount;
            public String serviceFee;
            /**
             * Gson fills statusX from the JSON key "status".
             */
            @SerializedName("status")
            public String statusX;
            /**
             * The three dates are int, so each must fit in 32 bits. Each defaults to 0 when the
             * key is missing.
             */
            public int finishDate;
            public int produceDate;
            public String engineNo;
            public String vehicleColor;
            public String cause;
            public String place;
            public String orderCode;
            public String processType;
            public String peccancyImg;
            public String peccancyNo;
            public int createDate;
            public String peccancyScore;
            public String subType;

        }
    }
}
