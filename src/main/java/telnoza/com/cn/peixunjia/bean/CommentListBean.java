/*
 * Holds an error code and a list of comment items; zamNum is an int, while isZam stays a String.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class CommentListBean {

    public String errorCode;
    public List<CommentItem> data;

    public class CommentItem {

        public String id;
        public String name;
        public String icon;
        public String createTime;
        public String content;
        public String timeDesc;
        public int zamNum;
        public String isZam;
    }
}
