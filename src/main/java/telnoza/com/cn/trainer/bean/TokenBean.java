/*
 * Holds a single token string and nothing else.
 */
package telnoza.com.cn.trainer.bean;

/**
 * 问题反馈
 */

public class TokenBean {

    public String token;
}
