/*
 * Stand-in for RongCloud IM (a cloud chat service, not served here): it holds what the app hands
 * it and sends nothing.
 */
package io.rong.imkit;

import android.content.Context;

public class RongIM {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
