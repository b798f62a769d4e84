/*
 * Tests registration, login, password reset and change, and the main screen's personal entries by
 * driving the real activities under Robolectric against the test server. Each screen is started
 * through start, so the @After method can destroy it. next waits for the application's next
 * started intent, checks its class and starts that screen. verify sends a code and reads it back
 * with SMSSDK.getLastCode before submitting. The server's store is shared by all tests, so each
 * test uses its own phone number.
 */
package telnoza.com.cn.peixunjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.smssdk.SMSSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import telnoza.com.cn.peixunjia.util.SharedPreferencesUtil;
import traininghome.Store;

public class AccountsTest extends AppTest {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** The SMS handlers of RegisterVCodeActivity are static: unregister them through onDestroy. */
    @After
    public void destroy() {
        for (ActivityController<?> c : controllers) {
            c.destroy();
        }
    }

    private <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** Waits until a screen starts the next one, checks its class and starts it. */
    private <T extends Activity> T next(Class<T> cls) {
        Intent[] intent = new Intent[1];
        // Reading from the application catches a start from any screen. getNextStartedActivity
        // consumes the intent, so each call sees the next one.
        waitFor(cls.getSimpleName(), () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), intent[0].getComponent().getClassName());
        // MainActivity is only checked, not started, and null is returned for it.
        return cls == MainActivity.class ? null : start(cls, intent[0]);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id, String toast) {
        // Without the reset, an earlier toast with the same text would satisfy the wait at once.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        if (toast != null) {
            // Some toasts follow a server answer, so the main looper is run until this one shows.
            waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_inc_title_main)).getText().toString();
    }

    private static String saved(String key) {
        // Reads the app's "config" preferences, giving null for a key that was never saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, null);
    }

    /** Sends a code to the phone and submits it with the screen's button; gives the password screen. */
    private RegisterPassActivity verify(RegisterVCodeActivity vcode, String phone, int button) {
        // The send must succeed before a code exists to read.
        click(vcode, R.id.btn_reg_send_vcode, "验证码已发送");
        type(vcode, R.id.et_reg_vcode, SMSSDK.getLastCode(phone));
        click(vcode, button, null);
        return next(RegisterPassActivity.class);
    }

    private static Intent vcodeIntent(String fromIntent) {
        return new Intent(RuntimeEnvironment.getApplication(), RegisterVCodeActivity.class).putExtra("fromIntent", fromIntent);
    }

    private static Store.User user(String phone) {
        // Locks the store as AppTest.login does, and reuses the user if an earlier step already
        // made it.
        synchronized (SERVER.store) {
            Store.User user = SERVER.store.userByPhone(phone);
            return user != null ? user : SERVER.store.addUser(phone, PASSWORD);
        }
    }

    @Test
    public void registerWithSmsCodeThenLogIn() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.tv_login_reg, null);
        RegisterVCodeActivity vcode = next(RegisterVCodeActivity.class);
        assertEquals("注册", title(vcode));
        type(vcode, R.id.et_reg_phone, "13900000001");
        RegisterPassActivity pass = verify(vcode, "13900000001", R.id.btn_reg_next);
        type(pass, R.id.et_reg_pass, "abc123");
        type(pass, R.id.et_reg_repass, "abc123");
        click(pass, R.id.btn_reg_submit, null);
        RegisterSuccessActivity success = next(RegisterSuccessActivity.class);
        click(success, R.id.btn_reg_success, null);
        next(MainActivity.class);

        Store.User user = SERVER.store.userByPhone("13900000001");
        // The registration stores the typed password and this device's JPush registration id on
        // the new user.
        assertEquals("abc123", user.pwd);
        assertEquals(user.id, saved("userId"));
        assertEquals("13900000001", saved("userName"));
        assertEquals(JPushInterface.getRegistrationID(success), user.equNum);
    }

    @Test
    public void registerChecksPhoneCodeAndPasswords() {
        // Made first, so the third send attempt below hits the already-registered check.
        user("13900000002");
        RegisterVCodeActivity vcode = start(RegisterVCodeActivity.class, vcodeIntent("0"));
        click(vcode, R.id.btn_reg_send_vcode, "手机号码不能为空");
        // Seven digits fails the format check.
        type(vcode, R.id.et_reg_phone, "1390000");
        click(vcode, R.id.btn_reg_send_vcode, "手机号码格式错误");
        type(vcode, R.id.et_reg_phone, "13900000002");
        click(vcode, R.id.btn_reg_send_vcode, "该手机号已注册");
        // No code is sent for a phone that is already registered.
        assertNull(SMSSDK.getLastCode("13900000002"));

        type(vcode, R.id.et_reg_phone, "13900000003");
        click(vcode, R.id.btn_reg_send_vcode, "验证码已发送");
        click(vcode, R.id.btn_reg_next, "请输入验证码");
        type(vcode, R.id.et_reg_vcode, "12345");
        click(vcode, R.id.btn_reg_next, "验证码错误");
        assertFalse(vcode.isFinishing());

        // Opens the password screen directly with the extras the code screen would pass, so its
        // checks can be tested alone.
        Intent intent = new Intent().putExtra("fromIntent", "0").putExtra("phoneNum", "13900000003");
        RegisterPassActivity pass = start(RegisterPassActivity.class, intent);
        click(pass, R.id.btn_reg_submit, "密码不能为空");
        type(pass, R.id.et_reg_pass, "a b");
        click(pass, R.id.btn_reg_submit, "密码不能包含空格，请重新输入");
        type(pass, R.id.et_reg_pass, "abc123");
        click(pass, R.id.btn_reg_submit, "确认密码不能为空");
        type(pass, R.id.et_reg_repass, "abc124");
        click(pass, R.id.btn_reg_submit, "两次输入密码不一致");
        // None of the refused submits creates the user.
        assertNull(SERVER.store.userByPhone("13900000003"));
    }

    @Test
    public void loginSavesUserAndTokenThenOpensMain() {
        Store.User user = user("13900000004");
        user.nickName = "小李";
        // Set on the server's user before login, to show that login saves them; sex 1 is saved as
        // "女".
        user.sex = 1;
        login("13900000004");
        next(MainActivity.class);
        assertEquals(user.id, saved("userId"));
        assertEquals("小李", saved("userNickName"));
        assertEquals("女", saved("userSex"));
        assertTrue(saved("login").contains("13900000004"));
        assertTrue(saved("Tokenpeixunjia").startsWith("token-" + user.id));
    }

    @Test
    public void loginShowsPasswordAndRefusesEmptyUnknownOrWrong() {
        user("13900000005");
        LoginActivity login = start(LoginActivity.class, null);
        EditText pass = (EditText) login.findViewById(R.id.et_login_pass);
        click(login, R.id.iv_login_showpass, null);
        assertTrue(pass.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(login, R.id.iv_login_showpass, null);
        assertTrue(pass.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(login, R.id.btn_login, "用户名不能为空");
        type(login, R.id.et_login_user, "13900000006");
        click(login, R.id.btn_login, "密码不能为空");
        type(login, R.id.et_login_pass, PASSWORD);
        // A well-formed phone with no user behind it.
        click(login, R.id.btn_login, "账号不存在");
        type(login, R.id.et_login_user, "13900000005");
        type(login, R.id.et_login_pass, "wrong");
        click(login, R.id.btn_login, "密码错误");
        assertFalse(login.isFinishing());
        // Every login attempt failed, so nothing was saved.
        assertNull(saved("userId"));
    }

    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        Store.User user = user("13900000007");
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.tv_login_forgetpass, null);
        RegisterVCodeActivity vcode = next(RegisterVCodeActivity.class);
        assertEquals("忘记密码", title(vcode));
        type(vcode, R.id.et_reg_phone, "13900000007");
        RegisterPassActivity pass = verify(vcode, "13900000007", R.id.btn_reg_next);
        assertEquals("修改密码", title(pass));
        type(pass, R.id.et_reg_pass, "new123");
        type(pass, R.id.et_reg_repass, "new123");
        click(pass, R.id.btn_reg_submit, "密码修改成功");
        assertEquals("new123", user.pwd);
    }

    @Test
    public void changePasswordUsesTheLoggedInPhone() {
        Store.User user = login("13900000008");
        next(MainActivity.class);
        // the 姓名 edited on the profile is kept under "userName"
        SharedPreferencesUtil.saveStringData(RuntimeEnvironment.getApplication(), "userName", "张三");
        RegisterVCodeActivity vcode = start(RegisterVCodeActivity.class, vcodeIntent("1"));
        // With "1" the phone comes from the saved login and is shown with its middle four digits
        // masked, not from the typed name.
        assertEquals("139****0008", ((TextView) vcode.findViewById(R.id.et_reg_phone)).getText().toString());
        // On this path the code is submitted with the title bar's right button.
        RegisterPassActivity pass = verify(vcode, "13900000008", R.id.tv_inc_title_right);
        type(pass, R.id.et_reg_pass, "chg123");
        type(pass, R.id.et_reg_repass, "chg123");
        click(pass, R.id.btn_reg_submit, "密码修改成功");
        assertEquals("chg123", user.pwd);
    }

    @Test
    public void meEntriesLeadToLoginOnlyWhileLoggedOut() {
        MainActivity main = start(MainActivity.class, null);
        click(main, R.id.tv_main_me, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_me).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.fl_main_content).getVisibility());
        int[] entries = {R.id.tv_me_info, R.id.tv_me_publish, R.id.tv_me_collection, R.id.tv_me_focus,
                R.id.tv_me_message, R.id.tv_me_aboutme, R.id.tv_me_setting};
        for (int id : entries) {
            click(main, id, null);
            // While logged out, each entry opens the login screen.
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        login("13900000009");
        next(MainActivity.class);
        for (int id : entries) {
            click(main, id, null);
            Intent next = shadowOf(main).getNextStartedActivity();
            // Once logged in, an entry may open another screen or none, but never the login
            // screen.
            assertTrue(next == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        click(main, R.id.tv_main_info, null);
        assertEquals(View.GONE, main.findViewById(R.id.ll_main_me).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_main_content).getVisibility());
    }
}
