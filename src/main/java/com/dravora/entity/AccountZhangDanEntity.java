/*
 * Response model for a bill: data.details lists one DetailsBean per entry.
 */
package com.dravora.entity;

import java.util.List;

/**
 * @Description: 账单entity
 */

public class AccountZhangDanEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {
        public List<DetailsBean> details;

        public static class DetailsBean {

            /**
             * tradingTime is an int, so it must fit in 32 bits. amount and accountSurplus are text
             * and need parsing before arithmetic.
             */
            public int tradingTime;
            public String accountSurplus;
            public String typeName;
            public String amount;
            public String code;
            public String symbol;
        }
    }
}
