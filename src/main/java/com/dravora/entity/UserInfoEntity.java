package com.dravora.entity;

import io.realm.RealmObject;

/**
 * Realm-persisted user profile. Nearly every value, including balance, deposit and counts, is
 * stored as a String and must be parsed before doing arithmetic.
 */
public class UserInfoEntity extends RealmObject {
    public String memberId;

    public String age;//年龄
    public String balance;//余额
    public String birthday;//生日
    public String couponsCount;
    public String deposit;//押金
    public String endDate;//结束时间
    public String phone;//电话号码
    public boolean qualified;
    public boolean qualified1;
    public boolean qualified2;
    public String headUrl;//头像url
    public String imgUrl;
    public String imgUrl1;
    public String imgUrl2;
    public String memberTypeCode;
    public String memberTypeName;
    public String nickName;//昵称
    public String peccancyCount;
    public String rechargeBalance;//充值余额
    public String remarks;//备注
    public String startDate;//开始时间
    public String status;//状态
    public String tokenId;//Id
    public int unReadMsgCount;//未读消息条数
}
