/*
 * Response model for a list of invoice history records. It inherits status and msg from
 * BaseEntity, and data holds a DataBean whose list carries one ListBean per record. Each level can
 * be null, so reading code checks data, then list, then each entry.
 */
package com.dravora.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description:账务历史发票entity
 */

public class AccountBillHistoryEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {
        public List<ListBean> list;

        public static class ListBean {

            public String id;
            public String drawer;
            public String title;
            public String receiptNo;
            public String receiptAmount;
            public String content;
            public String addressee;
            public String phone;
            public String address;
            public String postage;
            public String includePostage;
            public String email;
            /**
             * Gson reads the JSON key "status" into this field because of the annotation, even
             * though the Java name differs.
             */
            @SerializedName("status")
            public String statusX;
            public String expressCompany;
            public String expressNo;
            /**
             * Both dates are int, so each value must fit in 32 bits (at most 2147483647). Each
             * defaults to 0 until set.
             */
            public int applyDate;
            public int postDate;
        }
    }
}
