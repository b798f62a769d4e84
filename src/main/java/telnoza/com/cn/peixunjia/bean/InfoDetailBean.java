/*
 * Holds one response with an error code, the isCol and showType strings, and a list of
 * InfoDetailItem records. Every field is a String, counts included, so callers must convert values
 * such as comNum before doing arithmetic.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class InfoDetailBean {

    /**
     * errorCode : 1
     * data : [{"stepNum":PraiseNum,"comNum":"0","subcontent":"1","source":"f","isZam":"zamType不为0时，表示已赞","zamType":"0-未赞；1-已赞；","createTime":"2016-08-30 17:37:09","title":"2","zamNum":"0","content":"4"}]
     * isCol : 0
     * showType : 0
     */

    public String errorCode;
    public String isCol;
    public String showType;
    public List<InfoDetailItem> data;

    public class InfoDetailItem {
        /**
         * stepNum : PraiseNum
         * comNum : 0
         * subcontent : 1
         * source : f
         * isZam : zamType不为0时，表示已赞
         * zamType : 0-未赞；1-已赞；
         * createTime : 2016-08-30 17:37:09
         * title : 2
         * zamNum : 0
         * content : 4
         */

        public String stepNum;
        public String comNum;
        public String subcontent;
        public String source;
        /**
         * isZam and zamType are separate String fields. Nothing in this class converts them or
         * keeps them consistent, so a caller testing the state must pick one and compare its text.
         */
        public String isZam;
        public String zamType;
        public String createTime;
        public String title;
        public String zamNum;
        public String content;
    }
}
