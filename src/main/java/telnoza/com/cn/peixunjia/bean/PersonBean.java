/*
 * Holds an error code and a list of PersonItem entries; id is an int, while userId stays a String.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class PersonBean {

    public String errorCode;
    public List<PersonItem> data;

    public class PersonItem {

        public int id;
        public String userId;
        public String nickName;
        public String content;
        public String icon;
    }
}
