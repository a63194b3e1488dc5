/*
 * Parses a vehicle list response: data holds a list of vehicles, each with id, number, position,
 * coordinates and flags. Every field is text except distance, which is a float.
 */
package com.dravora.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VehicleInfoEntity extends BaseEntity {

    public DataBean data;

    public static class DataBean {
        public List<VehicleListBean> vehicleList;

        public static class VehicleListBean {

            public String vehicleId;
            public String vehicleNo;
            public String subType;
            public String mileage;
            public String ratio;
            /**
             * Gson fills statusX from the JSON key "status", so renaming this field does not
             * change the mapping.
             */
            @SerializedName("status")
            public String statusX;
            public String latitude;
            public String longitude;
            public String display;
            public String vehicleModel;
            public String walkTime;
            public String vehiclePosition;
            public String redPacketVehicleFlag;
            public float distance;
            public String pvFlag;
        }
    }
}
