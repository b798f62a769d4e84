/*
 * Part of the TraingHome server stand-in: /interface/auser/... of the "me" screens - the system
 * messages (from seed.json) with each user's read state, unread counts, feedback, log out and the
 * app version check.
 */
package traininghome;

import static traininghome.TraingHomeServer.fail;
import static traininghome.TraingHomeServer.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageApi {
    private final Store store;
    /** Ids of the messages each user (by id) has opened. */
    private final Map<String, Set<String>> read = new HashMap<>();
    /** The feedback users sent: userId, phone, content, time. */
    private final List<Map<String, Object>> feedback = new ArrayList<>();

    private MessageApi(Store store) {
        this.store = store;
    }

    static void register(TraingHomeServer server) {
        MessageApi api = new MessageApi(server.store);
        server.route("auser/message.do", api::message);
        server.route("auser/messageInfo.do", api::messageInfo);
        server.route("auser/unReadNum.do", api::unReadNum);
        server.route("auser/addFeedback.do", api::addFeedback);
        server.route("auser/loginOut.do", api::loginOut);
        server.route("auser/findApp.do", api::findApp);
    }

    private Set<String> read(String userId) {
        return read.computeIfAbsent(userId, k -> new HashSet<>());
    }

    /** MessageBean: a page (currNo) of the system messages, newest first, each read or not for the user. */
    private Object message(Request r) {
        Store.User user = store.users.get(r.get("userId", ""));
        if (user == null) {
            return fail("0", "用户不存在");
        }
        int page = Math.max(1, r.getInt("currNo", 1));
        List<JsonElement> messages = new ArrayList<>();
        store.seedArray("messages").forEach(messages::add);
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = (page - 1) * ConsultApi.PAGE_SIZE; i < Math.min(messages.size(), page * ConsultApi.PAGE_SIZE); i++) {
            JsonObject m = messages.get(i).getAsJsonObject();
            String time = Store.str(m, "createTime");
            data.add(ConsultApi.map("id", Store.str(m, "id"), "title", Store.str(m, "title"), "createTime", time,
                    "createTimeName", time.substring(0, 16), "isRead", read(user.id).contains(Store.str(m, "id")) ? "1" : "0",
                    "content", Store.str(m, "content")));
        }
        return ok("data", data);
    }

    /** MessageDetailBean: the message's content; the user has read it from now on. */
    private Object messageInfo(Request r) {
        Store.User user = store.users.get(r.get("userId", ""));
        if (user == null) {
            return fail("0", "用户不存在");
        }
        for (JsonElement e : store.seedArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (Store.str(m, "id").equals(r.get("id"))) {
                read(user.id).add(Store.str(m, "id"));
                return ok("data", List.of(ConsultApi.map("id", Store.str(m, "id"), "content", Store.str(m, "content"))));
            }
        }
        return fail("0", "消息不存在");
    }

    /** UnReadNumBean: the user's unread messages. AboutMeNum stays 0 until aboutMe.do is served. */
    private Object unReadNum(Request r) {
        Store.User user = store.users.get(r.get("userId", ""));
        if (user == null) {
            return fail("0", "用户不存在");
        }
        int unread = 0;
        for (JsonElement e : store.seedArray("messages")) {
            if (!read(user.id).contains(Store.str(e.getAsJsonObject(), "id"))) {
                unread++;
            }
        }
        return ok("MessageNum", unread, "AboutMeNum", 0);
    }

    private Object addFeedback(Request r) {
        if (r.get("content", "").trim().isEmpty()) {
            return fail("0", "内容不能为空");
        }
        feedback.add(ConsultApi.map("userId", r.get("userId", ""), "phone", r.get("phone", ""),
                "content", r.get("content"), "time", Store.now()));
        return ok();
    }

    /** The user's device (equNum, given at login) gets no more pushes. */
    private Object loginOut(Request r) {
        Store.User user = store.users.get(r.get("userId", ""));
        if (user == null) {
            return fail("0", "用户不存在");
        }
        user.equNum = "";
        return ok();
    }

    /** VersionBean: flag "1" with the file's url when the seed's version is newer than the app's (title), else "3". */
    private Object findApp(Request r) {
        JsonObject app = store.seed.getAsJsonObject("app");
        String latest = Store.str(app, "version");
        if (compare(latest, r.get("title", "0")) > 0) {
            return ok("msg", Store.str(app, "msg"), "flag", "1", "url", store.url(Store.str(app, "file")));
        }
        return ok("msg", "已是最新版本", "flag", "3", "url", "");
    }

    /** Compares dotted versions part by part as numbers: 1.10 is newer than 1.9. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
