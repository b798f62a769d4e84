/*
 * Holds an error code and the zambia list of PraiseList entries, which PraiseListAdapter shows
 * using icon, userId, name and timeDesc.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class PraiseListBean {

    public String errorCode;
    public List<PraiseList> zambia;

    public class PraiseList {

        public String id;
        public String name;
        public String icon;
        public String createTimeStr;
        public String communityId;
        public String userId;
        public String timeDesc;
    }
}
