/*
 * Holds msg, flag and url as Strings; flag is never turned into a number here.
 */
package telnoza.com.cn.peixunjia.bean;

public class VersionBean {

    /**
     * msg : 更新java接口回调,flag:1-强制;2-提示;3-不更新;
     * flag : 2
     * url :
     */

    public String msg;
    public String flag;
    public String url;
}
