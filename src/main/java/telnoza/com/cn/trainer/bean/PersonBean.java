/*
 * Holds an error code and a list of people, each with icon, nickname, an int id, a string userId
 * and content.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

public class PersonBean {

    public List<PersonItem> data;

    public String errorCode;

    public class PersonItem {
        public String icon;
        public String nickName;
        public int id;
        public String userId;
        public String content;
    }
}
