/*
 * Superclass for most response models, so code can read the result code and message through a
 * BaseEntity reference.
 */
package com.dravora.entity;

public class BaseEntity {
    //http返回码
    public String status;
    //错误信息
    public String msg;
}
