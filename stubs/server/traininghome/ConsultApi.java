/*
 * Part of the TraingHome server stand-in: /interface/consult/... article categories, articles and
 * their search, an article's page, praise, collection, comments (praised and reported).
 */
package traininghome;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static traininghome.TraingHomeServer.fail;
import static traininghome.TraingHomeServer.ok;

public class ConsultApi {
    static final int PAGE_SIZE = 10;
    private final Store store;
    /** Comments on articles, oldest first. */
    private final List<Comment> comments = new ArrayList<>();
    /** Who praised each article, by article id. */
    private final Map<String, Set<String>> praise = new HashMap<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();

    private static class Comment {
        final String id;
        final String consultId;
        final String userId;
        final String content;
        final String createTime = Store.now();
        final Set<String> praise = new HashSet<>();

        Comment(String id, String consultId, String userId, String content) {
            this.id = id;
            this.consultId = consultId;
            this.userId = userId;
            this.content = content;
        }
    }

    private ConsultApi(Store store) {
        this.store = store;
    }

    static ConsultApi register(TraingHomeServer server) {
        ConsultApi api = new ConsultApi(server.store);
        server.route("consult/index.do", r -> api.index());
        server.route("consult/loadConsultData.do", api::loadConsultData);
        server.route("consult/consultInfo.do", api::consultInfo);
        server.route("consult/consultInfoText.do", api::consultInfoText);
        server.route("consult/consultZambia.do", api::consultZambia);
        server.route("consult/collection.do", api::collection);
        server.route("consult/comment.do", api::comment);
        server.route("consult/loadCommentData.do", api::loadCommentData);
        server.route("consult/commentZambia.do", api::commentZambia);
        server.route("consult/report.do", api::report);
        return api;
    }

    /** InfoItemBean: the categories. */
    private Object index() {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (JsonElement e : store.seedArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            groups.add(map("sort", g.get("sort").getAsInt(), "id", g.get("id").getAsInt(), "name", Store.str(g, "name")));
        }
        return ok("groups", groups);
    }

