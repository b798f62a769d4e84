/*
 * Holds an error code and a list of items that mix a user's profile fields with post fields; type,
 * userId and id are ints, everything else a String.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

public class FocusDetailBean {

    public String errorCode;
    public List<FocusItem> data;

    public class FocusItem {
        public int type;
        public String sex;
        public String jobYear;
        public String flag;
        public String icon;
        public String school;
        public String newUrl;
        public int userId;
        public String nickName;
        public String videoImg;
        public String createTimeStr;
        public String content;
        public String post;
        public int id;
        public String url;
    }
}
