/*
 * Invoiceable member order list with its own status and msg. Each ListItem carries an id, code,
 * double amount, name, long payTime and a selection flag.
 */
package com.dravora.entity;

import java.util.List;

public class TripInvoiceMemberEntity {

    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem{
        public List<ListItem> list;

        public static class ListItem{
            public String memberOrderId;
            public String code;
            public double amount;
            public String name;
            public long payTime;
            /**
             * isSelected starts false and can be set after parsing to mark a row.
             */
            public boolean isSelected;
        }
    }

}
