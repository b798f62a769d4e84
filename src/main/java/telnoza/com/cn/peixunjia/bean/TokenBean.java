/*
 * Holds a single token string and nothing else.
 */
package telnoza.com.cn.peixunjia.bean;

public class TokenBean {

    public String token;
}
