/* Stand-in for ShareSDK (a cloud sharing service, not served here): nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
