/*
 * Keeps one user record in the default Realm and copies its fields in and out. Each method opens
 * its own Realm instance and closes it before returning. insertUserInfo writes into the first
 * stored record or creates one, and updateUserInfo writes only when a record already exists.
 * getUserInfo returns an unmanaged copy, while deleteUserInfo and clearDb remove the first record.
 * The same field list is copied in three places, so a new field must be added to all three before
 * it survives a save and a read.
 */
package com.dravora.util;

import com.dravora.entity.UserInfoEntity;

import io.realm.Realm;

public class DbUtil
{

	/**
	 * Works as an upsert on a single row: whatever record is stored first is overwritten instead
	 * of a second record being added.
	 */
	public static void insertUserInfo(final UserInfoEntity newUserInfo) {
		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				LogUtil.e("==insertUserInfo==");
				// Only the first result is used, so the table is treated as holding at most one
				// user.
				UserInfoEntity userInfoEntity = realm.where(UserInfoEntity.class).findFirst();
				if (userInfoEntity == null) {
					// Created inside the transaction because Realm only allows writes to managed
					// objects there.
					userInfoEntity = realm.createObject(UserInfoEntity.class);
				}

				// Fields are copied one by one from the passed object; a field missing from this
				// list keeps whatever the stored record held before.
				userInfoEntity.realmSet$memberId(newUserInfo.realmGet$memberId());
				userInfoEntity.realmSet$tokenId(newUserInfo.realmGet$tokenId());
				userInfoEntity.realmSet$birthday(newUserInfo.realmGet$birthday());
				userInfoEntity.realmSet$phone(newUserInfo.realmGet$phone());
				userInfoEntity.realmSet$age(newUserInfo.realmGet$age());
				userInfoEntity.realmSet$memberTypeCode(newUserInfo.realmGet$memberTypeCode());
				userInfoEntity.realmSet$memberTypeName(newUserInfo.realmGet$memberTypeName());
				userInfoEntity.realmSet$headUrl(newUserInfo.realmGet$headUrl());
				userInfoEntity.realmSet$nickName(newUserInfo.realmGet$nickName());
				userInfoEntity.realmSet$status(newUserInfo.realmGet$status());
				userInfoEntity.realmSet$rechargeBalance(newUserInfo.realmGet$rechargeBalance());
				userInfoEntity.realmSet$deposit(newUserInfo.realmGet$deposit());
				userInfoEntity.realmSet$peccancyCount(newUserInfo.realmGet$peccancyCount());

				userInfoEntity.realmSet$imgUrl(newUserInfo.realmGet$imgUrl());
				userInfoEntity.realmSet$imgUrl1(newUserInfo.realmGet$imgUrl1());
				userInfoEntity.realmSet$imgUrl2(newUserInfo.realmGet$imgUrl2());
				userInfoEntity.realmSet$qualified(newUserInfo.realmGet$qualified());
				userInfoEntity.realmSet$qualified1(newUserInfo.realmGet$qualified1());
				userInfoEntity.realmSet$qualified2(newUserInfo.realmGet$qualified2());
				userInfoEntity.realmSet$balance(newUserInfo.realmGet$balance());
				userInfoEntity.realmSet$startDate(newUserInfo.realmGet$startDate());
				userInfoEntity.realmSet$endDate(newUserInfo.realmGet$endDate());
				userInfoEntity.realmSet$unReadMsgCount(newUserInfo.realmGet$unReadMsgCount());
                userInfoEntity.realmSet$remarks(newUserInfo.realmGet$remarks());
				userInfoEntity.realmSet$couponsCount(newUserInfo.realmGet$couponsCount());
			}
		});
		// Closed only after executeTransaction has returned, because the write runs synchronously
		// on this instance.
		realm.close();
	}

	/**
	 * Unlike insertUserInfo, this never creates a record. If nothing is stored, it only logs and
	 * the passed data is dropped.
	 */
	public static void updateUserInfo(final UserInfoEntity newUserInfo) {
		Realm realm = Realm.getDefaultInstance();
		realm.executeTransaction(new Realm.Transaction() {
			@Override
			public void execute(Realm realm) {
				LogUtil.e("==updateUserInfo==");
				UserInfoEntity userInfoEntity = realm.where(UserInfoEntity.class).findFirst();
				if (userInfoEntity != null) {
					userInfoEntity.realmSet$memberId(newUserInfo.realmGet$memberId());
					userInfoEntity.realmSet$tokenId(newUserInfo.realmGet$tokenId());
					userInfoEntity.realmSet$birthday(newUserInfo.realmGet$birthday());
					userInfoEntity.realmSet$phone(newUserInfo.realmGet$phone());
					userInfoEntity.realmSet$age(newUserInfo.realmGet$age());
					userInfoEntity.realmSet$memberTypeCode(newUserInfo.realmGet$memberTypeCode());
					userInfoEntity.realmSet$memberTypeName(newUserInfo.realmGet$memberTypeName());
					userInfoEntity.realmSet$headUrl(newUserInfo.realmGet$headUrl());
					userInfoEntity.realmSet$nickName(newUserInfo.realmGet$nickName());
					userInfoEntity.realmSet$status(newUserInfo.realmGet$status());
					userInfoEntity.realmSet$rechargeBalance(newUserInfo.realmGet$rechargeBalance());
					userInfoEntity.realmSet$deposit(newUserInfo.realmGet$deposit());
					userInfoEntity.realmSet$peccancyCount(newUserInfo.realmGet$peccancyCount());

					userInfoEntity.realmSet$imgUrl(newUserInfo.realmGet$imgUrl());
					userInfoEntity.realmSet$imgUrl1(newUserInfo.realmGet$imgUrl1());
					userInfoEntity.realmSet$imgUrl2(newUserInfo.realmGet$imgUrl2());
					userInfoEntity.realmSet$qualified(newUserInfo.realmGet$qualified());
					userInfoEntity.realmSet$qualified1(newUserInfo.realmGet$qualified1());
					userInfoEntity.realmSet$qualified2(newUserInfo.realmGet$qualified2());
					userInfoEntity.realmSet$balance(newUserInfo.realmGet$balance());
					userInfoEntity.realmSet$startDate(newUserInfo.realmGet$startDate());
					userInfoEntity.realmSet$endDate(newUserInfo.realmGet$endDate());
					userInfoEntity.realmSet$unReadMsgCount(newUserInfo.realmGet$unReadMsgCount());
					userInfoEntity.realmSet$remarks(newUserInfo.realmGet$remarks());
					userInfoEntity.realmSet$couponsCount(newUserInfo.realmGet$couponsCount());
				}else{
					LogUtil.e("用户表修改失败");
				}
			}
		});
		realm.close();
	}

	/**
	 * Returns null when no user is stored; otherwise it returns a new plain object filled field by
	 * field.
	 */
	public static UserInfoEntity getUserInfo() {
		Realm realm = Realm.getDefaultInstance();
		UserInfoEntity newUserInfo = realm.where(UserInfoEntity.class).findFirst();
		UserInfoEntity userInfoEntity = null;
		if(newUserInfo!=null){
			// A fresh unmanaged object is needed because the managed query result can no longer be
			// used once the Realm is closed below.
			userInfoEntity = new UserInfoEntity();
			userInfoEntity.realmSet$memberId(newUserInfo.realmGet$memberId());
			userInfoEntity.realmSet$tokenId(newUserInfo.realmGet$tokenId());
			userInfoEntity.realmSet$birthday(newUserInfo.realmGet$birthday());
			userInfoEntity.realmSet$phone(newUserInfo.realmGet$phone());
			userInfoEntity.realmSet$age(newUserInfo.realmGet$age());
			userInfoEntity.realmSet$memberTypeCode(newUserInfo.realmGet$memberTypeCode());
			userInfoEntity.realmSet$memberTypeName(newUserInfo.realmGet$memberTypeName());
			userInfoEntity.realmSet$headUrl(newUserInfo.realmGet$headUrl());
			userInfoEntity.realmSet$nickName(newUserInfo.realmGet$nickName());
			userInfoEntity.realmSet$status(newUserInfo.realmGet$status());
			userInfoEntity.realmSet$rechargeBalance(newUserInfo.realmGet$rechargeBalance());
			userInfoEntity.realmSet$deposit(newUserInfo.realmGet$deposit());
			userInfoEntity.realmSet$peccancyCount(newUserInfo.realmGet$peccancyCount());

			userInfoEntity.realmSet$imgUrl(newUserInfo.realmGet$imgUrl());
			userInfoEntity.realmSet$imgUrl1(newUserInfo.realmGet$imgUrl1());
			userInfoEntity.realmSet$imgUrl2(newUserInfo.realmGet$imgUrl2());
			userInfoEntity.realmSet$qualified(newUserInfo.realmGet$qualified());
			userInfoEntity.realmSet$qualified1(newUserInfo.realmGet$qualified1());
			userInfoEntity.realmSet$qualified2(newUserInfo.realmGet$qualified2());
			userInfoEntity.realmSet$balance(newUserInfo.realmGet$balance());
			userInfoEntity.realmSet$startDate(newUserInfo.realmGet$startDate());
			userInfoEntity.realmSet$endDate(newUserInfo.realmGet$endDate());
			userInfoEntity.realmSet$unReadMsgCount(newUserInfo.realmGet$unReadMsgCount());
            userInfoEntity.realmSet$remarks(newUserInfo.realmGet$remarks());
			userInfoEntity.realmSet$couponsCount(newUserInfo.realmGet$couponsCount());
		}
		realm.close();
		return userInfoEntity;
	}

	/**
	 * Deletes only the first record, inside its own short transaction; if nothing is stored, no
	 * transaction is opened.
	 */
	public static void deleteUserInfo() {
		Realm realm = Realm.getDefaultInstance();
		UserInfoEntity userInfoEntity = realm.where(UserInfoEntity.class).findFirst();
		if (userInfoEntity != null) {
			realm.beginTransaction();
			userInfoEntity.deleteFromRealm();
			realm.commitTransaction();
		}
		realm.close();
	}

	/**
	 * Clearing the database here means only removing the user record through deleteUserInfo.
	 */
	public static void clearDb() {
		deleteUserInfo();
	}
}
