/*
 * Holds an error code, a message and a list of MyPublishInfo entries.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class MyPublishBean {

    public String errorCode;
    public String msg;
    public List<MyPublishInfo> data;

    public class MyPublishInfo {

        public String id;
        public String content;
        /**
         * zamNum, and readNum below, are ints that read 0 when never set; every other field, type
         * included, is a String.
         */
        public int zamNum;
        public String type;
        public String videoImg;
        public String createTimeName;
        public String isZam;
        public int readNum;

        public String url;
        public String audioLong;
    }
}
