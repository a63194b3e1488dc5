/*
 * Response model for received messages. data.messages lists entries that each have a read flag, an
 * int date and text fields. All classes are Serializable, but BaseEntity's status and msg are not
 * serialized.
 */
package com.dravora.entity;

import java.io.Serializable;
import java.util.List;

/**
 * @Description:接收消息返回
 */

public class MessageEntity extends BaseEntity implements Serializable{

    public DataBean data;

    public static class DataBean implements Serializable {

        public List<MessagesBean> messages;

        public static class MessagesBean implements Serializable {

            public boolean readFlag;
            /**
             * createDate is an int, so it must fit in 32 bits. It starts at 0.
             */
            public int createDate;
            public String title;
            public String id;
            public String content;
            public String type;
        }
    }
}
