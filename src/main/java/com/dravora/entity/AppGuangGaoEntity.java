/*
 * Response model for the launch advertisement update. The outer class and every nested class
 * implement Serializable so the parsed result can be Java-serialized. The status and msg fields
 * from the non-Serializable BaseEntity are not written, though.
 */
package com.dravora.entity;

import java.io.Serializable;

/**
 * @Description:app启动广告页更新
 */

public class AppGuangGaoEntity extends BaseEntity implements Serializable{

    public DataBean data;

    public static class DataBean implements Serializable{

        public ObjBean obj;
        /**
         * This URL sits beside obj in DataBean, not inside it, so it is present even when obj is
         * null.
         */
        public String advertisementPageUrl;

        public static class ObjBean implements Serializable {

            public String id;
            public String title;
            public String description;
            public String url1;
            public String url2;
            public String imgUrl1;
            public String imgUrl2;
        }
    }
}
