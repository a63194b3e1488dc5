package com.dravora.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The WeChat order for a payment: the fields of the WeChat PayReq, all as strings.
 */
public class PayWeChatEntity {

    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * "package" is a Java keyword, hence the other field name.
         */
        @SerializedName("package")
        public String packageX;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
