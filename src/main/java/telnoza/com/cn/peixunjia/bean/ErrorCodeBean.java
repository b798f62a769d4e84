/*
 * Holds only an error code and a message, both as Strings.
 */
package telnoza.com.cn.peixunjia.bean;

public class ErrorCodeBean {

    /**
     * errorCode : 0
     * msg : 账号不存在
     */

    public String errorCode;
    public String msg;
}
