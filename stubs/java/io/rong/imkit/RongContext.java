/* Part of the RongCloud IM stand-in (see RongIM): the application context RongIM.init was given. */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

public class RongContext extends ContextWrapper {
    static RongContext instance;

    RongContext(Context base) {
        super(base);
    }

    /** The context of RongIM.init, or null before it. */
    public static RongContext getInstance() {
        return instance;
    }
}
