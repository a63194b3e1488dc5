/*
 * Response model for an order quote with an id, price, code, remarks and an optional coupon. All
 * three classes are Serializable, but the status and msg of the non-Serializable BaseEntity are
 * not serialized.
 */
package com.dravora.entity;

import java.io.Serializable;

public class EzzyGoSongJiEntity extends BaseEntity implements Serializable{

    public DataBean data;

    public static class DataBean implements Serializable{

        public CouponBean coupon;
        public String id;
        public String price;
        public String code;
        public String remarks;

        public static class CouponBean implements Serializable{

            public String memberCouponsId;
            /**
             * The coupon dates are ints, so they must fit in 32 bits. The two amounts are doubles
             * that start at 0.
             */
            public int endDate;
            public double spentAmount;
            public String name;
            public int receiveDate;
            public String type;
            public int startDate;
            public double voucheAmount;
            public String typeName;
            public boolean beSuperposition;
        }
    }
}
