/*
 * Trip list response with its own status and msg, not a BaseEntity. data.orders holds OrdersItem
 * entries. Each pairs a memberId with an orderInfo record and two further nested objects, all of
 * which can be null.
 */
package com.dravora.entity;

import java.util.List;

public class TripEzzyNowEntity {



    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem {
        public List<OrdersItem> orders;

        public static class OrdersItem {
            public String memberId;
            public OrderInfoItem orderInfo;

            public static class OrderInfoItem{
                public String id;
                public String code;
                public String status;
                /**
                 * appointDate is a long. mileage, duration and the fees are doubles, while
                 * discountAmount and minusAmount are text, so totals need conversion first.
                 */
                public long appointDate;
                public String startPosition;
                public String endPostion;
                public double actualAmount;
                public String discountAmount;
                public double mileage;
                public double duration;
                public  double overAreaFee;
                public  double periodFee;
                /**
                 * parkFlag, changeFlag and delayFlag are strings, so checks on them compare text,
                 * not booleans.
                 */
                public String parkFlag;
                public String accountId;
                public String minusAmount;
                public String changeFlag;
                public String delayFlag;
            }

            public VehicleInfoItem vehicleInfo;

            public static class VehicleInfoItem {
            }

            public BluetoothInfoItem bluetoothInfo;

            public static class BluetoothInfoItem {
            }
        }
    }
}
