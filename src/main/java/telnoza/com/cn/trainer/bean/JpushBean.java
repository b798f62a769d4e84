package telnoza.com.cn.trainer.bean;

public class JpushBean {

    /**
     * Msg : 内容
     * url : Msg对应的链接
     */

    public String flag;
    /**
     * Starts with a capital M, unlike flag and url.
     */
    public String Msg;
    public String url;
}
