/*
 * Part of the TraingHome server stand-in: /interface/auser/... of the "me" screens - the system
 * messages (from seed.json) with each user's read state, about me (the praise and comments others
 * left on the user's posts, with what the user has seen), unread counts, feedback, log out and the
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
    private final TraingHomeServer server;
    private final Store store;
    /** Ids of the messages each user (by id) has opened. */
    private final Map<String, Set<String>> read = new HashMap<>();
    /** Ids of the praise and comments on each user's (by id) posts that aboutMe.do has shown the user. */
    private final Map<String, Set<String>> seen = new HashMap<>();
    /** The feedback users sent: userId, phone, content, time. */
    private final List<Map<String, Object>> feedback = new ArrayList<>();

    private MessageApi(TraingHomeServer server) {
        this.server = server;
        this.store = server.store;
    }

    static void register(TraingHomeServer server) {
        MessageApi api = new MessageApi(server);
        server.route("auser/message.do", api::message);
        server.route("auser/messageInfo.do", api::messageInfo);
        server.route("auser/aboutMe.do", api::aboutMe);
        server.route("auser/unReadNum.do", api::unReadNum);
        server.route("auser/addFeedback.do", api::addFeedback);
        server.route("auser/loginOut.do", api::loginOut);
        server.route("auser/findApp.do", api::findApp);
    }

    private Set<String> read(String userId) {
        return read.computeIfAbsent(userId, k -> new HashSet<>());
    }

    private Set<String> seen(String userId) {
        return seen.computeIfAbsent(userId, k -> new HashSet<>());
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

    /** One about-me entry: its AboutMeBean.AboutMeInfo, the ids of the others' praise and comments it shows, its latest id. */
    private static class AboutMe {
        Map<String, Object> info;
        final Set<String> ids = new HashSet<>();
        int last;
    }

    /**
     * What others left on the user's posts, latest first: per post its praise (type "0", with the
     * praisers), and each of their comments (type "1", or "2" with the replies under it).
     */
    private List<AboutMe> aboutMe(String userId) {
        CommunityApi community = server.community;
        List<AboutMe> list = new ArrayList<>();
        for (CommunityApi.Post p : community.posts) {
            if (!p.userId.equals(userId)) {
                continue;
            }
            List<Map<String, Object>> zamList = new ArrayList<>();
            AboutMe praise = new AboutMe();
            for (CommunityApi.Praise z : community.praisesOf(p.id)) {
                if (!z.userId.equals(userId)) {
                    Store.User u = store.users.get(z.userId);
                    zamList.add(0, ConsultApi.map("id", z.id, "userId", z.userId, "name", CommunityApi.name(u),
                            "icon", u.icon, "communityId", p.id, "createTimeStr", z.createTime));
                    praise.ids.add(z.id);
                    praise.last = Integer.parseInt(z.id);
                }
            }
            if (!zamList.isEmpty()) {
                praise.info = entry("0", p, (String) zamList.get(0).get("userId"), "", "",
                        (String) zamList.get(0).get("createTimeStr"), zamList, new ArrayList<>());
                list.add(praise);
            }
            List<CommunityApi.Comment> all = community.commentsOf(p.id);
            for (CommunityApi.Comment top : all) {
                if (!top.pId.isEmpty() || top.userId.equals(userId)) {
                    continue;
                }
                AboutMe comment = new AboutMe();
                comment.ids.add(top.id);
                comment.last = Integer.parseInt(top.id);
                List<Map<String, Object>> commList = new ArrayList<>();
                for (CommunityApi.Comment c : all) {
                    if (!c.pId.isEmpty() && CommunityApi.root(c, all) == top) {
                        commList.add(community.comment(c));
                        comment.last = Integer.parseInt(c.id);
                        if (!c.userId.equals(userId)) {
                            comment.ids.add(c.id);
                        }
                    }
                }
                comment.info = entry(commList.isEmpty() ? "1" : "2", p, top.userId, top.id, top.content,
                        top.createTime, new ArrayList<>(), commList);
                list.add(comment);
            }
        }
        list.sort((a, b) -> Integer.compare(b.last, a.last));
        return list;
    }

    /** AboutMeBean.AboutMeInfo: from (whose face and name it shows, whom 回复 answers) on the post p. */
    private Map<String, Object> entry(String type, CommunityApi.Post p, String from, String comId, String content,
            String time, List<Map<String, Object>> zamList, List<Map<String, Object>> commList) {
        Store.User u = store.users.get(from);
        return ConsultApi.map("type", type, "communityId", p.id, "newType", p.type, "newContent", p.content,
                "newUrl", p.url, "videoImg", p.videoImg, "videoName", "4".equals(p.type) ? p.url.substring(p.url.lastIndexOf('/') + 1) : "",
                "userId", from, "cuserId", from, "FromNickName", CommunityApi.name(u), "icon", u.icon, "comId", comId,
                "content", content, "createTime", time, "createTimeName", time.substring(0, 16),
                "zamList", zamList, "commList", commList);
    }

    /** AboutMeBean: a page (currNo) of the about-me entries; what it shows the user has seen from now on. */
    private Object aboutMe(Request r) {
        Store.User user = store.users.get(r.get("userId", ""));
        if (user == null) {
            return fail("0", "用户不存在");
        }
        List<AboutMe> list = aboutMe(user.id);
        int page = Math.max(1, r.getInt("currNo", 1));
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = (page - 1) * ConsultApi.PAGE_SIZE; i < Math.min(list.size(), page * ConsultApi.PAGE_SIZE); i++) {
            data.add(list.get(i).info);
            seen(user.id).addAll(list.get(i).ids);
        }
        return ok("data", data);
    }

    /** UnReadNumBean: the user's unread messages, and the praise and comments on their posts not yet seen in about me. */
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
        int unseen = 0;
        for (AboutMe e : aboutMe(user.id)) {
            for (String id : e.ids) {
                unseen += seen(user.id).contains(id) ? 0 : 1;
            }
        }
        return ok("MessageNum", unread, "AboutMeNum", unseen);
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
