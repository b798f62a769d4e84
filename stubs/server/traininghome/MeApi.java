/*
 * Part of the TraingHome server stand-in: the "me" screens - /interface/auser/updateUserInfo.do,
 * myCollection.do, delCollection.do and myComm.do (my posts).
 */
package traininghome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static traininghome.TraingHomeServer.fail;
import static traininghome.TraingHomeServer.ok;

public class MeApi {
    private final Store store;
    private final ConsultApi consult;
    private final CommunityApi community;

    private MeApi(Store store, ConsultApi consult, CommunityApi community) {
        this.store = store;
        this.consult = consult;
        this.community = community;
    }

    static void register(TraingHomeServer server) {
        MeApi api = new MeApi(server.store, server.consult, server.community);
        server.route("auser/updateUserInfo.do", api::updateUserInfo);
        server.route("auser/myCollection.do", api::myCollection);
        server.route("auser/delCollection.do", api::delCollection);
        server.route("auser/myComm.do", api::myComm);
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
        user.jobYear = r.params.getOrDefault("jobYear", user.jobYear);
        user.sex = r.getInt("sex", user.sex);
        Request.Upload icon = r.files.get("file");
        if (icon != null) {
            user.icon = store.saveFile(icon);
        }
        return ok();
    }

    /** InfoBean: a page (currNo) of the user's collected articles, the latest collected first. */
    private Object myCollection(Request r) {
        List<String> ids = new ArrayList<>(store.collections.getOrDefault(r.get("userId", ""), Set.of()));
        Collections.reverse(ids);
        int currNo = Math.max(1, r.getInt("currNo", 1));
        List<Map<String, Object>> data = new ArrayList<>();
        for (String id : ids.subList(Math.min(ids.size(), (currNo - 1) * ConsultApi.PAGE_SIZE), Math.min(ids.size(), currNo * ConsultApi.PAGE_SIZE))) {
            data.add(consult.listItem(consult.article(id)));
        }
        return ok("data", data);
    }

    /** Cancels the user's collection of an article. */
    private Object delCollection(Request r) {
        Set<String> collected = store.collections.get(r.get("userId", ""));
        if (collected == null || !collected.remove(r.get("id", ""))) {
            return fail("0", "未收藏");
        }
        return ok();
    }

    /** MyPublishBean: a page (currNo) of the user's own posts, newest first (zamNum an int). */
    private Object myComm(Request r) {
        String userId = r.get("userId", "");
        List<CommunityApi.Post> mine = new ArrayList<>();
        for (CommunityApi.Post p : community.posts) {
            if (p.userId.equals(userId)) {
                mine.add(0, p);
            }
        }
        int currNo = Math.max(1, r.getInt("currNo", 1));
        List<Map<String, Object>> data = new ArrayList<>();
        for (CommunityApi.Post p : mine.subList(Math.min(mine.size(), (currNo - 1) * CommunityApi.PAGE_SIZE), Math.min(mine.size(), currNo * CommunityApi.PAGE_SIZE))) {
            Map<String, Object> m = community.info(p, userId);
            m.put("zamNum", community.praisesOf(p.id).size());
            data.add(m);
        }
        return ok("data", data);
    }
}
