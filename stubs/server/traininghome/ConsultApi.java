/* Part of the TraingHome server stand-in: /interface/consult/... (article categories and articles). */
package traininghome;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static traininghome.TraingHomeServer.ok;

public class ConsultApi {
    static final int PAGE_SIZE = 10;
    private final Store store;

    private ConsultApi(Store store) {
        this.store = store;
    }

    static void register(TraingHomeServer server) {
        ConsultApi api = new ConsultApi(server.store);
        server.route("consult/index.do", r -> api.index());
        server.route("consult/loadConsultData.do", api::loadConsultData);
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

    /** InfoBean: a page of a category's articles and its rolling banner. */
    private Object loadConsultData(Request r) {
        String groupId = r.get("groupId", "");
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
            if (Store.str(e.getAsJsonObject(), "groupId").equals(groupId)) {
                articles.add(e.getAsJsonObject());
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
        return map("id", a.get("id").getAsInt(), "isTop", a.get("isTop").getAsInt(), "comNum", 0,
                "showType", a.get("showType").getAsInt(), "title", Store.str(a, "title"), "source", Store.str(a, "source"),
                "image", String.join(",", images), "timeStr", time, "subContent", Store.str(a, "subContent"),
                "timeDesc", time.substring(0, 10).replace('-', '/'));
    }

    static Map<String, Object> map(Object... fields) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            m.put((String) fields[i], fields[i + 1]);
        }
        return m;
    }
}
