/*
 * Response model for a discount; data holds a single amount as text.
 */
package com.dravora.entity;

public class EzzyGoYouHuiEntity extends BaseEntity {

    public DataBean data;

    public static class DataBean {

        public String amount;
    }
}
