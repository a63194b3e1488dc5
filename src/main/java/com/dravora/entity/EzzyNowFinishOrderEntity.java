/*
 * Response model for finishing an order; data gives a money value and a flag, both as text.
 */
package com.dravora.entity;

public class EzzyNowFinishOrderEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public String redPacketVehicleMoney;
        public String redPacketVehicleFlag;
    }
}
