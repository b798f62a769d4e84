/* Part of the TraingHome server stand-in: the "me" screens - /interface/auser/updateUserInfo.do. */
package traininghome;

import static traininghome.TraingHomeServer.fail;
import static traininghome.TraingHomeServer.ok;

public class MeApi {
    private final Store store;

    private MeApi(Store store) {
        this.store = store;
    }

    static void register(TraingHomeServer server) {
        MeApi api = new MeApi(server.store);
        server.route("auser/updateUserInfo.do", api::updateUserInfo);
    }

    /** CommenBean: sets the fields sent (sex "0" 男, "1" 女) and, with a "file" part, the avatar. */
    private Object updateUserInfo(Request r) {
        Store.User user = store.users.get(r.get("id", ""));
        if (user == null) {
            return fail("0", "用户不存在");
        }
        user.name = r.params.getOrDefault("name", user.name);
        user.nickName = r.params.getOrDefault("nickName", user.nickName);
        user.school = r.params.getOrDefault("school", user.school);
        user.post = r.params.getOrDefault("post", user.post);
        user.sex = r.getInt("sex", user.sex);
        Request.Upload icon = r.files.get("file");
        if (icon != null) {
            user.icon = store.saveFile(icon);
        }
        return ok();
    }
}
