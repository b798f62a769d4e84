/*
 * Holds an error code and a message together with two int counters, AboutMeNum and MessageNum.
 */
package telnoza.com.cn.peixunjia.bean;

public class UnReadNumBean {

    /**
     * errorCode : 1
     * AboutMeNum : 97
     * MessageNum : 10
     * msg : success
     */

    public String errorCode;
    public int AboutMeNum;
    public int MessageNum;
    public String msg;
}
