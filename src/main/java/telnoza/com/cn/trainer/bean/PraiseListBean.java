/*
 * Holds an error code and the list named zambia; each entry has a user's name, icon and userId,
 * the communityId it belongs to and two time strings.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

/**
 * 社区点赞列表
 */

public class PraiseListBean {

    public String errorCode;

    public List<PraiseList> zambia;

    public class PraiseList {
        public String createTimeStr;
        public String icon;
        public String name;
        public String communityId;
        public String id;
        public String timeDesc;
        public String userId;
    }
}
