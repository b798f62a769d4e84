/*
 * Initialises the RongIM client once, when the application process starts.
 */
package telnoza.com.cn.peixunjia.view;

import android.app.Application;

import io.rong.imkit.RongIM;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        RongIM.init(this);
    }
}
