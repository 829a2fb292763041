/*
 * Stand-in for the call-centre signalling server at wss://test.example:7443/ (UrlConfig.REMOTE_URL,
 * service/WebSocketRTCService) and for the lane robots that call through it; part of the backend
 * stand-in (BackendServer). TLS with the PKCS12 keystore target/backend.p12 (password "changeit").
 * Messages are JSON {"event", "room_id", "session_id", "data", ...}:
 *   app → "oncall" (registration, data {user_id, user_name, park_auth, ...}) ← "oncall" {room_id}
 *   app → "recall" {session_id} ← "recall" {session_id, room_id} while that call lives, else "oncall"
 *   robot → "join" {session_id, room_id, data {car_park_id, plate_no, plate_color, serial_no, lane_no}}
 *   app → "accept" / "reject" / "bye"; app → "offer" ← "answer" {data.sdp.sdp} and a robot "ice_candidate"
 *   app → "screenShot" ← "sendpicurl" {upload_pic_url}: a picture served over HTTP
 *   server → "heartbeat" every 30 s, which the app echoes.
 * The robot is played by robotCall / robotAnswer / robotBye (also the /_ctl/ routes of CallCentreApi).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RtcSocket extends WebSocketServer {
    /** Every message received from the app, oldest first. */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** Robot calls by session id: {session_id, rooms, data, state: calling/accepted/rejected/ended}. */
    public final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger();
    private final CountDownLatch started = new CountDownLatch(1);
    private String lastSession;

    private RtcSocket(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    static RtcSocket start(BackendServer s, int port) throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/backend.p12")) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        RtcSocket socket = new RtcSocket(port);
        socket.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        socket.setReuseAddr(true);
        socket.start();
        socket.started.await(10, TimeUnit.SECONDS);
        new Timer("rtc-heartbeat", true).schedule(new TimerTask() {
            @Override
            public void run() {
                socket.heartbeat();
            }
        }, 30000, 30000);
        return socket;
    }

    /** The received messages of one event. */
    public List<JSONObject> received(String event) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : messages) if (event.equals(m.getString("event"))) list.add(m);
        return list;
    }

    /** The registered operator connection of a room, or null. */
    public WebSocket room(String roomId) {
        for (WebSocket c : getConnections()) {
            JSONObject op = c.getAttachment();
            if (op != null && roomId != null && roomId.equals(op.getString("room_id"))) return c;
        }
        return null;
    }

    /**
     * The robot of a lane (robot id or lane id, park optional) calls in with the vehicle at the
     * lane (plate given, else the lane's last trigger): "join" goes to every registered operator
     * whose park_auth holds the park. Returns the session id, or null (unknown lane, nobody online).
     */
    public String robotCall(String park, String lane, String plate) {
        JSONObject l = lane == null ? null : CallCentreApi.lane(park, lane);
        if (l == null) return null;
        List<WebSocket> to = new ArrayList<>();
        for (WebSocket c : getConnections()) {
            JSONObject op = c.getAttachment();
            if (op != null && ("," + op.getJSONObject("data").getString("park_auth") + ",").contains("," + l.get("carParkId") + ",")) to.add(c);
        }
        return to.isEmpty() ? null : join(to, CallCentreApi.robotData(l, plate));
    }

    /** The robot of the last unanswered NOTIFY_ROBOT_ONCALL joins the room that called it; session id or null. */
    public String robotAnswer() {
        JSONObject call = CallCentreApi.last(CallCentreApi.find("robotCalls", "answered", null));
        if (call == null) return null;
        call.put("answered", true);
        WebSocket c = room(call.getString("roomId"));
        JSONObject l = CallCentreApi.lane(call.getString("carParkId"), null, call.getString("laneNo"));
        return c == null || l == null ? null : join(List.of(c), CallCentreApi.robotData(l, null));
    }

    /** The robot hangs up: "bye" to the operators of the session (default the last one); session id or null. */
    public String robotBye(String sessionId) {
        JSONObject call = sessions.get(sessionId == null ? String.valueOf(lastSession) : sessionId);
        if (call == null) return null;
        call.put("state", "ended");
        for (Object room : call.getJSONArray("rooms")) {
            WebSocket c = room(String.valueOf(room));
            if (c != null) send(c, event("bye", call.getString("session_id"), (String) room));
        }
        return call.getString("session_id");
    }

    /** Sends a heartbeat to every connection (the app echoes it). */
    public void heartbeat() {
        broadcast(with(event("heartbeat", null, null), "time", CallCentreApi.now()).toJSONString());
    }

    private String join(List<WebSocket> to, JSONObject data) {
        String session = "S" + System.currentTimeMillis() + "-" + seq.incrementAndGet();
        JSONObject call = with(event(null, session, null), "data", data, "state", "calling", "rooms", new com.alibaba.fastjson.JSONArray());
        for (WebSocket c : to) {
            String room = c.<JSONObject>getAttachment().getString("room_id");
            call.getJSONArray("rooms").add(room);
            send(c, with(event("join", session, room), "data", data));
        }
        sessions.put(session, call);
        lastSession = session;
        return session;
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JSONObject m = JSON.parseObject(text);
        messages.add(m);
        JSONObject call = sessions.get(String.valueOf(m.getString("session_id")));
        String room = m.getString("room_id");
        switch (String.valueOf(m.getString("event"))) {
            case "recall":
                if (call != null && ("calling".equals(call.get("state")) || "accepted".equals(call.get("state")))) {
                    room = register(conn, m);
                    if (!call.getJSONArray("rooms").contains(room)) call.getJSONArray("rooms").add(room);
                    send(conn, event("recall", call.getString("session_id"), room));
                    break;
                }
                // no live call: a plain registration
            case "oncall":
                send(conn, event("oncall", null, register(conn, m)));
                break;
            case "accept":
                state(call, "accepted");
                break;
            case "reject":
                state(call, "rejected");
                break;
            case "bye":
                state(call, "ended");
                break;
            case "offer":
                // the robot answers the offer and gives one candidate of its own
                String offer = m.getJSONObject("data").getJSONObject("sdp").getString("sdp");
                JSONObject sdp = with(new JSONObject(), "type", "answer", "sdp", offer.replace("a=setup:actpass", "a=setup:active"));
                send(conn, with(event("answer", m.getString("session_id"), room), "data", with(new JSONObject(), "sdp", sdp)));
                send(conn, with(event("ice_candidate", m.getString("session_id"), room), "data", with(new JSONObject(), "sdpMid", "0", "sdpMLineIndex", 0,
                        "candidate", "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host")));
                break;
            case "screenShot":
                String url = CallCentreApi.image("shot-" + seq.incrementAndGet() + ".jpg");
                send(conn, with(event("sendpicurl", m.getString("session_id"), room), "upload_pic_url", url));
                break;
            default:
                // "ice_candidate", "remove-candidates", heartbeat echoes: kept in messages only
                break;
        }
    }

    /** Registers the connection as an operator; its room is the one it asks for or a new one. */
    private String register(WebSocket conn, JSONObject m) {
        String room = m.getString("room_id");
        if (room == null || room.isEmpty()) room = "room-" + seq.incrementAndGet();
        JSONObject data = m.getJSONObject("data");
        conn.setAttachment(with(new JSONObject(), "room_id", room, "data", data == null ? new JSONObject() : data));
        return room;
    }

    private static void state(JSONObject call, String state) {
        if (call != null) call.put("state", state);
    }

    private static JSONObject event(String event, String session, String room) {
        return CallCentreApi.with(new JSONObject(true), "event", event, "session_id", session, "room_id", room);
    }

    private static JSONObject with(JSONObject o, Object... kv) {
        return CallCentreApi.with(o, kv);
    }

    private static void send(WebSocket c, JSONObject m) {
        if (c.isOpen()) c.send(m.toJSONString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
