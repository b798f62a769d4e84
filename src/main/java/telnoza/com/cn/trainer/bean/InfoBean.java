/*
 * Holds a reply with two lists: rolling entries, each with image, text, sort order and group id,
 * and the main article list. In InfoListData, isTop, id, showType and comNum are ints and the rest
 * strings.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

public class InfoBean {

    public String errorCode;

    public List<Rolling> rolling;

    public List<InfoListData> data;

    public class Rolling {
        public String image;
        public String content;
        public String sort;
        public String groupId;
        public String id;
    }

    public class InfoListData {
        public String source;
        public String image;
        public int isTop;
        public int id;
        public String title;
        public int showType;
        public String timeStr;
        public String timeDesc;
        public int comNum;
        public String subContent;
    }
}
