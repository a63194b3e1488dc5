/*
 * Response model for a balance payment result: data holds four doubles, each 0 until set.
 */
package com.dravora.entity;

/**
 * @Description:公众号支付余额支付成功entity
 */

public class AccountNewPayYueEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public double actualAmount;
        public double balance;
        /**
         * This flag is a double, not a String or int as in the other entities, so compare it
         * numerically.
         */
        public double flag;
        public double resultAmount;
    }
}
