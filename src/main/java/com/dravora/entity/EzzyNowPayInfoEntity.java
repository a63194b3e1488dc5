/*
 * Response model for payment details. DataBean mixes preferential info, mileage and duration
 * figures, totals, image URLs and a feeDetail list of description-amount pairs. Every class is
 * Serializable, while Java serialization skips BaseEntity's status and msg.
 */
package com.dravora.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EzzyNowPayInfoEntity extends BaseEntity implements Serializable{

    public DataBean data;

    public static class DataBean implements Serializable {

        public boolean isPreferential;
        public String preferentialImgUrl;
        public String discountAmount;
        public String orderCode;
        public String memberCouponsCount;
        public String addr;
        public double mileage;
        public String memberCouponsId;
        public String preferentialTitle;
        public boolean beShare;
        public double discount;
        /**
         * mileAmount and duration are int, the other totals are double, and discountAmount is
         * text, so combining them needs conversion.
         */
        public int mileAmount;
        public double totalAmount;
        public int duration;
        public PreferentialOriginBean preferentialOrigin;
        public double durationAmount;
        public double actualAmount;
        public ArrayList<String> vehiclePositionImgUrl;
        /**
         * Java serialization succeeds only if the runtime list class is Serializable. ArrayList
         * is.
         */
        public List<FeeDetailBean> feeDetail;

        /**
         * PreferentialOriginBean and FeeDetailBean declare the same two fields but are distinct
         * types, so values can't be assigned between them.
         */
        public static class PreferentialOriginBean implements Serializable {

            public String desc;
            public double amount;
        }

        public static class FeeDetailBean implements Serializable {

            public String desc;
            public double amount;
        }
    }
}
