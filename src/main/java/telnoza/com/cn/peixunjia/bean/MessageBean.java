/*
 * Holds a message list response: an error code, a message and MessageInfo entries, each with an
 * id, a title, two time strings, a read flag and content. No field is parsed or checked here, so
 * any number, time or flag has to be converted by the caller.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class MessageBean {

    /**
     * errorCode : 1
     * msg : success
     * data : [{"id":"28","title":"新的消息0","createTime":"2017-01-22 15:57:17","createTimeName":"2017-01-22 15:57","isRead":"读取标识(isRead:1-已读,0-未读)","content":"我也是醉了00"},{"id":"27","title":"新的消息1","createTime":"2017-01-22 15:57:17","createTimeName":"2017-01-22 15:57","isRead":"读取标识(isRead:1-已读,0-未读)","content":"我也醉了11"},{"id":"26","title":"新的消息2","createTime":"2017-01-21 15:57:17","createTimeName":"2017-01-21 15:57","isRead":"读取标识(isRead:1-已读,0-未读)","content":"我也是醉了00"},{"id":"25","title":"新的消息3","createTime":"2017-01-21 15:57:17","createTimeName":"2017-01-21 15:57","isRead":"读取标识(isRead:1-已读,0-未读)","content":"我也醉了11"},{"id":"24","title":"新的消息4","createTime":"2017-01-20 15:57:17","createTimeName":"2017-01-20 15:57","isRead":"读取标识(isRead:1-已读,0-未读)","content":"我也是醉了00"},{"id":"23","title":"新的消息5","createTime":"2017-01-20 15:57:17","createTimeName":"2017-01-20 15:57","isRead":"读取标识(isRead:1-已读,0-未读)","content":"我也醉了11"},{"id":"22","title":"新的消息6","createTime":"2017-01-19 15:57:17","createTimeName":"2017-01-19 15:57","isRead":"读取标识(isRead:1-已读,0-未读)","content":"我也是醉了00"},{"id":"21","title":"新的消息7","createTime":"2017-01-19 15:57:17","createTimeName":"2017-01-19 15:57","isRead":"读取标识(isRead:1-已读,0-未读)","content":"我也醉了11"},{"id":"20","title":"新的消息8","createTime":"2017-01-18 15:57:17","createTimeName":"2017-01-18 15:57","isRead":"读取标识(isRead:1-已读,0-未读)","content":"我也是醉了00"},{"id":"19","title":"新的消息9","createTime":"2017-01-18 15:57:17","createTimeName":"2017-01-18 15:57","isRead":"读取标识(isRead:1-已读,0-未读)","content":"我也醉了11"}]
     */

    public String errorCode;
    public String msg;
    public List<MessageInfo> data;

    public class MessageInfo {
        /**
         * id : 28
         * title : 新的消息0
         * createTime : 2017-01-22 15:57:17
         * createTimeName : 2017-01-22 15:57
         * isRead : 读取标识(isRead:1-已读,0-未读)
         * content : 我也是醉了00
         */

        public String id;
        public String title;
        /**
         * In the sample, createTimeName is createTime cut down to minutes; both are plain Strings
         * and nothing here parses them.
         */
        public String createTime;
        public String createTimeName;
        /**
         * isRead is kept as text, so callers must compare strings, for example isRead.equals("1"),
         * rather than treat it as a number or a boolean.
         */
        public String isRead;
        public String content;
    }
}
