/*
 * Gson-mapped response model for starting airport orders. data carries priceInfo, a single
 * orderInfo and a list of pvOrderInfo entries, and both order types hold a status.
 */
package com.dravora.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description:初始化app接机送机订单所需的参数以及规则
 */

public class AppInitOrderInfoEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public PriceInfoBean priceInfo;
        public OrderInfoBean orderInfo;
        public List<PvOrderInfoBean> pvOrderInfo;

        public static class PriceInfoBean {

            public String meet;
            public String go;
            public String vipAmount;
            /**
             * The two rates are doubles that start at 0, while the other prices are text and must
             * be parsed before being combined with them.
             */
            public double timeRate;
            public double peakTimeRate;
            public String pick;
            public String depositAmount;
        }

        public static class OrderInfoBean {

            /**
             * Gson reads the JSON key "status" into statusX here and in PvOrderInfoBean.
             */
            @SerializedName("status")
            public String statusX;
            public String orderId;
        }

        public static class PvOrderInfoBean {

            @SerializedName("status")
            public String statusX;
            public String pvOrderType;
            public String pvOrderId;
        }
    }
}
