/*
 * Response model for deposit status. data gives the status, amounts and back time as text, plus a
 * primitive notEnough flag that starts false.
 */
package com.dravora.entity;

/**
 * @Description:押金状态
 */

public class AccountYaJingStatusEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public String depositStatus;
        public String depositAmount;
        public String amount;
        public String backTime;
        public boolean notEnough;
    }
}
