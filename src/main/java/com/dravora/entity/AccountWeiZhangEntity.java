/*
 * Plain holder of three strings for one violation row, built either empty or with all three values
 * at once.
 */
package com.dravora.entity;

public class AccountWeiZhangEntity extends BaseEntity {

    public String type;
    public String state;
    public String dateAndAddress;

    public AccountWeiZhangEntity(){

    }

    /**
     * Stores the arguments as given, with no checks, so nulls are kept. The inherited status and
     * msg stay null.
     */
    public AccountWeiZhangEntity(String type, String state, String dateAndAddress){
        this.type=type;
        this.state=state;
        this.dateAndAddress=dateAndAddress;

    }
}
