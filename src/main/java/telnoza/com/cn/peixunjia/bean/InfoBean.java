/*
 * Holds an error code plus two lists: Rolling entries and InfoListData entries.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class InfoBean {

    public String errorCode;
    public List<Rolling> rolling;
    public List<InfoListData> data;

    public class Rolling {

        public String groupId;
        public String id;
        public String content;
        public String image;
        public String sort;
    }

    /**
     * Unlike Rolling, whose fields are all Strings, this class keeps id, isTop, comNum and
     * showType as ints, and these read 0 when never set.
     */
    public class InfoListData {

        public int id;
        public int isTop;
        public int comNum;
        public int showType;
        public String title;
        public String source;
        public String image;
        public String timeStr;
        public String subContent;
        public String timeDesc;
    }
}
