/*
 * Flat holder of invoice mailing details, with no BaseEntity parent or data wrapper.
 */
package com.dravora.entity;

public class TripMailingEntity {

    public String status;
    public String title;
    public String taxpayerIdentityNo;
    public String phone;
    public String address;
    public String email;
    public String content;
    public String expressNo;
    public String drawer;
    public String receiptNo;
    public String memberId;
    public String expressCompany;
    public String addressee;
    /**
     * receiptAmount and postage are boxed Float, so they can be null, and unboxing a null throws
     * NullPointerException. includePostage is a primitive boolean that starts false.
     */
    public Float receiptAmount;
    public Float postage;
    public boolean includePostage;
    public String orderType;

}
