/*
 * Holds an error code and a list of FocusItem records that combine content fields such as url and
 * videoImg with user fields such as nickName, sex and school.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class FocusDetailBean {

    public String errorCode;
    public List<FocusItem> data;

    public class FocusItem {

        /**
         * id, type and userId are ints, so when they are never set they read as 0 rather than
         * null.
         */
        public int id;
        public String createTimeStr;
        public int type;
        public String url;
        public String newUrl;
        public String content;
        public int userId;
        public String icon;
        public String videoImg;
        public String nickName;
        public String sex;
        public String school;
        public String flag;
        public String jobYear;
        public String post;
    }
}
