/*
 * Invoiceable trip list with its own status and msg, not a BaseEntity. Each ListItem holds an
 * order id, code, double amount, int start time, two positions and a selection flag.
 */
package com.dravora.entity;

import java.util.List;

public class TripInvoiceEntity {


    public DataItem data;
    public String status;
    public String msg;

    public static class DataItem {
        public List<ListItem> list;

        public static class ListItem {
            public String orderId;
            public String code;
            public double amount;
            public int startTime;
            public String startPosition;
            public String endPosition;
            /**
             * isSelected starts false. As a plain public field, it can be toggled after parsing to
             * mark rows.
             */
            public boolean isSelected;
        }
    }
}
