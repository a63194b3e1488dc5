/*
 * Response model for a list of activity entries. The outer class and both nested classes implement
 * Serializable, so a parsed response can go through Java serialization. BaseEntity is not
 * Serializable, so status and msg are not written and come back null after deserialization.
 */
package com.dravora.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Description:账务活动entity
 */

public class AccountHuoDongEntity extends BaseEntity implements Serializable{

    public DataBean data;

    public static class DataBean implements Serializable {
        /**
         * The list is written only when its runtime list class is Serializable.
         */
        public List<ListBean> list;

        public static class ListBean implements Serializable {

            public String title;
            public String description;
            public String url1;
            public String imgUrl2;
            public String id;
            public String url2;
            public String imgUrl1;
        }
    }
}
