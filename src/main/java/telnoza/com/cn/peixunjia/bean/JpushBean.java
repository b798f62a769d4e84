package telnoza.com.cn.peixunjia.bean;

/**
 * Msg keeps its capital M to match the payload key; url may be empty.
 */
public class JpushBean {
    /**
     * Msg : Jpush Test
     * flag : 1
     * url :
     */

    public String Msg;
    public String flag;
    public String url;
}
