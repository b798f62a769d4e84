/*
 * Classifies the active connection as 0 for none, 1 for mobile or 2 for WiFi, and keeps the last
 * answer in a shared static field.
 */
package telnoza.com.cn.peixunjia.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
	public static int netWorkState = 0;

	public static int hasNetWork(Context context) {

		// context must be non-null, since getSystemService is called on it directly.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 检查网络连接：0 无网络，1 移动网络，2 WiFi
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			netWorkState = 0;
		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			netWorkState = 1;
		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netWorkState = 2;
		}
		return netWorkState;
	}
}
