/*
 * Holds a login response: an error code, a message and a list of LoginInfo user records.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class LoginBean {

    public String errorCode;
    public String msg;
    public List<LoginInfo> data;

    public class LoginInfo {

        public String id;
        /**
         * sex is the only int field; every other profile value, jobYear included, is a String.
         */
        public int sex;
        public String nickName;
        public String name;
        public String pwd;
        public String post;
        public String jobYear;
        public String icon;
        public String school;
        public String username;
    }
}
