/*
 * Response model for a balance payment: data holds the balance as text and an int flag that starts
 * at 0.
 */
package com.dravora.entity;

/**
 * @Description:余额支付entity
 */

public class AccountPayYueEntity extends BaseEntity{

    public DataItem data;

    public static class DataItem {

        public String balance;
        public int flag;
    }
}
