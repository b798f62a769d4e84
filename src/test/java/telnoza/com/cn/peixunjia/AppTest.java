package telnoza.com.cn.peixunjia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import traininghome.Store;
import traininghome.TraingHomeServer;

/**
 * What the screen tests share: the server stand-in, started once and named to the app through the
 * "baseurl" property, and ways to wait for its answers and to find what a screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final TraingHomeServer SERVER;

    static {
        try {
            SERVER = new TraingHomeServer(0).start();
        } catch (java.io.IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("baseurl", SERVER.baseUrl());
    }

    protected static final String PASSWORD = "123456";

    /** Logs in through LoginActivity as the user with this phone (made on the server if new); gives the user. */
    protected static Store.User login(String phone) {
        Store.User user;
        synchronized (SERVER.store) {
            user = SERVER.store.userByPhone(phone);
            if (user == null) {
                user = SERVER.store.addUser(phone, PASSWORD);
            }
        }
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_user)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_login_pass)).setText(user.pwd);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor("the login", activity::isFinishing);
        return user;
    }

    /** Runs the steps while the server answers the path (e.g. "auser/message.do") with the handler. */
    protected static void answering(String path, TraingHomeServer.Handler handler, Runnable steps) {
        TraingHomeServer.Handler own = SERVER.route(path, handler);
        try {
            steps.run();
        } finally {
            SERVER.route(path, own);
        }
    }

    /** Runs the main looper until the condition holds (answers arrive from other threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** What a pull down (up = false) or a pull up (up = true) of the list hands its listener. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static void pull(PullToRefreshBase ptr, boolean up) {
        try {
            Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
            field.setAccessible(true);
            PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(ptr);
            if (up) {
                listener.onPullUpToRefresh(ptr);
            } else {
                listener.onPullDownToRefresh(ptr);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
