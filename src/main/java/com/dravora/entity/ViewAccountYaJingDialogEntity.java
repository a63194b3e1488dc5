/*
 * Holds one line of text and its selected flag, both set through the constructor.
 */
package com.dravora.entity;

public class ViewAccountYaJingDialogEntity extends BaseEntity {

    public String content;
    public boolean isSelected;

    public ViewAccountYaJingDialogEntity(String content, boolean isSelected) {
        this.content = content;
        this.isSelected = isSelected;
    }
}
