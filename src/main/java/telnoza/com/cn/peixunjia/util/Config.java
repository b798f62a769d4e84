/*
 * Holds public, non-final static settings: a debug flag, placeholder keys and secrets for outside
 * services, and limits for recording and audio time.
 */
package telnoza.com.cn.peixunjia.util;

public class Config {
 
	/**
	 * Not final, so any code can reassign this or any other field here at runtime.
	 */
	public static boolean DEBUG = true;

	
	/**
	 * 短信验证 key
	 */
	public static String SMS_APPKEY = "YOUR_SMS_APPKEY";
	public static String SMS_APPSECRET = "YOUR_SMS_APPSECRET";
	/**
	 * 分享的key
	 */
	public static String SHARE_APPKEY = "YOUR_SHARE_APPKEY";
	public static String SHARE_APPSECRET = "YOUR_SHARE_APPSECRET";
	
	public static int  MAX_RECORD_TIME = 600;
    
    public static int  MIN_AUDIO_TIME = 10;
    
    public static int  MAX_AUDIO_TIME = 100;
    
	public static String BUGLY_APPID = "YOUR_BUGLY_APPID";

}
