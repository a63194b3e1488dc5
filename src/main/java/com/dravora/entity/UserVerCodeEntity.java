/*
 * Wraps a response whose data holds a single isFirst flag.
 */
package com.dravora.entity;

public class UserVerCodeEntity extends BaseEntity {

    public Data data;

    public static class Data {

        public boolean isFirst;

    }
}
