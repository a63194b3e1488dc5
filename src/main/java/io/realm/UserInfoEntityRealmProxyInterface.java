/*
 * Declares a matching read method and write method for each of twenty-five fields of a user
 * record, and each read returns the type its write accepts. A class implementing it exposes every
 * field through a realmGet$ and realmSet$ pair named after that field.
 */
package io.realm;

public interface UserInfoEntityRealmProxyInterface {
    public String realmGet$tokenId();
    public void realmSet$tokenId(String value);
    public String realmGet$memberId();
    public void realmSet$memberId(String value);
    public String realmGet$memberTypeCode();
    public void realmSet$memberTypeCode(String value);
    public String realmGet$memberTypeName();
    public void realmSet$memberTypeName(String value);
    public String realmGet$headUrl();
    public void realmSet$headUrl(String value);
    public String realmGet$phone();
    public void realmSet$phone(String value);
    public String realmGet$nickName();
    public void realmSet$nickName(String value);
    /**
     * Age and birthday are both held as String, and nothing here keeps them consistent with each
     * other.
     */
    public String realmGet$age();
    public void realmSet$age(String value);
    public String realmGet$birthday();
    public void realmSet$birthday(String value);
    /**
     * The money amounts are Strings, so callers must parse them before doing any arithmetic.
     */
    public String realmGet$balance();
    public void realmSet$balance(String value);
    public String realmGet$rechargeBalance();
    public void realmSet$rechargeBalance(String value);
    public String realmGet$deposit();
    public void realmSet$deposit(String value);
    public String realmGet$couponsCount();
    public void realmSet$couponsCount(String value);
    public String realmGet$peccancyCount();
    public void realmSet$peccancyCount(String value);
    /**
     * The unread message count is the only int field. As a primitive it cannot be null, unlike the
     * String fields.
     */
    public int realmGet$unReadMsgCount();
    public void realmSet$unReadMsgCount(int value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public String realmGet$remarks();
    public void realmSet$remarks(String value);
    public String realmGet$startDate();
    public void realmSet$startDate(String value);
    public String realmGet$endDate();
    public void realmSet$endDate(String value);
    /**
     * The boolean fields are primitives too and cannot be null. The qualified and imgUrl fields
     * repeat below with the suffixes 1 and 2, which gives three parallel flag-and-image pairs.
     */
    public boolean realmGet$qualified();
    public void realmSet$qualified(boolean value);
    public String realmGet$imgUrl();
    public void realmSet$imgUrl(String value);
    public boolean realmGet$qualified1();
    public void realmSet$qualified1(boolean value);
    public String realmGet$imgUrl1();
    public void realmSet$imgUrl1(String value);
    public boolean realmGet$qualified2();
    public void realmSet$qualified2(boolean value);
    public String realmGet$imgUrl2();
    public void realmSet$imgUrl2(String value);
}
