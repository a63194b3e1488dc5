/*
 * Parses an order response with four parts: order state, Bluetooth details, image address and
 * URLs, and the vehicle. The outer class and each nested class implement Serializable, so the
 * whole tree can be written with Java serialization.
 */
package com.dravora.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VehicleOrderEntity extends BaseEntity implements Serializable {

    public DataBean data;

    /**
     * A nested class added here without Serializable would make serializing the entity throw
     * NotSerializableException.
     */
    public static class DataBean implements Serializable{

        public OrderInfoBean orderInfo;
        public BlueInfoBean blueInfo;
        public ImgInfoBean imgInfo;
        public VehicleInfoBean vehicleInfo;

        public static class ImgInfoBean implements Serializable{

            public String addr;
            public List<String> urls;
        }


        public static class VehicleInfoBean implements Serializable{

            public String vehicleId;
            public String vehicleNo;
            public String vehiclePosition;
            public String latitude;
            public String longitude;
            public String redPacketVehicleFlag;

        }

        public static class OrderInfoBean implements Serializable{

            public String orderId;
            public String orderCode;
            /**
             * Gson reads the JSON key "status" into statusX.
             */
            @SerializedName("status")
            public String statusX;
            public boolean beDelay;
            /**
             * remainTime and remainCount are ints, so absent values parse as 0, not null.
             */
            public int remainTime;
            public int remainCount;
        }

        public static class BlueInfoBean implements Serializable{

            public BtInfo btInfo;
            public String expireTime;

            public static class BtInfo implements Serializable {

                public String btName;
                public String sn;
                public String bid;

            }
        }
    }
}
