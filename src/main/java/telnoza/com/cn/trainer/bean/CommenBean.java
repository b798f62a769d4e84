/*
 * Carries only an error code and a message, with no data payload.
 */
package telnoza.com.cn.trainer.bean;

/**
 * 评论和赞的bean：
 */

public class CommenBean {

    public String errorCode;
    public String msg;
}
