/*
 * Declares the same fields as EzzyGoSongJiEntity, including its Serializable coupon, but is a
 * separate type. The status and msg from BaseEntity are skipped by Java serialization.
 */
package com.dravora.entity;

import java.io.Serializable;

public class EzzyGoZaoSongCheEntity extends BaseEntity implements Serializable{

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
             * The coupon dates are ints that must fit in 32 bits. The two amounts are doubles that
             * default to 0.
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
