/*
 * Holds a message list reply: error code, text message and items with id, title and two time
 * fields.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

/**
 * 消息
 */
public class MessageBean {

    public String errorCode;
    public String msg;

    public List<MessageInfo> data;

    public class MessageInfo {
        public String createTimeName;
        public String id;
        public String title;
        public String createTime;
    }
}
