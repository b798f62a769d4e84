/*
 * Stand-in for the app's TraingHome backend (not available here): an HTTP server on 127.0.0.1
 * answering every /TraingHome/interface/... path the app calls, with its state in memory. Answers
 * are computed from what the app sent and what the server holds; only what no screen can create
 * (article categories and articles, system messages, the latest app version) comes from seed.json.
 *
 * Run on its own: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *     -Dexec.mainClass=traininghome.TraingHomeServer [-Dexec.args=8080]
 */
package traininghome;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class TraingHomeServer {
    public static final String CONTEXT = "/TraingHome";
    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** A path's answer: a Map or bean turned into JSON, or a String sent as it is (text/html). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    public final Store store;
    /** The articles, for the areas that list them. */
    final ConsultApi consult;
    /** The 社区 posts, comments and praise, for the areas that read them. */
    public final CommunityApi community;

    public TraingHomeServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(this);
        consult = ConsultApi.register(this);
        UserApi.register(this);
        MessageApi.register(this);
        community = CommunityApi.register(this);
        MeApi.register(this);
        FocusApi.register(this);
        http.createContext(CONTEXT + "/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Answers the path with the handler; gives the handler it had before. */
    public Handler route(String path, Handler handler) {
        return routes.put(CONTEXT + "/interface/" + path, handler);
    }

    public TraingHomeServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's Urls.BASEURL is to read, e.g. http://127.0.0.1:8080/TraingHome. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + CONTEXT;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        byte[] body;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            Request request = Request.parse(exchange);
            Handler handler = routes.get(path);
            byte[] file = handler == null ? store.file(path) : null;
            if (file != null) {
                body = file;
                type = "application/octet-stream";
            } else if (handler == null) {
                status = 404;
                body = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=UTF-8";
            } else {
                Object answer;
                synchronized (store) {
                    answer = handler.handle(request);
                }
                if (answer instanceof String) {
                    type = "text/html; charset=UTF-8";
                    body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                } else {
                    body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** {"errorCode":"1200","msg":"success"} plus the given fields, in order: key, value, key, value ... */
    public static Map<String, Object> ok(Object... fields) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", "1200");
        answer.put("msg", "success");
        for (int i = 0; i + 1 < fields.length; i += 2) {
            answer.put((String) fields[i], fields[i + 1]);
        }
        return answer;
    }

    /** A failure: errorCode other than "1200" and the message the app shows. */
    public static Map<String, Object> fail(String errorCode, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", errorCode);
        answer.put("msg", msg);
        return answer;
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        TraingHomeServer server = new TraingHomeServer(port).start();
        System.out.println("TraingHome stand-in at " + server.baseUrl());
    }
}
