/*
 * Holds a reply with error code, isCol flag, showType and title, plus a list of image-and-text
 * items.
 */
package telnoza.com.cn.trainer.bean;

import java.util.List;

public class BigImageInfoBean {

    public String errorCode;
    public String isCol;
    public String showType;
    public String title;

    public List<BigImageInfoItem> data;

    public class BigImageInfoItem {
        public String image;
        public String content;
    }
}
