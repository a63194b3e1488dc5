/*
 * Response model for the user profile. data bundles memberInfo, memberImgInfo, headImg and account
 * records along with some counters, dates and a flag. Any of the nested objects can be null, so
 * reading code checks data and then each part before touching its fields.
 */
package com.dravora.entity;

public class HttpUserInfoEntity extends BaseEntity {

    public Data data;

    public static class Data {

        public MemberInfoEntity memberInfo;
        public MemberImgInfoEntity memberImgInfo;
        public HeadImgEntity headImg;
        public AccountInfoEntity account;
        /**
         * The ints and the boolean in Data default to 0 and false, so an unset unread count reads
         * the same as zero messages.
         */
        public int unReadMsgCount;
        /**
         * startDate and endDate are text here, unlike the int dates in several other models.
         */
        public String startDate;
        public String endDate;
        public int tipTessage;
        public boolean tipFlag;


        /**
         * Profile values are mostly strings. newMember, lock and the three qualified flags are
         * primitive booleans that start false.
         */
        public static class MemberInfoEntity {

            public String id;
            public String phone;
            public String seat;
            public String sex;
            public String device;
            public String age;
            public String start;
            public String end;
            public String birthday;
            public String constellation;
            public String occupation;
            public String getDriveLicenseDate;
            public String remarks;
            public String checkModify;
            public boolean newMember;
            public boolean qualified;
            public boolean qualified1;
            public boolean qualified2;
            public String inviteCode;
            public String recommendCode;
            public String nickName;
            public String tailNo;
            public String createDate;
            public String depositStatus;
            public String memberServerType;
            public String memberServerUnit;
            public String memberTypeId;
            public String memberTypeCode;
            public String memberTypeName;
            public String memberTypeFlag;
            public String sortColumns;
            public String excelSex;
            /**
             * This status belongs to the member record and is separate from the status
             * HttpUserInfoEntity inherits from BaseEntity, because a static nested class is not a
             * subclass.
             */
            public String status;
            public String birthdayStr;
            public String dlImgUrl;
            public String lockQuery;
            public boolean lock;
        }

        /**
         * HeadImgEntity and MemberImgInfoEntity declare the same twelve fields as separate types.
         * Values can't be assigned from one to the other without copying each field.
         */
        public static class HeadImgEntity {

            public String id;
            public String memberId;
            public String imgUrl;
            public String imgUrl1;
            public String imgUrl2;
            public String type;
            public boolean qualified;
            public boolean qualified1;
            public boolean qualified2;
            public String createDate;
            public String sortColumns;
            public String remarks;
        }

        /**
         * Money values such as balance, deposit and rechargeBalance, and counts such as
         * couponsCount and peccancyCount, are text. Parse them before doing arithmetic or
         * ordering, because compared as strings "10" sorts before "9".
         */
        public static class AccountInfoEntity {

            public String id;
            public String memberId;
            public String balance;
            public String memberName;
            public String memberPhone;
            public String memberTypeCode;
            public String couponsCount;
            public String memberTypeName;
            public String deposit;
            public String peccancyCount;
            public String rechargeBalance;
        }

        public static class MemberImgInfoEntity {

            public String id;
            public String memberId;
            public String imgUrl;
            public String imgUrl1;
            public String imgUrl2;
            public String type;
            public boolean qualified;
            public boolean qualified1;
            public boolean qualified2;
            public String createDate;
            public String sortColumns;
            public String remarks;
        }
    }
}
