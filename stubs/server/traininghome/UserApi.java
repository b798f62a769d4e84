/* Part of the TraingHome server stand-in: /interface/auser/... accounts, and the chat token. */
package traininghome;

import static traininghome.TraingHomeServer.fail;
import static traininghome.TraingHomeServer.ok;

import java.util.List;
import java.util.Map;

public class UserApi {
    private final Store store;

    private UserApi(Store store) {
        this.store = store;
    }

    static void register(TraingHomeServer server) {
        UserApi api = new UserApi(server.store);
        server.route("auser/checkPhone.do", api::checkPhone);
        server.route("auser/register.do", api::register);
        server.route("auser/login.do", api::login);
        server.route("auser/updatePwd.do", api::updatePwd);
        server.route("rongcloud/getToken.do", api::getToken);
    }

    /** "1200" while the phone is free to register; a failure once it belongs to a user. */
    private Object checkPhone(Request r) {
        return store.userByPhone(r.get("username", "")) == null ? ok() : fail("0", "该手机号已注册");
    }

    private Object register(Request r) {
        String phone = r.get("username", "");
        if (phone.isEmpty() || r.get("pwd", "").isEmpty()) {
            return fail("0", "手机号和密码不能为空");
        }
        if (store.userByPhone(phone) != null) {
            return fail("0", "该手机号已注册");
        }
        store.addUser(phone, r.get("pwd"));
        return ok();
    }

    private Object login(Request r) {
        Store.User user = store.userByPhone(r.get("username", ""));
        if (user == null) {
            return fail("0", "账号不存在");
        }
        if (!user.pwd.equals(r.get("pwd"))) {
            return fail("0", "密码错误");
        }
        user.equNum = r.get("equNum", "");
        return ok("data", List.of(info(user)));
    }

    private Object updatePwd(Request r) {
        Store.User user = store.userByPhone(r.get("username", ""));
        if (user == null) {
            return fail("0", "账号不存在");
        }
        if (r.get("pwd", "").isEmpty()) {
            return fail("0", "密码不能为空");
        }
        user.pwd = r.get("pwd");
        return ok();
    }

    /** TokenBean: only the token, made from the user's id. */
    private Object getToken(Request r) {
        Store.User user = store.users.get(r.get("userId", ""));
        return user == null ? fail("0", "用户不存在") : Map.of("token", "token-" + user.id + "-" + Integer.toHexString(user.username.hashCode()));
    }

    /** LoginBean.LoginInfo of a user. */
    static Map<String, Object> info(Store.User u) {
        return ConsultApi.map("id", u.id, "sex", u.sex, "nickName", u.nickName, "name", u.name, "pwd", u.pwd,
                "post", u.post, "jobYear", u.jobYear, "icon", u.icon, "school", u.school, "username", u.username);
    }
}
