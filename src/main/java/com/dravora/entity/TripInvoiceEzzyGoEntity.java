/*
 * Invoiceable order list with its own status and msg. Each ListItem holds an id, code, double
 * amount, type, int date and a selection flag.
 */
package com.dravora.entity;

import java.util.List;

public class TripInvoiceEzzyGoEntity {


    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem {
        public List<ListItem> list;

        public static class ListItem {
            public String pvOrderId;
            public String code;
            public double amount;
            public String type;
            public int createDate;
            /**
             * isSelected starts false and can be flipped freely after parsing.
             */
            public boolean isSelected;

        }
    }
}
