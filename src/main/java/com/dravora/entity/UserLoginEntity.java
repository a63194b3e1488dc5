/*
 * Wraps a response whose data carries a tokenId and a memberId.
 */
package com.dravora.entity;

public class UserLoginEntity extends BaseEntity {

    public Data data;


    public class Data {

        public String tokenId;
        public String memberId;

    }
}
