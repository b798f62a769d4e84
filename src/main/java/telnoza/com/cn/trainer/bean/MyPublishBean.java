/*
 * Holds a list of posts plus error code and message; each post's zamNum and readNum are ints, and
 * the other fields, url, audioLong and videoImg included, are strings.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

/**
 * 我的发布列表
 */
public class MyPublishBean {

    public List<MyPublishInfo> data;

    public String errorCode;
    public String msg;

    public class MyPublishInfo {
        public String id;
        public int zamNum;
        public String content;
        public String type;
        public int readNum;
        public String createTimeName;
        public String url;
        public String audioLong;
        public String videoImg;

    }
}