    /**
     * InfoBean: a page of a category's articles and its rolling banner; InfoSearchBean: with a key,
     * a page of the articles whose title holds it.
     */
    private Object loadConsultData(Request r) {
        String groupId = r.get("groupId", "");
        String key = r.get("key", "");
        int pageNo = Math.max(1, r.getInt("pageNo", 1));
        List<Map<String, Object>> rolling = new ArrayList<>();
        for (JsonElement e : store.seedArray("rolling")) {
            JsonObject o = e.getAsJsonObject();
            if (Store.str(o, "groupId").equals(groupId)) {
                rolling.add(map("groupId", groupId, "id", Store.str(o, "id"), "content", Store.str(o, "content"),
                        "image", store.url(Store.str(o, "image")), "sort", Store.str(o, "sort")));
            }
        }
        List<JsonObject> articles = new ArrayList<>();
        for (JsonElement e : store.seedArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (key.isEmpty() ? Store.str(a, "groupId").equals(groupId) : Store.str(a, "title").contains(key)) {
                articles.add(a);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(articles.size(), pageNo * PAGE_SIZE); i++) {
            data.add(listItem(articles.get(i)));
        }
        return ok("rolling", rolling, "data", data);
    }

    /** InfoBean.InfoListData of an article. */
    Map<String, Object> listItem(JsonObject a) {
        List<String> images = new ArrayList<>();
        for (String image : Store.str(a, "image").split(",")) {
            images.add(store.url(image));
        }
        String time = Store.str(a, "time");
        return map("id", a.get("id").getAsInt(), "isTop", a.get("isTop").getAsInt(), "comNum", commentsOf(Store.str(a, "id")).size(),
                "showType", a.get("showType").getAsInt(), "title", Store.str(a, "title"), "source", Store.str(a, "source"),
                "image", String.join(",", images), "timeStr", time, "subContent", Store.str(a, "subContent"),
                "timeDesc", time.substring(0, 10).replace('-', '/'));
    }

    /** InfoDetailBean of a text article, BigImageInfoBean (its pages) of an image one; isCol / isZam for the user. */
    private Object consultInfo(Request r) {
        JsonObject a = article(r.get("id", ""));
        if (a == null) {
            return fail("0", "资讯不存在");
        }
        String id = Store.str(a, "id");
        String userId = r.get("userId", "");
        String isCol = store.collections.getOrDefault(userId, Set.of()).contains(id) ? "1" : "0";
        if (a.get("showType").getAsInt() != 0) {
            List<Map<String, Object>> pages = new ArrayList<>();
            for (JsonElement e : a.getAsJsonArray("pages")) {
                JsonObject p = e.getAsJsonObject();
                pages.add(map("image", store.url(Store.str(p, "image")), "content", Store.str(p, "content")));
            }
            return ok("isCol", isCol, "showType", "1", "title", Store.str(a, "title"), "data", pages);
        }
        Set<String> praised = praised(id);
        return ok("isCol", isCol, "showType", "0", "data", List.of(map("title", Store.str(a, "title"),
                "source", Store.str(a, "source"), "createTime", Store.str(a, "time"), "subcontent", Store.str(a, "subContent"),
                "content", Store.str(a, "content"), "comNum", String.valueOf(commentsOf(id).size()),
                "zamNum", String.valueOf(praised.size()), "isZam", praised.contains(userId) ? "1" : "0")));
    }

    /**
     * The text article as a page: its body, its praise (posting consultZambia.do, or the app's
     * shouldLogin.do link without a user) and its latest comments with the app's showMoreComment.go link.
     */
    private Object consultInfoText(Request r) {
        JsonObject a = article(r.get("id", ""));
        if (a == null) {
            return "<html><body>资讯不存在</body></html>";
        }
        String id = Store.str(a, "id");
        String userId = r.get("userId", "");
        Set<String> praised = praised(id);
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><script>function zan(){")
                .append("var x=new XMLHttpRequest();x.open('POST','consultZambia.do');")
                .append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');")
                .append("x.onload=function(){location.reload()};x.send('id=").append(id).append("&userId=").append(userId)
                .append("&type=").append(praised.contains(userId) ? "1" : "0").append("')}</script></head><body><h3>")
                .append(Store.str(a, "title")).append("</h3><p>").append(Store.str(a, "source")).append(' ')
                .append(Store.str(a, "time")).append("</p>").append(Store.str(a, "content"))
                .append(store.users.containsKey(userId) ? "<p><a href=\"javascript:zan()\">" : "<p><a href=\"shouldLogin.do\">")
                .append(praised.contains(userId) ? "已赞 " : "赞 ").append(praised.size()).append("</a></p>");
        List<Comment> of = commentsOf(id);
        for (Comment c : of.subList(0, Math.min(3, of.size()))) {
            html.append("<p>").append(escape(name(c.userId))).append(": ").append(escape(c.content)).append("</p>");
        }
        return html.append("<p><a href=\"showMoreComment.go\">查看更多评论(").append(of.size()).append(")</a></p></body></html>").toString();
    }

    /** Praises (type "0", not yet praised) or takes back the praise (any other type) of an article. */
    private Object consultZambia(Request r) {
        JsonObject a = article(r.get("id", ""));
        String userId = r.get("userId", "");
        if (a == null || !store.users.containsKey(userId)) {
            return fail("0", a == null ? "资讯不存在" : "请先登录");
        }
        Set<String> praised = praised(Store.str(a, "id"));
        toggle(praised, userId, r.get("type", "0"));
        return ok("isZam", praised.contains(userId) ? "1" : "0", "zamNum", praised.size());
    }

    /** Collects (type "0", not yet collected) or drops (any other type) an article. */
    private Object collection(Request r) {
        JsonObject a = article(r.get("id", ""));
        String userId = r.get("userId", "");
        if (a == null || !store.users.containsKey(userId)) {
            return fail("0", a == null ? "资讯不存在" : "请先登录");
        }
        toggle(store.collections.computeIfAbsent(userId, k -> new LinkedHashSet<>()), Store.str(a, "id"), r.get("type", "0"));
        return ok();
    }

    private Object comment(Request r) {
        JsonObject a = article(r.get("consultId", ""));
        String userId = r.get("userId", "");
        if (a == null || !store.users.containsKey(userId)) {
            return fail("0", a == null ? "资讯不存在" : "请先登录");
        }
        if (r.get("content", "").trim().isEmpty()) {
            return fail("0", "评论内容不能为空");
        }
        comments.add(new Comment(String.valueOf(store.newId()), Store.str(a, "id"), userId, r.get("content")));
        return ok();
    }

    /** CommentListBean: a page of an article's comments, newest first, isZam for the user. */
    private Object loadCommentData(Request r) {
        List<Comment> of = commentsOf(r.get("consultId", ""));
        String userId = r.get("userId", "");
        int pageNo = Math.max(1, r.getInt("pageNo", 1));
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(of.size(), pageNo * PAGE_SIZE); i++) {
            Comment c = of.get(i);
            data.add(map("id", c.id, "name", name(c.userId), "icon", store.users.get(c.userId).icon, "createTime", c.createTime,
                    "content", c.content, "timeDesc", c.createTime.substring(0, 16), "zamNum", c.praise.size(),
                    "isZam", c.praise.contains(userId) ? "1" : "0"));
        }
        return ok("data", data);
    }

    /** Praises (type "0") or takes back the praise (any other type) of a comment. */
    private Object commentZambia(Request r) {
        Comment c = comment(r.get("id", ""));
        String userId = r.get("userId", "");
        if (c == null || !store.users.containsKey(userId)) {
            return fail("0", c == null ? "评论不存在" : "请先登录");
        }
        toggle(c.praise, userId, r.get("type", "0"));
        return ok();
    }

    private Object report(Request r) {
        if (comment(r.get("commentId", "")) == null || r.get("reportId", "").isEmpty()) {
            return fail("0", "举报内容不完整");
        }
        reports.add(map("commentId", r.get("commentId"), "userId", r.get("userId", ""), "reportId", r.get("reportId"), "time", Store.now()));
        return ok();
    }

    JsonObject article(String id) {
        for (JsonElement e : store.seedArray("articles")) {
            if (Store.str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An article's comments, newest first. */
    private List<Comment> commentsOf(String consultId) {
        List<Comment> of = new ArrayList<>();
        for (Comment c : comments) {
            if (c.consultId.equals(consultId)) {
                of.add(0, c);
            }
        }
        return of;
    }

    private Comment comment(String id) {
        for (Comment c : comments) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    private Set<String> praised(String articleId) {
        return praise.computeIfAbsent(articleId, k -> new HashSet<>());
    }

    /** type is the state the app shows: "0" (not yet) adds, any other value takes away. */
    private static void toggle(Set<String> set, String value, String type) {
        if ("0".equals(type)) {
            set.add(value);
        } else {
            set.remove(value);
        }
    }

    /** How a comment's author is shown: the nickname, else the name. */
    private String name(String userId) {
        Store.User u = store.users.get(userId);
        return u.nickName.isEmpty() ? u.name : u.nickName;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, Object> map(Object... fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            m.put((String) fields[i], fields[i + 1]);
        }
        return m;
    }
}
