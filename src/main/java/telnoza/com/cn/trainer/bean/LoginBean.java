/*
 * Holds a login reply: error code, message and a list of user records. In LoginInfo, sex is an
 * int, while messageNum and meNum are private and have no accessors in this class.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

public class LoginBean {

    public String errorCode;
    public String msg;

    public List<LoginInfo> data;

    public class LoginInfo {
        public String school;
        private String messageNum;
        public String jobYear;
        public String name;
        public String icon;
        public String id;
        public int sex;
        public String post;
        private String meNum;

        public String nickName;
        public String pwd;
        public String username;
    }
}
