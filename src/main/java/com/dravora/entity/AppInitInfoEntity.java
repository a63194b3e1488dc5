/*
 * Response model for start-up configuration. data groups five parts: infoMap tip strings, coreArea
 * nested string lists, opreateInfo times and areas, memberPrice for two tiers, and params with
 * numeric and list settings. Any part can be null, so reading code checks each one before using
 * its fields.
 */
package com.dravora.entity;

import java.util.List;

/**
 * @Description:初始化app所需的参数以及规则
 */

public class AppInitInfoEntity extends BaseEntity{

    public DataBean data;

    public static class DataBean {

        public InfoMapBean infoMap;
        /**
         * This is a list of lists, each inner list its own string sequence. For example,
         * coreArea.get(0).get(1) is the second string of the first group.
         */
        public List<List<String>> coreArea;
        public OpreateInfoBean opreateInfo;
        public MemberPriceBean memberPrice;
        public ParamsBean params;

        public static class InfoMapBean {

            public String jiejiTip;
            public String songjiTip;
            public String songcheTip;
            public String gongxiangweizhiTip;
            public String tingchefeiTip;
            public String tuiyajinTip;
        }

        public static class OpreateInfoBean {

            /**
             * The elements are boxed Integer and may be null, and unboxing a null into int throws
             * NullPointerException.
             */
            public List<Integer> time;
            public List<String> area;
        }

        public static class MemberPriceBean {

            /**
             * NormalBean and VipBean declare the same five fields but are separate types, so one
             * can't be assigned to the other. Code choosing a tier reads the same field names on a
             * different object.
             */
            public NormalBean normal;
            public VipBean vip;

            public static class NormalBean {

                public String zaosongche;
                public String jiesongji;
                public String huiyuanfei;
                public String chaoqufei;
                public String shichangfei;
            }

            public static class VipBean {

                public String zaosongche;
                public String jiesongji;
                public String huiyuanfei;
                public String chaoqufei;
                public String shichangfei;
            }
        }

        public static class ParamsBean {

            /**
             * delay and ftime are ints that start at 0, while ezzygoEndTime and distance arrive as
             * text and need parsing.
             */
            public int delay;
            public int ftime;
            public String ezzygoEndTime;
            public String distance;
            public List<String> groundLv;
            public List<String> depositBackReason;
        }
    }
}
