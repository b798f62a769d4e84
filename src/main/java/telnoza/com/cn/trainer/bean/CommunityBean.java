/*
 * Holds the community post list that CommunityFragment parses and caches; each CommunityInfo
 * carries its post fields and a list of CommentInfo. All three classes implement Serializable
 * because a whole CommunityInfo is put in a Bundle for the detail screen. As non-static inner
 * classes, their instances keep a reference to their enclosing CommunityBean, which is serialized
 * along with them.
 */
package telnoza.com.cn.trainer.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 社区列表bean
 */
public class CommunityBean implements Serializable {

    public List<CommunityInfo> data;

    public class CommunityInfo implements Serializable {
        public String createTimeStr;
        public String zamNum;
        public String icon;
        public String content;
        public String isZam;
        public String id;
        public String type;
        public String userId;
        public String userName;
        public String commentNum;
        public String url;
        public String audioLong;
        public String videoImg;

        public List<CommentInfo> comments;
    }

    public class CommentInfo implements Serializable {

        public String cUserName;
        public String communityId;
        public String userName;
        public String content;
        public String pId;
        public String id;
        public String createTimeStr;
        public String userId;
    }

}
