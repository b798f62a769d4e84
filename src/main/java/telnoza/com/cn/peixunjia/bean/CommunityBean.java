/*
 * Serializable holder for a list of CommunityInfo posts, each carrying its own list of CommentInfo
 * entries; every field, counts such as commentNum and zamNum included, is a String.
 */
package telnoza.com.cn.peixunjia.bean;

import java.io.Serializable;
import java.util.List;

public class CommunityBean implements Serializable{

    public List<CommunityInfo> data;

    /**
     * Because this inner class and CommentInfo are non-static, serializing one of them also writes
     * its enclosing CommunityBean, which is why the outer class must be Serializable too.
     */
    public class CommunityInfo implements Serializable{
        public String audioLong;
        public String commentNum;
        public String content;
        public String createTimeStr;
        public String icon;
        public String id;
        public String isZam;
        public String type;
        public String userId;
        public String url;
        public String userName;
        public String videoImg;

        public List<CommentInfo> comments;
        public String zamNum;

    }

    public class CommentInfo implements Serializable{

        public String communityId;
        public String createTimeStr;
        public String cUserName;
        public String id;
        public String pId;
        public String userId;
        public String userName;
        public String content;

    }

}
