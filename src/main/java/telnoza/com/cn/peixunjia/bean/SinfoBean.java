/*
 * Unlike most beans here, data is a single Sinfo object rather than a list, and every Sinfo field,
 * counts included, is a String.
 */
package telnoza.com.cn.peixunjia.bean;

public class SinfoBean {

    public String errorCode;
    public Sinfo data;

    public class Sinfo {

        public String id;
        public String userId;
        public String userName;
        public String type;
        public String content;
        public String url;
        public String videoImg;
        public String createTimeStr;
        public String icon;
        public String isZam;
        public String zamNum;
        public String commentNum;
    }
}
