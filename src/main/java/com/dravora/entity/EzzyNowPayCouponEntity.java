/*
 * Response model for a coupon result, holding two double amounts that each start at 0.
 */
package com.dravora.entity;

public class EzzyNowPayCouponEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public double amount;
        public double discountAmount;
    }
}
