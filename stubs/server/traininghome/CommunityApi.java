/*
 * Part of the TraingHome server stand-in: /interface/community/... the 社区 posts (text, images,
 * audio, video), their comments and replies, and praise. The lists are public for the other areas
 * (my posts, about me, a user's page) through TraingHomeServer.community.
 */
package traininghome;

import static traininghome.ConsultApi.map;
import static traininghome.TraingHomeServer.fail;
import static traininghome.TraingHomeServer.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommunityApi {
    static final int PAGE_SIZE = 10;
    private final Store store;
    /** In the order they were made (ids rise with time). */
    public final List<Post> posts = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Praise> praises = new ArrayList<>();

    /** type: 1 text, 2 images (url: the urls joined by ","), 3 audio, 4 video (videoImg: its picture). */
    public static class Post {
        public String id, userId, type, content, url = "", videoImg = "", audioLong = "", createTime;
    }

    /** A comment on a post, or a reply: pId the comment answered, cuserId its author. */
    public static class Comment {
        public String id, communityId, userId, cuserId = "", pId = "", content, createTime;
    }

    public static class Praise {
        public String id, communityId, userId, createTime;
    }

    private CommunityApi(Store store) {
        this.store = store;
    }

    static CommunityApi register(TraingHomeServer server) {
        CommunityApi api = new CommunityApi(server.store);
        server.route("community/release.do", api::release);
        server.route("community/queryList.do", api::queryList);
        server.route("community/queryInfo.do", api::queryInfo);
        server.route("community/zambia.do", api::zambia);
        server.route("community/zambiaList.do", api::zambiaList);
        server.route("community/comment.do", api::comment);
        server.route("community/commentList.do", api::commentList);
        server.route("community/delete.do", api::delete);
        return api;
    }

    /** A new post: the text, and the files as the publishing screens send them (img0.., File, videoImgFile). */
    private Object release(Request r) {
        if (store.users.get(r.get("userId", "")) == null) {
            return fail("0", "请先登录");
        }
        Post p = new Post();
        p.id = String.valueOf(store.newId());
        p.userId = r.get("userId");
        p.type = r.get("type", "1");
        p.content = r.get("content", "");
        p.audioLong = r.get("audioLong", "");
        p.createTime = Store.now();
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, Request.Upload> f : r.files.entrySet()) {
            if (f.getKey().equals("videoImgFile")) {
                p.videoImg = store.saveFile(f.getValue());
            } else {
                urls.add(store.saveFile(f.getValue()));
            }
        }
        p.url = String.join(",", urls);
        posts.add(p);
        return ok();
    }

    /** CommunityBean: a page of posts, newest first (only uId's when given), with their comments. */
    private Object queryList(Request r) {
        String uId = r.get("uId", "");
        List<Post> list = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (uId.isEmpty() || posts.get(i).userId.equals(uId)) {
                list.add(posts.get(i));
            }
        }
        int pageNo = Math.max(1, r.getInt("pageNo", 1));
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(list.size(), pageNo * PAGE_SIZE); i++) {
            data.add(info(list.get(i), r.get("userId", "")));
        }
        return ok("data", data);
    }

    /** SinfoBean: one post. */
    private Object queryInfo(Request r) {
        Post p = post(r.get("id", ""));
        return p == null ? fail("0", "该动态已删除") : ok("data", info(p, r.get("userId", "")));
    }

    /** type is the praise state the app shows: "0" praises, any other value takes the praise back. */
    private Object zambia(Request r) {
        Post p = post(r.get("communityId", ""));
        String userId = r.get("userId", "");
        if (p == null || store.users.get(userId) == null) {
            return fail("0", p == null ? "该动态已删除" : "请先登录");
        }
        Praise mine = null;
        for (Praise z : praisesOf(p.id)) {
            mine = z.userId.equals(userId) ? z : mine;
        }
        if (r.get("type", mine == null ? "0" : "1").equals("0")) {
            if (mine == null) {
                Praise z = new Praise();
                z.id = String.valueOf(store.newId());
                z.communityId = p.id;
                z.userId = userId;
                z.createTime = Store.now();
                praises.add(z);
            }
        } else {
            praises.remove(mine);
        }
        return ok();
    }

    /** PraiseListBean: a page of who praised the post, latest first. */
    private Object zambiaList(Request r) {
        List<Praise> list = praisesOf(r.get("communityId", ""));
        int pageNo = Math.max(1, r.getInt("pageNo", 1));
        List<Map<String, Object>> zambia = new ArrayList<>();
        for (int i = list.size() - 1 - (pageNo - 1) * PAGE_SIZE; i >= Math.max(0, list.size() - pageNo * PAGE_SIZE); i--) {
            Praise z = list.get(i);
            Store.User u = store.users.get(z.userId);
            zambia.add(map("id", z.id, "name", name(u), "icon", u.icon, "createTimeStr", z.createTime,
                    "communityId", z.communityId, "userId", z.userId,
                    "timeDesc", z.createTime.substring(0, 10).replace('-', '/')));
        }
        return ok("zambia", zambia);
    }

    /** A comment on the post, or with pId a reply to that comment (cuserId: whom it answers). */
    private Object comment(Request r) {
        Post p = post(r.get("communityId", ""));
        if (p == null || store.users.get(r.get("userId", "")) == null) {
            return fail("0", p == null ? "该动态已删除" : "请先登录");
        }
        Comment c = new Comment();
        c.id = String.valueOf(store.newId());
        c.communityId = p.id;
        c.userId = r.get("userId");
        c.cuserId = r.get("cuserId", "");
        c.pId = r.get("pId", "");
        c.content = r.get("content", "");
        c.createTime = Store.now();
        comments.add(c);
        return ok();
    }

    /** CommentDetailBean: a page of the post's comments, each with every reply below it as its child. */
    private Object commentList(Request r) {
        List<Comment> all = commentsOf(r.get("communityId", ""));
        List<Comment> top = new ArrayList<>();
        for (Comment c : all) {
            if (c.pId.isEmpty()) {
                top.add(c);
            }
        }
        int pageNo = Math.max(1, r.getInt("pageNo", 1));
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(top.size(), pageNo * PAGE_SIZE); i++) {
            List<Map<String, Object>> child = new ArrayList<>();
            for (Comment c : all) {
                if (!c.pId.isEmpty() && root(c, all) == top.get(i)) {
                    child.add(comment(c));
                }
            }
            Map<String, Object> m = comment(top.get(i));
            m.put("child", child);
            data.add(m);
        }
        return ok("data", data);
    }

    /** The post, its comments and its praise are gone. */
    private Object delete(Request r) {
        Post p = post(r.get("id", ""));
        if (p == null) {
            return fail("0", "该动态已删除");
        }
        posts.remove(p);
        comments.removeAll(commentsOf(p.id));
        praises.removeAll(praisesOf(p.id));
        return ok();
    }

    public Post post(String id) {
        for (Post p : posts) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    public List<Comment> commentsOf(String postId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.communityId.equals(postId)) {
                list.add(c);
            }
        }
        return list;
    }

    public List<Praise> praisesOf(String postId) {
        List<Praise> list = new ArrayList<>();
        for (Praise z : praises) {
            if (z.communityId.equals(postId)) {
                list.add(z);
            }
        }
        return list;
    }

    /**
     * CommunityBean.CommunityInfo (and SinfoBean.Sinfo) of a post as the asking user sees it, with
     * the time and comment count also as MyPublishBean reads them (createTimeName, readNum).
     */
    public Map<String, Object> info(Post p, String askingUserId) {
        Store.User u = store.users.get(p.userId);
        String isZam = "0";
        for (Praise z : praisesOf(p.id)) {
            isZam = z.userId.equals(askingUserId) ? "1" : isZam;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment c : commentsOf(p.id)) {
            list.add(comment(c));
        }
        return map("id", p.id, "userId", p.userId, "userName", name(u), "icon", u.icon, "type", p.type,
                "content", p.content, "url", p.url, "videoImg", p.videoImg, "audioLong", p.audioLong,
                "createTimeStr", p.createTime, "isZam", isZam, "zamNum", String.valueOf(praisesOf(p.id).size()),
                "commentNum", String.valueOf(list.size()), "comments", list,
                "createTimeName", p.createTime, "readNum", list.size());
    }

    /** CommunityBean.CommentInfo / CommentDetailBean's comment: cUserName only on a reply. */
    Map<String, Object> comment(Comment c) {
        Store.User u = store.users.get(c.userId);
        Store.User to = store.users.get(c.cuserId);
        return map("id", c.id, "communityId", c.communityId, "userId", c.userId, "userName", name(u),
                "icon", u.icon, "cuserId", c.cuserId, "cUserName", to == null ? "" : name(to), "pId", c.pId,
                "content", c.content, "createTimeStr", c.createTime, "child", new ArrayList<>());
    }

    /** The top comment a reply (or a reply to a reply) hangs under. */
    static Comment root(Comment c, List<Comment> all) {
        for (Comment parent : all) {
            if (parent.id.equals(c.pId)) {
                return parent.pId.isEmpty() ? parent : root(parent, all);
            }
        }
        return c;
    }

    /** The name shown for a user: the nickname when set. */
    public static String name(Store.User u) {
        return u.nickName.isEmpty() ? u.name : u.nickName;
    }
}
