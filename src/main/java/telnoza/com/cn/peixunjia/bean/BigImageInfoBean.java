/*
 * Holds an error code, the isCol, showType and title strings, and a list of items that each pair a
 * content string with an image string.
 */
package telnoza.com.cn.peixunjia.bean;

import java.util.List;

public class BigImageInfoBean {

    public String errorCode;
    public String isCol;
    public String showType;
    public String title;
    public List<BigImageInfoItem> data;

    public class BigImageInfoItem {

        public String content;
        public String image;
    }
}
