/*
 * Holds a detail response whose data is a list of id and content pairs, all Strings.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class MessageDetailBean {

    /**
     * errorCode : 1
     * msg : success
     * data : [{"id":"2","content":"我也是醉了00"},{"id":"3","content":"我也醉了11"},{"id":"4","content":"我也是醉了00"},{"id":"5","content":"我也醉了11"},{"id":"6","content":"我也是醉了00"},{"id":"7","content":"我也醉了11"},{"id":"8","content":"我也是醉了00"},{"id":"9","content":"我也醉了11"},{"id":"10","content":"我也是醉了00"},{"id":"11","content":"我也醉了11"}]
     */

    public String errorCode;
    public String msg;
    public List<MessageDetailInfo> data;

    public class MessageDetailInfo {
        /**
         * id : 2
         * content : 我也是醉了00
         */

        public String id;
        public String content;
    }
}
