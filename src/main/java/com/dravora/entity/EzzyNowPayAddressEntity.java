/*
 * Response model for a payment: data holds two double amounts, an address, and an ArrayList of
 * image URL strings that is null until set.
 */
package com.dravora.entity;

import java.util.ArrayList;

public class EzzyNowPayAddressEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public double actualAmount;
        public double derateAmount;
        public String addr;
        public ArrayList<String> vehiclePositionImgUrl;
    }
}
