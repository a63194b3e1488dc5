/*
 * Flat holder of five push message strings, with no status or data wrapper.
 */
package com.dravora.entity;

public class PushEntity {
    public String intro;
    public String memberId;
    public String title;
    public String id;
    public String type;
}
