/*
 * Holds a reply with an error code, a message and a list of AboutMeInfo entries. Each entry
 * carries content and type fields, a sender nickname, user ids and time fields, plus two nested
 * lists: commList of CommInfo records and zamList of PraiseInfo records. These nested lists are
 * what tie the three inner types together.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

/**
 * 关于我
 */
public class AboutMeBean {

    public String errorCode;
    public String msg;

    public List<AboutMeInfo> data;

    public class AboutMeInfo {
        public String type;
        public String cuserId;
        public String communityId;
        public String newContent;
        public String content;
        public String newType;
        public String FromNickName;
        public String createTimeName;
        public String userId;
        public String createTime;

        public List<CommInfo> commList;
        public List<PraiseInfo> zamList;
    }


    public class CommInfo {
        public String cUserName;
        public String communityId;
        public String userName;
        public String cuserId;
        public String content;
        public String pId;
        public String id;
        public String createTimeStr;
        public String userId;
    }

    public class PraiseInfo {

        public String communityId;
        public String icon;
        public String name;
        public String id;
        public String createTimeStr;
        public String userId;
    }
}
