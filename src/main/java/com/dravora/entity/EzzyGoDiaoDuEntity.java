/*
 * Response holder with its own status and msg, not a BaseEntity. data nests a flag, a short
 * vehicleData record and a large provideVehicleOrder record. Neither nested object exists until
 * set, so both need null checks before their fields are read.
 */
package com.dravora.entity;

public class EzzyGoDiaoDuEntity {

    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem{
        public String flag;
        public VehicleDataItem vehicleData;

        /**
         * Only a vehicle number and brand are kept here; fuller order details live in
         * ProvideVehicleOrderItem.
         */
        public static class VehicleDataItem{
            public String vehicleNo;
            public String brand;
        }

        public ProvideVehicleOrderItem provideVehicleOrder;
        public static class ProvideVehicleOrderItem{
            public boolean active;
            public String id;
            public String memberId;
            public String code;
            public String name;
            public String phone;
            public String sex;
            public String flightNo;
            public String terminal;
            public String airPosition;
            public String actualPosition;
            public String vehicleNo;
            public String actualLnglat;
            /**
             * useDate is a long, while arriveTime and expectTime are strings, so each time value
             * needs its own handling.
             */
            public long useDate;
            public String arriveTime;
            public String imgUrl;
            public String imgUrl2;
            public String imgUrl3;
            public String position;
            public String latitude;
            public String longitude;
            public String remarks;
            public String type;
            /**
             * amount and actAmount are text and must be parsed before arithmetic.
             */
            public String amount;
            public String remarkAddr;
            /**
             * This status belongs to the order record and is separate from the outer status field.
             */
            public String status;
            public String orderCode;
            public String orderId;
            public String vehicleId;
            public String payMethod;
            /**
             * msgPush and isUse are primitive booleans, so an unset value reads false.
             */
            public boolean msgPush;
            public boolean isUse;
            public String sortColumns;
            public String createDate;
            public String vehicleServerId;
            public String expectTime;
            public String actAmount;
        }
    }
}
