/*
 * Models a two-level comment tree. Each CommentDetailInfo has a child list of CommentChildInfo,
 * whose own child list holds CommentChildDirty objects that declare no fields, so no data below
 * the second level is kept.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class CommentDetailBean {

    public String errorCode;
    public List<CommentDetailInfo> data;

    public class CommentDetailInfo {

        public String id;
        public String userId;
        public String userName;
        public String cuserId;
        public String cUserName;
        public String communityId;
        public String content;
        public String pId;
        public String createTimeStr;
        public String icon;
        public List<CommentChildInfo> child;
    }

    public class CommentChildInfo {

        public String id;
        public String userId;
        public String userName;
        public String cuserId;
        public String cUserName;
        public String communityId;
        public String content;
        public String pId;
        public String createTimeStr;
        public String icon;
        public List<CommentChildDirty> child;
    }

    /**
     * Declares no fields, so its instances can only show how many third-level children there are.
     */
    public class CommentChildDirty {

    }
}
