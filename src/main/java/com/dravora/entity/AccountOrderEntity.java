/*
 * Response model for an order. data carries a code and two amounts as text, so the amounts must be
 * parsed before any arithmetic.
 */
package com.dravora.entity;

/**
 * @Description:开通公众号支付entity
 */

public class AccountOrderEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public String code;
        public String amount;
        public String originalAmount;
    }
}
