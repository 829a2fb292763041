/*
 * Stand-in for the app's backend (the servers of config/UrlConfig's test environment) and the
 * Aliyun OSS object store: one small server on this machine. Data lives in memory, loaded from
 * stubs/backend/seed.json; every answer is computed from the request and that data.
 * Ports: 80 (test.example, cp-test1.example, the OSS hosts), 9090 (xb-test.example) and 7443
 * (wss://test.example:7443/, the call-centre websocket, see RtcSocket).
 * Run: see README ("start the backend stand-in"); tests call BackendServer.start().
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One request as the server saw it. */
    public static class Request {
        public String method, host, path, body = "";
        public byte[] raw = new byte[0];
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, String> cookies = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();

        /** The body as JSON (empty object for a form or empty body). */
        public JSONObject json() {
            String b = body.trim();
            return b.startsWith("{") ? JSON.parseObject(b) : new JSONObject();
        }

        /** A parameter from the JSON body, the form or the query, in that order. */
        public String param(String name) {
            Object v = json().get(name);
            if (v != null) return v.toString();
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }
    }

    /** Answer of a route: a String, a JSON object/array (serialised), a byte[] or null (404). */
    public interface Route {
        Object handle(Request r) throws Exception;
    }

    private static BackendServer instance;

    /** The seed data, changed in place by the calls that change data. */
    public JSONObject data;
    /** Every request received, oldest first (tests and runs read it). */
    public final List<Request> received = new CopyOnWriteArrayList<>();
    /** Control for tests: paths whose requests get a server error (500) while listed; reset() empties it. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    public RtcSocket socket;

    public static synchronized BackendServer start() throws Exception {
        if (instance == null) {
            BackendServer s = new BackendServer();
            s.reset();
            AccountApi.register(s);
            CallCentreApi.register(s);
            s.listen(80);
            s.listen(9090);
            s.socket = RtcSocket.start(s, 7443);
            instance = s;
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on :80, :9090 and wss :7443");
        Thread.currentThread().join();
    }

    /** Reloads the seed file and forgets what was received. */
    public synchronized void reset() throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/backend/seed.json").toPath()), StandardCharsets.UTF_8));
        received.clear();
        failing.clear();
        if (socket != null) socket.messages.clear();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The requests received on a path ending with the given text. */
    public List<Request> received(String pathEnd) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.path.endsWith(pathEnd)) list.add(r);
        }
        return list;
    }

    private void listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
        servers.add(server);
    }

    private void serve(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.method = ex.getRequestMethod();
        r.host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        r.path = ex.getRequestURI().getPath();
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        parse(ex.getRequestURI().getRawQuery(), r.query);
        r.raw = readAll(ex.getRequestBody());
        r.body = new String(r.raw, StandardCharsets.UTF_8);
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded") && !r.body.trim().startsWith("{")) parse(r.body, r.form);
        String cookie = r.headers.get("cookie");
        if (cookie != null) {
            for (String c : cookie.split(";\\s*")) {
                int i = c.indexOf('=');
                if (i > 0) r.cookies.put(c.substring(0, i), c.substring(i + 1));
            }
        }
        received.add(r);
        Route route = r.host.contains("oss") ? routes.get("oss") : routes.get(r.path);
        Object answer;
        try {
            if (failing.contains(r.path)) throw new IOException("told to fail: " + r.path);
            answer = route == null ? null : route.handle(r);
        } catch (Exception e) {
            e.printStackTrace();
            answer = e;
        }
        byte[] out;
        int code = 200;
        String contentType = "application/json;charset=UTF-8";
        if (answer == null) {
            code = 404;
            out = "not found".getBytes(StandardCharsets.UTF_8);
        } else if (answer instanceof Exception) {
            code = 500;
            out = answer.toString().getBytes(StandardCharsets.UTF_8);
        } else if (answer instanceof byte[]) {
            out = (byte[]) answer;
            contentType = "application/octet-stream";
        } else if (answer instanceof String) {
            out = ((String) answer).getBytes(StandardCharsets.UTF_8);
            if (((String) answer).startsWith("<")) contentType = "text/html;charset=UTF-8";
        } else {
            out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        in.transferTo(bos);
        return bos.toByteArray();
    }

    /** {"message":{"code":c,"errorCode":c,"msg":msg}} plus the given fields: the envelope most calls use. */
    public static JSONObject message(int code, String msg) {
        JSONObject m = new JSONObject();
        m.put("code", code);
        m.put("errorCode", code);
        m.put("msg", msg);
        JSONObject o = new JSONObject();
        o.put("message", m);
        return o;
    }
}
