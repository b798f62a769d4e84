/*
 * Holds an error code with a single icon and name, and no list.
 */
package telnoza.com.cn.trainer.bean;

public class MyFocusBean {

    public String errorCode;
    public String icon;
    public String name;
}
