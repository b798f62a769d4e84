/*
 * Part of the TraingHome server stand-in: follows - /interface/auser/myFouce.do (the users I
 * follow), myFouceInfo.do (a user's page), addOrDelFouce.do, and rongcloud/queryInfoByRId.do (a
 * chat user's name and icon).
 */
package traininghome;

import static traininghome.ConsultApi.map;
import static traininghome.TraingHomeServer.fail;
import static traininghome.TraingHomeServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FocusApi {
    private final Store store;
    private final CommunityApi community;
    /** In the order they were made. */
    private final List<Follow> follows = new ArrayList<>();

    private static class Follow {
        String id, userId, cuserId;
    }

    private FocusApi(Store store, CommunityApi community) {
        this.store = store;
        this.community = community;
    }

    static void register(TraingHomeServer server) {
        FocusApi api = new FocusApi(server.store, server.community);
        server.route("auser/myFouce.do", api::myFouce);
        server.route("auser/myFouceInfo.do", api::myFouceInfo);
        server.route("auser/addOrDelFouce.do", api::addOrDelFouce);
        server.route("rongcloud/queryInfoByRId.do", api::queryInfoByRId);
    }

    /** PersonBean: the users userId follows (with Title, those whose name holds it), each with their latest post. */
    private Object myFouce(Request r) {
        if (store.users.get(r.get("userId", "")) == null) {
            return fail("0", "请先登录");
        }
        String key = r.get("Title", "");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Follow f : follows) {
            Store.User u = store.users.get(f.cuserId);
            if (f.userId.equals(r.get("userId")) && CommunityApi.name(u).contains(key)) {
                List<CommunityApi.Post> posts = postsOf(u.id);
                data.add(map("id", Integer.parseInt(f.id), "userId", u.id, "nickName", CommunityApi.name(u),
                        "content", posts.isEmpty() ? "" : posts.get(0).content, "icon", u.icon));
            }
        }
        return ok("data", data);
    }

    /**
     * FocusDetailBean: cuserId's posts, newest first (one entry with no post when there are none),
     * each with the user's fields and flag "1" when userId follows them, else "0".
     */
    private Object myFouceInfo(Request r) {
        Store.User u = store.users.get(r.get("cuserId", ""));
        if (u == null) {
            return fail("0", "用户不存在");
        }
        String flag = follow(r.get("userId", ""), u.id) == null ? "0" : "1";
        List<Map<String, Object>> data = new ArrayList<>();
        List<CommunityApi.Post> posts = postsOf(u.id);
        for (CommunityApi.Post p : posts.isEmpty() ? List.of(new CommunityApi.Post()) : posts) {
            data.add(map("id", p.id == null ? 0 : Integer.parseInt(p.id), "createTimeStr", p.createTime,
                    "type", p.type == null ? 0 : Integer.parseInt(p.type), "url", p.url, "newUrl", p.url,
                    "content", p.content, "userId", Integer.parseInt(u.id), "icon", u.icon, "videoImg", p.videoImg,
                    "nickName", CommunityApi.name(u), "sex", String.valueOf(u.sex), "school", u.school,
                    "flag", flag, "jobYear", u.jobYear, "post", u.post));
        }
        return ok("data", data);
    }

    /** CommenBean: type "1" makes userId follow cuserId, any other value ("2") ends it. */
    private Object addOrDelFouce(Request r) {
        String userId = r.get("userId", "");
        String cuserId = r.get("cuserId", "");
        if (store.users.get(userId) == null || store.users.get(cuserId) == null) {
            return fail("0", store.users.get(userId) == null ? "请先登录" : "用户不存在");
        }
        Follow f = follow(userId, cuserId);
        if (r.get("type", "").equals("1")) {
            if (f == null) {
                f = new Follow();
                f.id = String.valueOf(store.newId());
                f.userId = userId;
                f.cuserId = cuserId;
                follows.add(f);
            }
        } else {
            follows.remove(f);
        }
        return ok();
    }

    /** MyFocusBean: the user's name and icon. */
    private Object queryInfoByRId(Request r) {
        Store.User u = store.users.get(r.get("id", ""));
        return u == null ? fail("0", "用户不存在") : ok("icon", u.icon, "name", CommunityApi.name(u));
    }

    private Follow follow(String userId, String cuserId) {
        for (Follow f : follows) {
            if (f.userId.equals(userId) && f.cuserId.equals(cuserId)) {
                return f;
            }
        }
        return null;
    }

    /** The user's posts, newest first. */
    private List<CommunityApi.Post> postsOf(String userId) {
        List<CommunityApi.Post> list = new ArrayList<>();
        for (int i = community.posts.size() - 1; i >= 0; i--) {
            if (community.posts.get(i).userId.equals(userId)) {
                list.add(community.posts.get(i));
            }
        }
        return list;
    }
}
