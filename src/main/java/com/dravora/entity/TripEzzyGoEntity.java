/*
 * Trip list response with its own status and msg, not a BaseEntity. data.list holds one
 * OrderInfoItem per order, and both data and list can be null.
 */
package com.dravora.entity;

import java.util.List;

public class TripEzzyGoEntity {


    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem{
        public List<OrderInfoItem> list;

        public static class OrderInfoItem{
            /**
             * createDate is a long, while useDate, arriveTime and expectTime are strings, so each
             * time value needs its own handling.
             */
            public long createDate;
            public String code;
            /**
             * This per-order status is separate from the outer response status.
             */
            public String status;
            public String type;
            public String flightNo;
            public String terminal;
            public String vehicleNo;
            public String useDate;
            public String expectTime;
            public String actualPosition;
            /**
             * actAmount and amount are text and need parsing before arithmetic.
             */
            public String actAmount;
            public String pvId;
            public String orderCode;
            public String imgUrl;
            public String imgUrl2;
            public String imgUrl3;
            public String flightInfo;
            public String vehicleId;
            public String arriveTime;
            public String amount;
            public String position;
        }
    }
}
