/*
 * Keeps a static handle to itself, set in onCreate, and a list of activities that register
 * themselves so that exit can finish them all. After the superclass start-up, onCreate hands
 * RongIM three listeners: one for conversation behaviour, one for received messages and one for
 * received push messages.
 */
package telnoza.com.cn.peixunjia.base;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import io.rong.imkit.RongIM;
import telnoza.com.cn.peixunjia.listener.MyConversationBehaviorListener;
import telnoza.com.cn.peixunjia.listener.MyReceiveMessageListener;
import telnoza.com.cn.peixunjia.listener.MyReceivePushMessageListener;
import telnoza.com.cn.peixunjia.view.App;

/**
 * The application: keeps the open activities so that they can all be closed at once, and hands
 * RongIM (started by App) the chat listeners.
 */
public class MyApplication extends App {
    /**
     * Null until onCreate runs.
     */
    private static MyApplication instance;
    /**
     * Filled by addActivity and emptied only by exit.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
        RongIM.setOnReceivePushMessageListener(new MyReceivePushMessageListener());
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 关闭所有activity
     */
    public void exit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Cleared after the loop, so a later exit does not finish the same activities again.
        activityList.clear();
    }
}
