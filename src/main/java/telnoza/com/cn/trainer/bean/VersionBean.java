package telnoza.com.cn.trainer.bean;

/**
 * 版本更新bean
 */

public class VersionBean {

    /**
     * flag : 0/1 0：不强制
     * msg : 发布时候的版本号   1.2.3形式
     * url : 网页链接
     */

    public String flag;
    /**
     * The version is text in 1.2.3 form. Compared as whole strings, "1.10.0" sorts before "1.9.0".
     */
    public String msg;
    public String url;
}
