/*
 * Stores a member's profile as a Realm object: token and member id, contact details, account
 * amounts, counters, membership dates and status, and three flag-and-image pairs. Each of the 25
 * fields has a realmGet$/realmSet$ pair, as the proxy interface requires. On the class itself
 * those methods only read or write the field, with no checks or conversions. Amounts, dates and
 * most counts are kept as strings, so any arithmetic or date logic must parse them first; only
 * unReadMsgCount is an int.
 */
package com.dravora.entity;

import io.realm.RealmObject;
import io.realm.UserInfoEntityRealmProxyInterface;

/**
 * Extending RealmObject lets Realm persist instances; on an instance Realm does not manage yet,
 * the public fields and the accessors expose the same values, so code may use either.
 */
public class UserInfoEntity extends RealmObject implements UserInfoEntityRealmProxyInterface {
    public String memberId;

    public String age;//年龄
    public String balance;//余额
    public String birthday;//生日
    /**
     * Kept as text like the amounts, so compare or add only after parsing it as a number.
     */
    public String couponsCount;
    public String deposit;//押金
    public String endDate;//结束时间
    public String phone;//电话号码
    /**
     * qualified, qualified1 and qualified2 start as false on a new instance; the accessors below
     * group each one with imgUrl, imgUrl1 and imgUrl2 in turn.
     */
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
    /**
     * A new instance starts this at 0, while every String field starts as null.
     */
    public int unReadMsgCount;//未读消息条数

    // Realm's accessors, over the public fields above.
    public String realmGet$tokenId() { return tokenId; }
    /**
     * Setters accept null and any text; nothing here checks the format, for example digits in
     * phone or a date in birthday.
     */
    public void realmSet$tokenId(String value) { tokenId = value; }
    public String realmGet$memberId() { return memberId; }
    public void realmSet$memberId(String value) { memberId = value; }
    public String realmGet$memberTypeCode() { return memberTypeCode; }
    public void realmSet$memberTypeCode(String value) { memberTypeCode = value; }
    public String realmGet$memberTypeName() { return memberTypeName; }
    public void realmSet$memberTypeName(String value) { memberTypeName = value; }
    public String realmGet$headUrl() { return headUrl; }
    public void realmSet$headUrl(String value) { headUrl = value; }
    public String realmGet$phone() { return phone; }
    public void realmSet$phone(String value) { phone = value; }
    public String realmGet$nickName() { return nickName; }
    public void realmSet$nickName(String value) { nickName = value; }
    public String realmGet$age() { return age; }
    public void realmSet$age(String value) { age = value; }
    public String realmGet$birthday() { return birthday; }
    public void realmSet$birthday(String value) { birthday = value; }
    public String realmGet$balance() { return balance; }
    public void realmSet$balance(String value) { balance = value; }
    public String realmGet$rechargeBalance() { return rechargeBalance; }
    public void realmSet$rechargeBalance(String value) { rechargeBalance = value; }
    public String realmGet$deposit() { return deposit; }
    public void realmSet$deposit(String value) { deposit = value; }
    public String realmGet$couponsCount() { return couponsCount; }
    public void realmSet$couponsCount(String value) { couponsCount = value; }
    public String realmGet$peccancyCount() { return peccancyCount; }
    public void realmSet$peccancyCount(String value) { peccancyCount = value; }
    /**
     * The only int pair, so reading it never yields null.
     */
    public int realmGet$unReadMsgCount() { return unReadMsgCount; }
    public void realmSet$unReadMsgCount(int value) { unReadMsgCount = value; }
    public String realmGet$status() { return status; }
    public void realmSet$status(String value) { status = value; }
    public String realmGet$remarks() { return remarks; }
    public void realmSet$remarks(String value) { remarks = value; }
    public String realmGet$startDate() { return startDate; }
    public void realmSet$startDate(String value) { startDate = value; }
    public String realmGet$endDate() { return endDate; }
    public void realmSet$endDate(String value) { endDate = value; }
    /**
     * From here the accessors run in flag-then-image order: qualified with imgUrl, qualified1 with
     * imgUrl1, qualified2 with imgUrl2.
     */
    public boolean realmGet$qualified() { return qualified; }
    public void realmSet$qualified(boolean value) { qualified = value; }
    public String realmGet$imgUrl() { return imgUrl; }
    public void realmSet$imgUrl(String value) { imgUrl = value; }
    public boolean realmGet$qualified1() { return qualified1; }
    public void realmSet$qualified1(boolean value) { qualified1 = value; }
    public String realmGet$imgUrl1() { return imgUrl1; }
    public void realmSet$imgUrl1(String value) { imgUrl1 = value; }
    public boolean realmGet$qualified2() { return qualified2; }
    public void realmSet$qualified2(boolean value) { qualified2 = value; }
    public String realmGet$imgUrl2() { return imgUrl2; }
    public void realmSet$imgUrl2(String value) { imgUrl2 = value; }
}
