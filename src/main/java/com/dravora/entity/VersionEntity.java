/*
 * Parses a version response whose data holds one versionInfo entry of text fields: type, version,
 * size, url and message.
 */
package com.dravora.entity;

public class VersionEntity extends BaseEntity {

    public DataBean data;

    public static class DataBean {

        public VersionInfoBean versionInfo;

        public static class VersionInfoBean {

            public String type;
            public String version;
            public String size;
            public String url;
            public String information;
            public String leftbtn;

            /**
             * Explicit no-argument constructor, which Gson can use to create instances.
             */
            public VersionInfoBean() {
            }
        }
    }
}
