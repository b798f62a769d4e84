/*
 * Holds an error code and a list of comment items; zamNum is an int here, while isZam and the
 * other fields stay strings.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

public class CommentListBean {


    public String errorCode;

    public List<CommentItem> data;

    public class CommentItem {
        public String createTime;
        public String id;
        public String name;
        public int zamNum;
        public String content;
        public String timeDesc;
        public String isZam;
        public String icon;
    }
}
