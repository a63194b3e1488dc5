/*
 * Response model for coupons: data is a list of DataBean entries, one per coupon, beside the
 * status and msg inherited from BaseEntity.
 */
package com.dravora.entity;

import java.util.List;

/**
 * @Description: 优惠劵entity
 */

public class AccountCouponEntity extends BaseEntity{


    public List<DataBean> data;

    public static class DataBean {

        public boolean beSuperposition;
        public int endDate;
        public String flag;
        public String memberCouponsId;
        public String name;
        public int num;
        public String remarks;
        /**
         * The amounts are doubles, so binary rounding applies: 0.1 + 0.2 gives
         * 0.30000000000000004. Round or format them before display.
         */
        public double spentAmount;
        public String type;
        public int usable;
        public int valid;
        public double voucheAmount;

    }
}
