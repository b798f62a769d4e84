/*
 * Holds a reply's error code and message plus two int unread counts.
 */
package telnoza.com.cn.trainer.bean;

/**
 * 消息未读数
 */

public class UnReadNumBean {

    public String errorCode;
    public String msg;
    public int AboutMeNum;
    public int MessageNum;
}
