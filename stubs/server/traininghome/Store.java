/* Part of the TraingHome server stand-in: what it holds - the seed data, users, uploaded files. */
package traininghome;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Store {
    private static final String SEED_FILES = "/seed/";
    private final TraingHomeServer server;
    /** seed.json: categories, articles, system messages, the latest app version. */
    public final JsonObject seed;
    private final Map<String, byte[]> files = new HashMap<>();
    /** Registered users by id. */
    public final Map<String, User> users = new LinkedHashMap<>();
    private int nextId = 1000;
    /** Collected article ids by user id, oldest first (consult/collection.do). */
    public final Map<String, Set<String>> collections = new HashMap<>();

    Store(TraingHomeServer server) throws IOException {
        this.server = server;
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            seed = TraingHomeServer.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    public JsonArray seedArray(String name) {
        return seed.getAsJsonArray(name);
    }

    /** A registered user; the fields are LoginBean.LoginInfo's. */
    public static class User {
        public String id;
        public String username;
        public String pwd;
        public String name = "";
        public String nickName = "";
        public int sex;
        public String school = "";
        public String post = "";
        public String jobYear = "";
        public String icon = "";
        public String equNum = "";
    }

    public synchronized User addUser(String phone, String pwd) {
        User user = new User();
        user.id = String.valueOf(newId());
        user.username = phone;
        user.pwd = pwd;
        user.name = phone;
        users.put(user.id, user);
        return user;
    }

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.username.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized int newId() {
        return nextId++;
    }

    /** Turns a seed path ("/seed/a.png") into a full url on this server; other values stay. */
    public String url(String path) {
        return path != null && path.startsWith("/") ? server.baseUrl() + path : path;
    }

    /** Keeps an uploaded file and gives the url it is served at. */
    public String saveFile(Request.Upload upload) {
        String path = TraingHomeServer.CONTEXT + "/upload/" + newId() + "/" + upload.name;
        files.put(path, upload.data);
        return "http://127.0.0.1:" + server.port() + path;
    }

    /** An uploaded file or a seed file by its path, or null. */
    byte[] file(String path) throws IOException {
        byte[] data = files.get(path);
        if (data == null && path.startsWith(TraingHomeServer.CONTEXT + SEED_FILES)) {
            try (InputStream in = Store.class.getResourceAsStream(
                    "files/" + path.substring((TraingHomeServer.CONTEXT + SEED_FILES).length()))) {
                data = in == null ? null : in.readAllBytes();
            }
        }
        return data;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
