/*
 * Stand-in for the app's backend server (not part of the app): an HTTP server on 127.0.0.1 with an
 * in-memory store loaded from the seed*.json files beside it (each names its own tables), serving the paths NetworkDataApi posts to (the route
 * classes beside this file register them), the photo files under files/, and an IM push socket
 * (one JSON line per message) on a second port. Tests and the start command run it in-process.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class BackendServer {
    /** A handler for one path: answers the JSON reply. */
    public interface Route {
        JSONObject handle(Request request) throws Exception;
    }

    /** One request: its form (or query) parameters, its body for uploads, and the signed-in user. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;
        /** The user whose userId and token came with the request; null only on an open path. */
        public final JSONObject user;

        Request(String path, Map<String, String> params, byte[] body, JSONObject user) {
            this.path = path;
            this.params = params;
            this.body = body;
            this.user = user;
        }

        public String get(String key) {
            return params.get(key);
        }
    }

    public static final File DIR = new File("stubs/server");

    /** The store: "users", "gifts", "products", ... as the seed files give them, plus what requests add. */
    public final JSONObject db;
    private final Map<String, Route> routes = new HashMap<>();
    /** The paths that answer without a signed-in user; every other path refuses one with 401. */
    private final Set<String> open = new HashSet<>();
    private final Map<String, PrintWriter> imClients = new HashMap<>();
    private final Map<String, List<String>> imPending = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private HttpServer http;
    private ServerSocket im;

    public BackendServer() throws IOException {
        db = new JSONObject();
        File[] seeds = DIR.listFiles((d, name) -> name.startsWith("seed") && name.endsWith(".json"));
        for (File seed : seeds) {
            db.putAll(JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
        }
        AccountRoutes.register(this);
        DiscoverRoutes.register(this);
        ChatRoutes.register(this);
        PaymentRoutes.register(this);
        SpaceRoutes.register(this);
        MiscRoutes.register(this);
    }

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newCachedThreadPool());
        server.http.start();
        server.im = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(server::acceptIm, "im-accept");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    public void stop() throws IOException {
        http.stop(0);
        im.close();
    }

    /** "http://127.0.0.1:port", the value for the pelrorel.host setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** "http://127.0.0.1:imPort", the value for the pelrorel.im.host setting. */
    public String imUrl() {
        return "http://127.0.0.1:" + im.getLocalPort();
    }

    /** The URL of a file under stubs/server/files. */
    public String fileUrl(String name) {
        return url() + "/files/" + name;
    }

    /** Registers a path for signed-in users: without a valid userId and token it answers 401. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Registers a path that answers without a signed-in user. */
    public void openRoute(String path, Route route) {
        open.add(path);
        routes.put(path, route);
    }

    /** The paths requested so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    // ------------------------------------------------------------------ store helpers

    public JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            db.put(name, t);
        }
        return t;
    }

    public JSONObject user(String userId) {
        for (Object o : table("users")) {
            JSONObject u = (JSONObject) o;
            if (u.getString("userId").equals(userId)) {
                return u;
            }
        }
        return null;
    }

    public synchronized long nextId() {
        long id = db.getLongValue("nextId");
        db.put("nextId", id + 1);
        return id;
    }

    public static JSONObject ok() {
        JSONObject o = new JSONObject(true);
        o.put("status", 1);
        o.put("errorCode", 0);
        return o;
    }

    public static JSONObject fail(int errorCode, String errorMsg) {
        JSONObject o = new JSONObject(true);
        o.put("status", 0);
        o.put("errorCode", errorCode);
        o.put("errorMsg", errorMsg);
        return o;
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        byte[] reply;
        int code = 200;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/files/")) {
            File f = new File(new File(DIR, "files"), path.substring("/files/".length()));
            if (f.isFile() && f.getParentFile().equals(new File(DIR, "files"))) {
                reply = Files.readAllBytes(f.toPath());
                type = "application/octet-stream";
            } else {
                code = 404;
                reply = new byte[0];
            }
        } else {
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            boolean form = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"))
                    .startsWith("application/x-www-form-urlencoded");
            if (form) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            Route route = routes.get(path);
            if (route == null) {
                code = 404;
                reply = fail(404, "no such path " + path).toJSONString().getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject answer;
                synchronized (this) {
                    log.add(path);
                    JSONObject user = user(String.valueOf(params.get("userId")));
                    if (user != null && !String.valueOf(user.get("token")).equals(params.get("token"))) {
                        user = null;
                    }
                    try {
                        answer = user == null && !open.contains(path) ? fail(401, "请先登录")
                                : route.handle(new Request(path, params, form ? new byte[0] : body, user));
                    } catch (Exception e) {
                        answer = fail(500, String.valueOf(e));
                    }
                }
                reply = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ IM push

    /** Sends one message (a JSON line) to the user's IM socket, or keeps it until the user connects. */
    public synchronized void push(String userId, JSONObject message) {
        String line = message.toJSONString();
        PrintWriter w = imClients.get(userId);
        if (w != null) {
            w.println(line);
            if (!w.checkError()) {
                return;
            }
            imClients.remove(userId);
        }
        imPending.computeIfAbsent(userId, k -> new ArrayList<>()).add(line);
    }

    /** Whether the user has an open IM socket. */
    public synchronized boolean online(String userId) {
        return imClients.containsKey(userId);
    }

    private void acceptIm() {
        while (!im.isClosed()) {
            try {
                Socket s = im.accept();
                Thread t = new Thread(() -> imSession(s), "im-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** The client's first line is {"userId":..,"token":..}; then it only reads pushed lines. */
    private void imSession(Socket s) {
        String userId = null;
        PrintWriter out = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            JSONObject hello = JSON.parseObject(in.readLine());
            PrintWriter writer = new PrintWriter(s.getOutputStream(), true);
            out = writer;
            synchronized (this) {
                JSONObject u = user(hello.getString("userId"));
                if (u == null || !String.valueOf(u.get("token")).equals(hello.getString("token"))) {
                    s.close();
                    return;
                }
                userId = u.getString("userId");
                imClients.put(userId, writer);
                List<String> pending = imPending.remove(userId);
                if (pending != null) {
                    pending.forEach(writer::println);
                }
            }
            while (in.readLine() != null) {
                // the client sends nothing more; a closed socket ends the session
            }
        } catch (Exception ignored) {
            // a broken socket ends the session
        } finally {
            synchronized (this) {
                if (userId != null) {
                    imClients.remove(userId, out);
                }
            }
        }
    }
}
