/*
 * Holds a response made of an error code, a message and a list of AboutMeInfo entries, each of
 * which nests its own lists of PraiseInfo and CommInfo records. Every class here only carries
 * public String and List fields and has no behavior.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class AboutMeBean {

    public String errorCode;
    public String msg;
    public List<AboutMeInfo> data;

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing AboutMeBean
     * instance; the same holds for PraiseInfo and CommInfo.
     */
    public class AboutMeInfo {

        public String type;
        public String videoImg;
        public String videoName;
        public String communityId;
        public String cuserId;
        public String FromNickName;
        public String createTime;
        public String newUrl;
        public String newContent;
        public String content;
        public String comId;
        public String newType;
        public String icon;
        public String userId;
        public String createTimeName;
        public List<PraiseInfo> zamList;
        public List<CommInfo> commList;
    }

    public class PraiseInfo {

        public String id;
        public String userId;
        public String name;
        public String icon;
        public String communityId;
        public String createTimeStr;
    }

    public class CommInfo {

        public String id;
        public String userId;
        public String userName;
        public String cuserId;
        public String cUserName;
        public String communityId;
        public String content;
        public String pId;
        public String createTimeStr;
    }
}
