// Stand-in for the SignalR hub "webRtcHub" at https://signal.example/signalr/, written for this project. It speaks
// the small long-polling protocol of the com.zsoft.signala stand-in (stubs/lib/com/zsoft/signala/hubs/HubConnection):
//   GET  /signalr/negotiate               -> {"ConnectionId":"<id>"}
//   GET  /signalr/poll?connectionId=<id>  -> held up to 20 s, then [{"H":"webRtcHub","M":"receiveMessage","A":[..]},..]
//   POST /signalr/send?connectionId=<id>  <- {"H":..,"M":"<method>","A":[..],"I":n}  -> {"I":n} or {"I":n,"E":"error"}
//   GET  /signalr/abort?connectionId=<id> -> {}
// An unknown connection id gets 404, which the client reports through OnError (and then reconnects).
// Server-side members (devices such as robots) live in the same rooms and get their hub calls through Device.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Hub {

    /** A server-side member of a room. Called outside the hub's lock, on the thread of the request. */
    public interface Device {
        void onMessage(String method, JSONArray args);
    }

    private static final String HUB_NAME = "webRtcHub";
    /**
     * A held poll is answered after at most 20 s here, while an ASP.NET SignalR server by default
     * keeps a long poll open for up to its 110 s connection timeout.
     */
    private static final long POLL_HOLD_MS = 20000;
    private static final long DROP_AFTER_MS = 30000;

    private static class Connection {
        final String id = UUID.randomUUID().toString();
        String userId = "";
        String username = "";
        String type = "user";
        String uid = "0";
        Device device;
        final List<String> queue = new ArrayList<>();
        HttpExchange pendingPoll;
        long lastPoll = System.currentTimeMillis();
    }

    private static class Delivery {
        final Device device;
        final String method;
        final JSONArray args;

        Delivery(Device device, String method, JSONArray args) {
            this.device = device;
            this.method = method;
            this.args = args;
        }
    }

    private static final Map<String, Connection> connections = new LinkedHashMap<>();
    /** Room id (robot F_Id) to connection ids in join order. */
    private static final Map<String, List<String>> groups = new LinkedHashMap<>();
    private static boolean seeded;
    /** For tests and tries: null answers joins; "" leaves them unanswered; other text refuses them with it. */
    public static volatile String refuseJoin;
    /** For tests and tries: while true the hub answers every request with 503, as if it were down. */
    public static volatile boolean down;

    /** Answers held polls and drops silent connections; polls are answered from here, not from the request thread. */
    private static final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "hub-timer");
            t.setDaemon(true);
            return t;
        }
    });

    static {
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                dropSilent();
            }
        }, 10, 10, TimeUnit.SECONDS);
    }

    public static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String op = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        String id = query(ex, "connectionId");
        if (down) {
            respond(ex, 503, "{}");
            return;
        }
        switch (op) {
            case "negotiate": {
                // The negotiate reply carries only ConnectionId, while a real ASP.NET SignalR
                // server also returns a connection token, the protocol version and its timeout and
                // keep-alive settings.
                JSONObject reply = new JSONObject();
                reply.put("ConnectionId", connect());
                respond(ex, 200, reply.toJSONString());
                break;
            }
            case "poll":
                if (!poll(id, ex)) {
                    respond(ex, 404, "{}");
                }
                break;
            case "send": {
                JSONObject call = JSON.parseObject(readBody(ex));
                Object callId = call.get("I");
                String method = call.getString("M");
                JSONArray args = call.getJSONArray("A");
                Backend.log("hub " + id + " " + method + " " + args);
                JSONObject reply = new JSONObject();
                reply.put("I", callId);
                String error = invoke(id, method, args != null ? args : new JSONArray());
                if (error == null) {
                    respond(ex, 200, reply.toJSONString());
                } else if (error.equals("unknown connection")) {
                    respond(ex, 404, "{}");
                } else {
                    reply.put("E", error);
                    respond(ex, 200, reply.toJSONString());
                }
                break;
            }
            case "abort":
                abort(id);
                respond(ex, 200, "{}");
                break;
            default:
                respond(ex, 404, "{}");
                break;
        }
    }

    public static synchronized List<JSONObject> members(String room) {
        seed();
        List<JSONObject> list = new ArrayList<>();
        List<String> ids = groups.get(room);
        if (ids == null) {
            return list;
        }
        for (String id : ids) {
            Connection c = connections.get(id);
            JSONObject m = new JSONObject(true);
            m.put("Username", c.username);
            m.put("UserId", c.userId);
            m.put("ConnectionId", c.id);
            m.put("InCall", "false");
            m.put("DeviceId", c.device != null ? c.userId : "");
            m.put("IsDevice", c.device != null);
            m.put("Type", c.type);
            m.put("GroupName", room);
            m.put("Uid", c.uid);
            list.add(m);
        }
        return list;
    }

    /** How many app connections (not devices) the hub holds open. */
    public static synchronized int clients() {
        int n = 0;
        for (Connection c : connections.values()) {
            if (c.device == null) {
                n++;
            }
        }
        return n;
    }

    /** Adds a server-side member to a room and returns its connection id. Nobody is told about it. */
    public static synchronized String addDevice(String room, String type, String userId, Device d) {
        seed();
        Connection c = new Connection();
        c.type = type;
        c.userId = userId;
        c.username = userId;
        c.device = d;
        connections.put(c.id, c);
        group(room).add(c.id);
        return c.id;
    }

    /** Sends receiveMessage(envelope) to one connection. The envelope is a JSON object or its text. */
    public static void send(String connectionId, Object envelope) {
        List<Delivery> deliveries = new ArrayList<>();
        synchronized (Hub.class) {
            seed();
            Connection c = connections.get(connectionId);
            if (c != null) {
                receiveMessage(c, text(envelope), deliveries);
            }
        }
        run(deliveries);
    }

    /** Sends receiveMessage(envelope) to every member of a room, devices included. */
    public static void sendToGroup(String room, Object envelope) {
        List<Delivery> deliveries = new ArrayList<>();
        synchronized (Hub.class) {
            seed();
            toGroup(room, null, text(envelope), deliveries);
        }
        run(deliveries);
    }

    /** Stores a member's Agora uid and sends its rooms the updated GroupList. */
    public static synchronized void setUid(String connectionId, String uid) {
        seed();
        Connection c = connections.get(connectionId);
        if (c == null) {
            return;
        }
        c.uid = uid;
        List<Delivery> deliveries = new ArrayList<>();
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
            if (g.getValue().contains(connectionId)) {
                toGroup(g.getKey(), null, groupList(g.getKey()), deliveries);
            }
        }
        runLater(deliveries);
    }

    /** Drops every connection and room (held polls get 404, so clients reconnect), then re-adds the robots. */
    public static void reset() {
        List<HttpExchange> held = new ArrayList<>();
        synchronized (Hub.class) {
            for (Connection c : connections.values()) {
                if (c.pendingPoll != null) {
                    held.add(c.pendingPoll);
                }
            }
            connections.clear();
            groups.clear();
            Video.reset();
            refuseJoin = null;
            down = false;
            seeded = false;
            seed();
        }
        for (HttpExchange ex : held) {
            answer(ex, 404, "{}");
        }
    }

    /** Removes a member (a device too) from the hub and its rooms; nobody is told. */
    public static synchronized void drop(String connectionId) {
        Connection c = connections.get(connectionId);
        if (c != null) {
            remove(c);
        }
    }

    // ---- internals ----

    /** Adds a robot member for every robot that is not offline, once after start or reset. Call with the lock held. */
    private static void seed() {
        if (seeded) {
            return;
        }
        seeded = true;
        JSONArray robots = Backend.data().getJSONArray("robots");
        if (robots == null) {
            return;
        }
        for (int i = 0; i < robots.size(); i++) {
            JSONObject robot = robots.getJSONObject(i);
            if (!"0".equals(robot.getString("F_Status"))) {
                Robot.start(robot.getString("F_Id"));
                Video.start(robot.getString("F_Id"));
            }
        }
    }

    private static synchronized String connect() {
        seed();
        Connection c = new Connection();
        connections.put(c.id, c);
        return c.id;
    }

    /** Holds the poll until a message is queued or 20 s pass. Returns false for an unknown connection. */
    private static synchronized boolean poll(String id, final HttpExchange ex) {
        final Connection c = id != null ? connections.get(id) : null;
        if (c == null || c.device != null) {
            return false;
        }
        c.lastPoll = System.currentTimeMillis();
        if (c.pendingPoll != null) {
            flush(c);
        }
        c.pendingPoll = ex;
        if (!c.queue.isEmpty()) {
            flush(c);
        } else {
            timer.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (Hub.class) {
                        if (c.pendingPoll == ex) {
                            flush(c);
                        }
                    }
                }
            }, POLL_HOLD_MS, TimeUnit.MILLISECONDS);
        }
        return true;
    }

    /** Answers the held poll with everything queued. Call with the lock held. */
    private static void flush(Connection c) {
        final HttpExchange ex = c.pendingPoll;
        if (ex == null) {
            return;
        }
        c.pendingPoll = null;
        c.lastPoll = System.currentTimeMillis();
        final String body = "[" + String.join(",", c.queue) + "]";
        c.queue.clear();
        timer.execute(new Runnable() {
            @Override
            public void run() {
                answer(ex, 200, body);
            }
        });
    }

    private static synchronized void abort(String id) {
        Connection c = id != null ? connections.get(id) : null;
        if (c != null && c.device == null) {
            remove(c);
        }
    }

    private static synchronized void dropSilent() {
        long now = System.currentTimeMillis();
        for (Connection c : new ArrayList<>(connections.values())) {
            if (c.device == null && c.pendingPoll == null && now - c.lastPoll > DROP_AFTER_MS) {
                remove(c);
            }
        }
    }

    /** Removes a connection from the hub and its rooms. Call with the lock held. */
    private static void remove(Connection c) {
        connections.remove(c.id);
        for (Iterator<List<String>> it = groups.values().iterator(); it.hasNext(); ) {
            List<String> ids = it.next();
            ids.remove(c.id);
        }
        if (c.pendingPoll != null) {
            final HttpExchange ex = c.pendingPoll;
            c.pendingPoll = null;
            timer.execute(new Runnable() {
                @Override
                public void run() {
                    answer(ex, 404, "{}");
                }
            });
        }
    }

    /** Runs one hub method for a client. Returns null, or an error text. */
    private static String invoke(String id, String method, JSONArray a) {
        List<Delivery> deliveries = new ArrayList<>();
        synchronized (Hub.class) {
            seed();
            Connection caller = id != null ? connections.get(id) : null;
            if (caller == null) {
                return "unknown connection";
            }
            try {
                switch (method == null ? "" : method.toLowerCase(Locale.ROOT)) {
                    case "join":
                        if (refuseJoin == null) {
                            join(caller, a.getString(0), a.getString(1), a.getString(2), a.getString(3), deliveries);
                        } else if (!refuseJoin.isEmpty()) {
                            receiveMessage(caller, "{\"type\":\"fail\",\"msg\":{\"Type\":\"JoinResult\",\"Result\":"
                                    + JSON.toJSONString(refuseJoin) + "}}", deliveries);
                        }
                        break;
                    case "exit":
                        exit(caller, a.getString(0), a.getString(1), deliveries);
                        break;
                    case "sendmessage":
                        toOthers(a.getString(0), caller, "sendMessage", a, a.getString(2), a.getString(3), deliveries);
                        break;
                    case "sendmessageall":
                        toOthers(a.getString(0), caller, "sendMessageAll", a, a.getString(1), a.getString(2), deliveries);
                        break;
                    default:
                        return "unknown hub method " + method;
                }
            } catch (RuntimeException e) {
                return method + ": " + e;
            }
        }
        run(deliveries);
        return null;
    }

    private static void join(Connection caller, String userId, String username, String room, String type,
                             List<Delivery> deliveries) {
        caller.userId = userId;
        caller.username = username != null ? username : "";
        caller.type = type != null && !type.isEmpty() ? type : "user";
        List<String> ids = group(room);
        // A rejoin after a reconnect replaces the same user's earlier connection in the room.
        for (String other : new ArrayList<>(ids)) {
            Connection c = connections.get(other);
            if (c != caller && c.device == null && userId != null && userId.equals(c.userId)) {
                ids.remove(other);
                if ("0".equals(caller.uid)) {
                    caller.uid = c.uid;
                }
            }
        }
        if (!ids.contains(caller.id)) {
            ids.add(caller.id);
        }
        JSONObject joined = new JSONObject(true);
        joined.put("type", "success");
        joined.put("msg", "{\"Type\":\"JoinResult\"}");
        joined.put("userId", userId);
        joined.put("connectionId", caller.id);
        joined.put("groupName", room);
        toGroup(room, null, joined.toJSONString(), deliveries);
        toGroup(room, null, groupList(room), deliveries);
    }

    private static void exit(Connection caller, String userId, String room, List<Delivery> deliveries) {
        List<String> ids = groups.get(room);
        if (ids != null) {
            ids.remove(caller.id);
        }
        JSONObject exited = new JSONObject(true);
        exited.put("type", "success");
        exited.put("msg", "{\"Type\":\"ExitGroup\"}");
        exited.put("userId", userId);
        exited.put("groupName", room);
        String text = exited.toJSONString();
        receiveMessage(caller, text, deliveries);
        toGroup(room, null, text, deliveries);
    }

    /**
     * A client's sendMessage / sendMessageAll: devices get the hub call itself, other clients get
     * receiveMessage {"type":"success","msg":msg,"userId":userId}.
     */
    private static void toOthers(String room, Connection caller, String method, JSONArray args, String msg,
                                 String userId, List<Delivery> deliveries) {
        List<String> ids = groups.get(room);
        if (ids == null) {
            return;
        }
        JSONObject forwarded = new JSONObject(true);
        forwarded.put("type", "success");
        forwarded.put("msg", msg);
        forwarded.put("userId", userId);
        String text = forwarded.toJSONString();
        for (String id : ids) {
            Connection c = connections.get(id);
            if (c == caller) {
                continue;
            }
            if (c.device != null) {
                deliveries.add(new Delivery(c.device, method, (JSONArray) args.clone()));
            } else {
                enqueue(c, text);
            }
        }
    }

    private static String groupList(String room) {
        JSONArray list = new JSONArray();
        List<String> ids = groups.get(room);
        if (ids != null) {
            for (String id : ids) {
                Connection c = connections.get(id);
                JSONObject entry = new JSONObject(true);
                entry.put("Type", c.type);
                entry.put("connectionId", c.id);
                entry.put("Uid", c.uid);
                list.add(entry);
            }
        }
        JSONObject msg = new JSONObject(true);
        msg.put("Type", "GroupList");
        msg.put("Result", list.toJSONString());
        JSONObject envelope = new JSONObject(true);
        envelope.put("type", "success");
        envelope.put("msg", msg);
        return envelope.toJSONString();
    }

    private static void toGroup(String room, Connection except, String envelope, List<Delivery> deliveries) {
        List<String> ids = groups.get(room);
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            Connection c = connections.get(id);
            if (c != except) {
                receiveMessage(c, envelope, deliveries);
            }
        }
    }

    private static void receiveMessage(Connection c, String envelope, List<Delivery> deliveries) {
        if (c.device != null) {
            JSONArray args = new JSONArray();
            args.add(envelope);
            deliveries.add(new Delivery(c.device, "receiveMessage", args));
        } else {
            enqueue(c, envelope);
        }
    }

    private static void enqueue(Connection c, String envelope) {
        JSONObject message = new JSONObject(true);
        message.put("H", HUB_NAME);
        message.put("M", "receiveMessage");
        JSONArray args = new JSONArray();
        args.add(envelope);
        message.put("A", args);
        c.queue.add(message.toJSONString());
        flush(c);
    }

    private static List<String> group(String room) {
        List<String> ids = groups.get(room);
        if (ids == null) {
            ids = new ArrayList<>();
            groups.put(room, ids);
        }
        return ids;
    }

    private static String text(Object envelope) {
        return envelope instanceof String ? (String) envelope : JSON.toJSONString(envelope);
    }

    private static void run(List<Delivery> deliveries) {
        for (Delivery d : deliveries) {
            d.device.onMessage(d.method, d.args);
        }
    }

    /** For deliveries produced while a caller may hold the lock. */
    private static void runLater(final List<Delivery> deliveries) {
        if (deliveries.isEmpty()) {
            return;
        }
        timer.execute(new Runnable() {
            @Override
            public void run() {
                Hub.run(deliveries);
            }
        });
    }

    private static String query(HttpExchange ex, String name) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return null;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void respond(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers a held poll; the client may be gone already. */
    private static void answer(HttpExchange ex, int code, String body) {
        try {
            respond(ex, code, body);
        } catch (IOException | RuntimeException e) {
            ex.close();
        }
    }
}
