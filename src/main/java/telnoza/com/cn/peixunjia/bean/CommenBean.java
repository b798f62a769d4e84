/*
 * Minimal response holder with just an error code and a message, both Strings.
 */
package telnoza.com.cn.peixunjia.bean;

public class CommenBean {

    /**
     * errorCode : 1
     * msg : success
     */

    public String errorCode;
    public String msg;
}
