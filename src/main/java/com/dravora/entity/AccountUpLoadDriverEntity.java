/*
 * Response model returned after uploading licence images; data wraps a single memberImg record.
 */
package com.dravora.entity;

/**
 * @Description:上传行驶证驾驶证
 */

public class AccountUpLoadDriverEntity extends BaseEntity {

    public DataBean data;

    public static class DataBean {

        public MemberImgBean memberImg;

        public static class MemberImgBean {

            public String id;
            public String memberId;
            public String imgUrl;
            public String imgUrl1;
            public String imgUrl2;
            public String type;
            /**
             * These are primitive booleans, so an unset flag reads false and can't be told apart
             * from an explicit false.
             */
            public boolean qualified;
            public boolean qualified1;
            public boolean qualified2;
            public String remarks;
            public String sortColumns;
            public String createDate;
        }
    }
}
