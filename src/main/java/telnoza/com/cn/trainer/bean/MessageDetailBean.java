/*
 * Holds a reply whose data list pairs each message id with its content, plus error code and
 * message.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

public class MessageDetailBean {

    public String errorCode;
    public String msg;

    public List<MessageDetailInfo> data;

    public class MessageDetailInfo {
        public String id;
        public String content;
    }
}
