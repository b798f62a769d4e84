/*
 * Holds an error code and a list of comments, each of which carries its own child list, giving two
 * levels of nesting. CommentChildInfo declares a child list again, but its element type
 * CommentChildDirty has no fields. Anything nested below the second level therefore keeps no data.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

/**
 * 社区二级评论
 */

public class CommentDetailBean {


    public String errorCode;

    public List<CommentDetailInfo> data;

    public class CommentDetailInfo {
        public String cUserName;
        public String communityId;
        public String userName;
        public String cuserId;
        public String icon;
        public String content;
        public String pId;
        public String id;
        public String createTimeStr;
        public String userId;

        public List<CommentChildInfo> child;
    }

    public class CommentChildInfo {
        public String cUserName;
        public String communityId;
        public String userName;
        public String cuserId;
        public String icon;
        public String content;
        public String pId;
        public String id;
        public String createTimeStr;
        public String userId;
        public List<CommentChildDirty> child;

    }

    public class CommentChildDirty {
    }
}
