/*
 * Holds only the error code and message of a reply, the same two fields as CommenBean.
 */
package telnoza.com.cn.trainer.bean;

/**
 * 社区关注，取消关注
 */

public class ErrorCodeBean {

    public String errorCode;
    public String msg;
}
