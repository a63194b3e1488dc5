/*
 * Response model returned after uploading violation payment proof. data holds a flag and
 * voucherInfo, which carries three image URLs and a remark, each null until set.
 */
package com.dravora.entity;

/**
 * @Description:上传违章缴费凭证
 */

public class AccountWeiZhangUpLoadEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public VoucherInfoBean voucherInfo;
        public String flag;

        public static class VoucherInfoBean {

            public String imgUrl1;
            public String imgUrl2;
            public String imgUrl3;
            public String remark;
        }
    }
}
