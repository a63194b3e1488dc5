/*
 * Response model for an order, Serializable together with its DataBean. Java serialization skips
 * the status and msg inherited from BaseEntity. Every data field is text.
 */
package com.dravora.entity;

import java.io.Serializable;

public class EzzyGoOrderEntity extends BaseEntity implements Serializable{

    public DataBean data;

    public static class DataBean implements Serializable{

        public String id;
        public String memberCouponsId;
        public String discountAmount;
        public String price;
        public String memberCouponsCount;
        public String code;
    }
}
