/*
 * Holds the reply's error code, showType and isCol flag, plus a data list of items with title,
 * body, source and counts; every field here, counts included, is a String.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

/**
 * 咨询文字文章 正文部分：
 */

public class InfoDetailBean {


    public String errorCode;
    public String showType;
    public String isCol;

    public List<InfoDetailItem> data;

    public class InfoDetailItem {
        public String createTime;
        public String comNum;
        public String zamNum;
        public String zamType;
        public String stepNum;
        public String title;
        public String subcontent;
        public String source;
        public String isZam;
        public String content;
    }
}
