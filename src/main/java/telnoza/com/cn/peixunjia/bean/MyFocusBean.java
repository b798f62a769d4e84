/*
 * Flat response with an error code, an icon string and a name; it has no list.
 */
package telnoza.com.cn.peixunjia.bean;

public class MyFocusBean {

    public String errorCode;
    public String icon;
    public String name;
}
