// Stands for the robot-management backend and its sign-in service: one HTTPS server on port 443
// where the hosts file points the six hosts the app calls, with its data seeded from
// stubs/backend/data.json. The endpoints are in Api.java; the SignalR hub is Hub.java.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** Serializes every API call, so endpoints may read and change the data freely. */
    static final Object LOCK = new Object();

    private static volatile JSONObject data;
    private static boolean started;
    private static int nextId;
    /** Access tokens issued by the OAuth call. Kept across reset(), like a real session store. */
    private static final Set<String> TOKENS = Collections.synchronizedSet(new HashSet<String>());

    interface Route {
        Object handle(Req req) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Set<String> OPEN = new HashSet<>();

    static {
        // auth.example
        route("/oauth/v2/token", Api::oauthToken);
        OPEN.add("/oauth/v2/token");
        route("/oauth/v2/agora/token", Api::agoraToken);
        // signal.server.example
        route("/web/UserInfo", Api::login);
        route("/Web/CLogout", Api::logout);
        route("/api/airface/v2/app/version", Api::version);
        route("/api/activities/update", Api::updateProcedure);
        route("/api/activities/history/tasklist", Api::taskList);
        // api.example
        route("/api/robot/info", Api::robotInfo);
        route("/api/signalr/room/member/bind/uid", Api::bindUid);
        route("/api/activities/add", Api::createActivity);
        route("/api/robot/activities/activity/add", Api::addOperation);
        route("/api/activities/activity/del", Api::deleteOperation);
        route("/api/activity/comments/add", Api::addMemo);
        route("/api/feedback/add", Api::feedback);
        // signal.robotcare.example (members/list is also the never-called one on signal.service.example)
        route("/api/robot/list", Api::robotList);
        route("/api/signalr/room/members/list", Api::members);
        route("/api/signalr/room/members/exist", Api::memberExists);
        route("/api/activities/history/list", Api::historyList);
        route("/api/news/info", Api::oneNews);
        // signal.example (plus /api/signalr/room/member/info/<uid>, matched by prefix)
        route("/api/hospital/operation/list", Api::operationList);
        route("/api/robot/map/info", Api::mapInfo);
        route("/api/activity/info", Api::activityInfo);
        route("/api/robot/position/info", Api::position);
        route("/api/airface/blob/download", Api::blob);
        // signal.service.example
        route("/api/news/list", Api::newsList);
        route("/api/synctime", Api::syncTime);
        route("/api/activities/list", Api::activitiesList);
        route("/api/robot/activities/stop", Api::stopProcedure);
    }

    private static final String MEMBER_INFO = "/api/signalr/room/member/info/";

    /** Replies a test set for a path, given instead of the endpoint's until the next reset(). */
    private static final Map<String, Reply> ANSWERS = new ConcurrentHashMap<>();

    /** Answers path with this status and text (JSON or plain), as a server with other data or in trouble would. */
    public static void answer(String path, int status, String json) {
        ANSWERS.put(path, new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8)));
    }

    private static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        data = load();
        Hub.reset();
        try {
            HttpsServer server;
            try {
                // where the hosts file points the app's names (127.0.0.1 in stubs/hosts)
                server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("signal.example"), 443), 0);
            } catch (BindException e) {
                // Another class loader of this JVM (e.g. a second Robolectric sandbox) already serves.
                log("port 443 already bound, taken as started");
                started = true;
                return;
            }
            String storeFile = System.getProperty("javax.net.ssl.trustStore");
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(storeFile)) {
                store.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", Backend::dispatch);
            server.setExecutor(Executors.newFixedThreadPool(16, r -> {
                Thread t = new Thread(r, "backend-standin");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            started = true;
            log("listening on https:/" + server.getAddress());
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    public static JSONObject data() {
        return data;
    }

    public static synchronized void reset() {
        JSONObject seed = load();
        synchronized (LOCK) {
            data = seed;
            nextId = 0;
        }
        ANSWERS.clear();
        Hub.reset();
    }

    public static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---- request handling -------------------------------------------------------------------

    /** One request as the endpoints see it. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final String body;
        final long receivedAt;
        final HttpExchange exchange;
        private JSONObject json;

        Req(HttpExchange exchange, String path, String body, long receivedAt) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h;
            this.path = path;
            this.body = body;
            this.receivedAt = receivedAt;
        }

        /** The body as a JSON object; an empty body reads as {}. */
        JSONObject json() {
            if (json == null) {
                json = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
            }
            return json;
        }

        String str(String key) {
            return json().getString(key);
        }

        String form(String key) {
            return params(body).get(key);
        }

        String query(String key) {
            return params(exchange.getRequestURI().getRawQuery()).get(key);
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    /** A reply other than a plain JSON 200, e.g. the 400 of the OAuth call or a file. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    static Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static String toJson(Object o) {
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    static JSONObject success(Object msg) {
        JSONObject o = new JSONObject(true);
        o.put("type", "success");
        o.put("msg", msg);
        return o;
    }

    static JSONObject fail(Object msg) {
        JSONObject o = new JSONObject(true);
        o.put("type", "fail");
        o.put("msg", msg);
        return o;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        long receivedAt = System.currentTimeMillis();
        URI uri = exchange.getRequestURI();
        String path = uri.getRawPath() == null ? "" : uri.getRawPath();
        // A request target like "//api/airface/..." parses as authority "api" plus a path.
        if (uri.getScheme() == null && uri.getRawAuthority() != null) {
            path = "//" + uri.getRawAuthority() + path;
        }
        byte[] raw = readAll(exchange.getRequestBody());
        String body = new String(raw, StandardCharsets.UTF_8);
        String host = exchange.getRequestHeaders().getFirst("Host");
        String shortBody = body.replaceAll("\\s+", " ");
        if (shortBody.length() > 160) {
            shortBody = shortBody.substring(0, 160) + "...";
        }
        log(exchange.getRequestMethod() + " " + host + path + (shortBody.isEmpty() ? "" : " " + shortBody));
        // A slow network for a test: data "delays" maps a part of a request's path and query to
        // the milliseconds its reply takes.
        JSONObject delays = data.getJSONObject("delays");
        for (String part : delays == null ? Collections.<String>emptySet() : delays.keySet()) {
            if (uri.toString().contains(part)) {
                try {
                    Thread.sleep(delays.getLongValue(part));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        if (path.startsWith("/signalr/")) {
            exchange.setStreams(new ByteArrayInputStream(raw), null);
            Hub.handle(exchange);
            return;
        }

        Req req = new Req(exchange, path, body, receivedAt);
        Route route = ROUTES.get(path);
        if (route == null && path.startsWith(MEMBER_INFO)) {
            route = Api::memberInfo;
        }
        Reply reply;
        try {
            if (route == null) {
                reply = json(404, fail("not found: " + path));
            } else if (!OPEN.contains(path) && !validToken(req.header("Authorization"))) {
                reply = json(200, fail("token invalid"));
            } else if (ANSWERS.containsKey(path)) {
                reply = ANSWERS.get(path);
            } else {
                Object result;
                synchronized (LOCK) {
                    result = route.handle(req);
                }
                reply = result instanceof Reply ? (Reply) result : json(200, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, fail(e.toString()));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
        exchange.close();
    }

    static String issueToken() {
        String token = "at-" + UUID.randomUUID().toString().replace("-", "");
        TOKENS.add(token);
        return token;
    }

    private static boolean validToken(String authorization) {
        return authorization != null && authorization.startsWith("Bearer ")
                && TOKENS.contains(authorization.substring(7).trim());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> params(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq < 0) {
                    map.put(URLDecoder.decode(pair, "UTF-8"), "");
                } else {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    // ---- data ---------------------------------------------------------------------------------

    static File dataFile() {
        return new File(System.getProperty("standin.data", "stubs/backend/data.json"));
    }

    /** Blobs live next to the data file: blobs/<container>/<blobName>. */
    static File blobFile(String container, String name) {
        return new File(new File(dataFile().getAbsoluteFile().getParentFile(), "blobs"), container + File.separator + name);
    }

    private static JSONObject load() {
        try {
            String text = new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8);
            JSONObject seed = JSON.parseObject(text, Feature.OrderedField);
            resolveTimes(seed);
            return seed;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile().getAbsolutePath(), e);
        }
    }

    private static final Pattern MONTH_TIME = Pattern.compile("@M-(\\d+)/(\\d+) (.+)");
    private static final Pattern DAY_TIME = Pattern.compile("@D-(\\d+) (.+)");

    /** Turns the seed's relative times ("@M-1/12 09:20:00", "@D-0 10:00:00") into real ones. */
    private static void resolveTimes(Object node) {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            for (Map.Entry<String, Object> e : o.entrySet()) {
                if (e.getValue() instanceof String) {
                    e.setValue(resolveTime((String) e.getValue()));
                } else {
                    resolveTimes(e.getValue());
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i) instanceof String) {
                    a.set(i, resolveTime((String) a.get(i)));
                } else {
                    resolveTimes(a.get(i));
                }
            }
        }
    }

    /** A relative seed time, never later than a minute ago: the seed holds only the past. */
    private static String resolveTime(String value) {
        String t = relativeTime(value);
        String past = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        return t != value && t.compareTo(past) > 0 ? past : t;
    }

    private static String relativeTime(String value) {
        Calendar c = Calendar.getInstance();
        Matcher m = MONTH_TIME.matcher(value);
        if (m.matches()) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.add(Calendar.MONTH, -Integer.parseInt(m.group(1)));
            c.set(Calendar.DAY_OF_MONTH, Math.min(Integer.parseInt(m.group(2)), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
            return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " " + m.group(3);
        }
        m = DAY_TIME.matcher(value);
        if (m.matches()) {
            c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(m.group(1)));
            return new SimpleDateFormat("yyyy/MM/dd").format(c.getTime()) + " " + m.group(2);
        }
        return value;
    }

    static String now() {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
    }

    static String newId(String prefix) {
        nextId++;
        return prefix + "-" + nextId;
    }

    static JSONArray list(String key) {
        JSONArray a = data.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            data.put(key, a);
        }
        return a;
    }

    static JSONObject find(String listKey, String field, String value) {
        if (value == null) {
            return null;
        }
        for (Object o : list(listKey)) {
            JSONObject item = (JSONObject) o;
            if (value.equals(item.getString(field))) {
                return item;
            }
        }
        return null;
    }

    static JSONObject user(String id) {
        return find("users", "F_Id", id);
    }

    /** A robot by F_Id, or else by F_HardwareId. */
    static JSONObject robot(String id) {
        JSONObject r = find("robots", "F_Id", id);
        return r != null ? r : find("robots", "F_HardwareId", id);
    }

    static JSONObject hospital(String id) {
        return find("hospitals", "F_Id", id);
    }

    static String hospitalName(String hospitalId) {
        JSONObject h = hospital(hospitalId);
        return h == null ? null : h.getString("F_FullName");
    }

    static String departmentName(String hospitalId, String departmentId) {
        JSONObject h = hospital(hospitalId);
        if (h == null || departmentId == null) {
            return null;
        }
        for (Object o : h.getJSONArray("departments")) {
            if (departmentId.equals(((JSONObject) o).getString("F_Id"))) {
                return ((JSONObject) o).getString("F_FullName");
            }
        }
        return null;
    }

    static JSONObject procedure(String id) {
        return find("procedures", "Id", id);
    }

    /** The procedure holding robot operation id, or null. */
    static JSONObject procedureOf(String operationId) {
        for (Object o : list("procedures")) {
            if (operationIn((JSONObject) o, operationId) != null) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static JSONObject operationIn(JSONObject procedure, String operationId) {
        for (Object o : procedure.getJSONArray("Operations")) {
            if (((JSONObject) o).getString("Id").equals(operationId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }
}
