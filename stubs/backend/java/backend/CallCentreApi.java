/*
 * Stand-in for the call-centre side of the app's backend (part of BackendServer): parks, lanes,
 * the device tree and live URLs, vehicle entry records and fees, plate corrections, gate
 * commands, robot screenshots, sign-in records, assistance logs, correction tasks, in-park
 * (second) corrections and the CP duty calls (parks, lane triggers, matches, gates, discounts).
 * Data: seed keys "parks", "lanes", "cameras", "entries", "triggers", "gateReasons",
 * "discountRules", "cashiers", "secondCorrections", "correctionTasks" and the logs the calls
 * append to ("signRecords", "remoteLogs", "gateLogs", "discountLogs", "plateCorrections",
 * "twiceCorrections", "flowLogs", "robotScreens", "laneImages", "robotCalls").
 * Entry, trigger and record times may be given as "minutesAgo" (fixed on first use).
 * Control routes for runs (the lane robot and the recognition queue are played here):
 *   POST /_ctl/robotCall?lane=MID|laneId[&park=..][&plate=..]  a robot calls in (join)
 *   POST /_ctl/robotAnswer        the robot of the last NOTIFY_ROBOT_ONCALL joins the caller's room
 *   POST /_ctl/robotBye[?session=..]  the robot hangs up
 *   POST /_ctl/correctionTask?lane=..[&park=..][&plate=..]  a task for GET_CORRECT_DATA
 *   GET  /_ctl/received           the HTTP requests and websocket messages received
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import javax.imageio.ImageIO;

public class CallCentreApi {
    static final String IMG = "http://test.example/images/cc/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final AtomicInteger seq = new AtomicInteger();
    private static BackendServer s;

    static void register(BackendServer server) {
        s = server;
        serveImages(s.data);
        // ---- parks and lanes (J13, J24, J25)
        s.route("/PortalParking/parking/autoComplete.do", r -> {
            // the park list of the session (UID cookie when there is one)
            JSONObject u = user(r);
            if (u == null && uid(r) != null) return with(fail(401, "登录已过期"), "resultObj", new JSONArray());
            return with(ok(), "resultObj", map(parks(u), p -> pick(p, "parkId", "parkName")));
        });
        s.route("/xb-manage-carpark/CarparkController/api/countCarpark.do", r -> {
            JSONArray ids = map(find("parks", r.param("field_name"), r.param("field_value")), p -> p.get("parkId"));
            return with(new JSONObject(), "data", with(new JSONObject(), "count", ids.size(), "carpark_ids", ids));
        });
        s.route("/PortalParking/ParkEquipments/queryFrameworkResourceList.do", r -> {
            String park = r.param("carParkId");
            JSONArray data = map(find("lanes", "carParkId", park), l -> with(new JSONObject(), "equipmentType", "access",
                    "externalObj", with(new JSONObject(), "lane_id", l.get("laneId"), "lane_name", l.get("laneName"), "mid", l.get("mid"), "inOutType", l.get("inOutType"))));
            data.addAll(map(find("cameras", "carParkId", park), c -> with(new JSONObject(), "equipmentType", "pancam",
                    "externalObj", with(new JSONObject(), "lane_id", c.get("laneId"), "series_no", c.get("series_no")))));
            return with(ok(), "data", data);
        });
        s.route("/BPParkManager/ParkEquipments/queryEquipmentsByPark.do", r -> {
            // park node → lane nodes → camera leaves (nodeType "4100", no childList)
            JSONObject p = park(r.param("carParkId"));
            if (p == null) return with(fail(404, "车场不存在"), "resultObj", new JSONArray());
            JSONArray lanes = map(find("lanes", "carParkId", p.get("parkId")), l -> node("L" + p.get("parkId") + "-" + l.get("laneId"), "2000",
                    with(new JSONObject(), "series_no", l.get("mid"), "lane_name", l.get("laneName"), "lane_id", l.get("laneId"), "mid", l.get("mid")),
                    map(find("cameras", "carParkId", p.get("parkId"), "laneId", l.get("laneId")),
                            c -> node(c.getString("nodeId"), "4100", pick(c, "series_no", "camera_type", "rtmp"), null))));
            JSONObject root = node("P" + p.get("parkId"), "1000", with(new JSONObject(), "car_park_id", p.get("parkId"), "car_park_name", p.get("parkName")), lanes);
            return with(ok(), "resultObj", new JSONArray().fluentAdd(root));
        });
        s.route("/BPParkManager/ParkEquipments/getLiveUrls.do", r ->
                with(new JSONObject(), "resultObj", map(find("cameras", "nodeId", r.param("node_id")), c -> pick(c, "rtmp"))));
        s.route("/milevia-blessing-b/milevia-equipment/pancam/flow/save", r -> {
            log("flowLogs", r.json());
            return with(new JSONObject(), "data", with(new JSONObject(), "code", "200"));
        });
        // ---- online / sign-in, robot call, assistance log (J14-J16, J26, J28)
        s.route("/SaaSCallCenter/signInTempController/signIn.do", r -> {
            if (user(r) == null) return fail(401, "登录已过期");
            log("signRecords", r.json());
            return ok();
        });
        s.route("/SaaSCallCenter/plateInfo/optWatch.do", r -> {
            // the robot of the lane (mid) is told to call the operator's room; it joins on /_ctl/robotAnswer
            JSONObject b = r.json();
            if (lane(b.getString("carParkId"), null, b.getString("laneNo")) == null) return fail(404, "该车道未绑定机器人");
            if (s.socket == null || s.socket.room(b.getString("roomId")) == null) return fail(400, "坐席未上线");
            log("robotCalls", b);
            return ok();
        });
        s.route("/SaaSCallCenter/assistRecord/optAssistNotes.do", r -> {
            log("remoteLogs", r.json());
            return ok();
        });
        // ---- vehicle record, fees, images, correction, gate (J17-J20)
        s.route("/SaaSCallCenter/plateInfo/getPlateNoInfo.do", r -> with(new JSONObject(), "data",
                user(r) == null ? new JSONArray() : map(matches(r, r.param("carParkId"), plate(r.param("plateNo")), false), CallCentreApi::carInfo)));
        s.route("/SaaSCallCenter/plateInfo/getErrorPlateNoInfo.do", r -> {
            List<JSONObject> list = user(r) == null ? new ArrayList<>() : matches(r, r.param("carParkId"), plate(r.param("plateNo")), true);
            int size = Math.max(1, num(r.param("pageSize"), 10)), from = (Math.max(1, num(r.param("curPage"), 1)) - 1) * size;
            return with(new JSONObject(), "data", map(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())), CallCentreApi::carInfo));
        });
        s.route("/SaaSCallCenter/plateInfo/getUnpaidInfo.do", r -> {
            JSONObject e = entry(r.param("carParkId"), plate(r.param("plateNo")));
            return e == null ? fail(404, "无在场记录") : with(ok(), "data", pick(fee(e), "enterTime", "receivedAmount", "discountedAmount", "actualAmount"));
        });
        s.route("/SaaSCallCenter/plateInfo/uploadImage.do", r -> {
            // the lane camera takes a picture of the vehicle at the lane
            JSONObject b = r.json(), l = lane(b.getString("carParkId"), b.getString("channelId"), b.getString("mid"));
            if (l == null) return fail(404, "车道不存在");
            String name = "lane-" + l.get("carParkId") + "-" + l.get("laneId") + "-" + seq.incrementAndGet() + ".jpg";
            log("laneImages", with(b, "channelId", l.get("laneId"), "imagePath", "cc/" + name, "realImagePath", image(name)));
            return ok();
        });
        s.route("/SaaSCallCenter/plateInfo/showImage.do", r -> {
            JSONObject img = last(find("laneImages", "carParkId", r.param("carParkId"), "channelId", r.param("channelId")));
            return with(new JSONObject(), "data", img == null ? new JSONObject() : pick(img, "realImagePath", "imagePath"));
        });
        s.route("/SaaSCallCenter/plateInfo/updatePlateNo.do", r -> {
            // the entry record (uuid, else park + billing plate) takes the corrected plate; the
            // plate read at the lane is linked to it (outPlateNo)
            JSONObject b = r.json();
            JSONObject e = first(find("entries", "uuid", b.getString("uuid")));
            if (e == null) e = entry(b.getString("carParkId"), plate(b.getString("billingId")));
            if (e == null) return fail(404, "无在场记录");
            if (b.getString("correctInPlateNo") != null && !b.getString("correctInPlateNo").isEmpty()) e.put("carcodo", b.getString("correctInPlateNo"));
            if (b.containsKey("correctInPlateColor")) e.put("plateColor", b.getString("correctInPlateColor"));
            e.put("outPlateNo", plate(b.getString("plateNo")));
            log("plateCorrections", with(b, "entryUuid", e.get("uuid")));
            return ok();
        });
        s.route("/SaaSCallCenter/plateInfo/optGate.do", r -> {
            JSONObject b = r.json();
            return lane(b.getString("carParkId"), b.getString("channelId"), b.getString("mid")) == null
                    ? fail(404, "车道不存在") : logged("gateLogs", b, ok());
        });
        s.route("/PortalParking/ParkEquipments/updateWatchPicUUID.do", r -> logged("robotScreens", r.json(), ok()));
        // ---- correction tasks, in-park second correction (J22, J23, J32)
        s.route("/BPParkManager/correct/queryList.do", r -> {
            // the recognition queue hands its oldest open task of the operator's parks to this operator
            String parks = "," + r.param("serialNo") + ",";
            for (Object o : list("correctionTasks")) {
                JSONObject t = (JSONObject) o;
                if (!t.containsKey("operatorId") && parks.contains("," + t.get("carParkId") + ",")) {
                    t.put("operatorId", r.param("operatorId"));
                    return with(new JSONObject(), "data", new JSONArray().fluentAdd(pick(t, "carParkId", "laneNo", "mid", "plateNo", "plateColor", "imagePath")));
                }
            }
            return with(new JSONObject(), "data", new JSONArray());
        });
        s.route("/SaaSCallCenter/depthRecognitionController/queyDepthRecognitionRecord.do", r -> {
            String parks = "," + r.param("car_park_id") + ",";
            JSONArray data = new JSONArray();
            if (user(r) != null) {
                for (JSONObject c : find("secondCorrections")) {
                    if (c.getIntValue("is_send") != 1 && parks.contains("," + c.get("car_park_id") + ",")) {
                        time(c, "in_time");
                        data.add(with(pick(c, "uid", "car_park_id", "img_path", "in_time", "plate_no", "cloud_plate_no", "reliability"),
                                "car_park_name", park(c.getString("car_park_id")).get("parkName")));
                    }
                }
            }
            return with(new JSONObject(), "data", data);
        });
        s.route("/BPParkManager/SaaSParkManageToOther/IssuedCorrectedPlateNoPo.do", r -> {
            // the corrected plate is issued to the park: the record and the entry of its plate take it
            JSONObject b = r.json(), c = first(find("secondCorrections", "uid", b.getString("uuid")));
            String plate = b.getString("correctInplateNo");
            if (c == null || plate == null || plate.isEmpty()) return fail(404, "记录不存在");
            c.put("corrected_plate_no", plate);
            JSONObject e = entry(c.getString("car_park_id"), c.getString("plate_no"));
            if (e != null) e.put("carcodo", plate);
            return logged("twiceCorrections", b, ok());
        });
        s.route("/SaaSCallCenter/depthRecognitionController/updateDepthRecognitionRecord.do", r -> {
            JSONObject b = r.json(), c = first(find("secondCorrections", "uid", b.getString("uid")));
            if (c == null) return fail(404, "记录不存在");
            c.putAll(pick(b, "is_reset_card", "is_send"));
            return ok();
        });
        // ---- CP duty (J25-J31)
        s.route("/cloudreport/Reports/getParkingInfo.shtml", r -> {
            JSONObject u = user(r);
            return with(new JSONObject(), "data", u == null ? new JSONArray() : map(parks(u), p -> with(pick(p, "provinceName", "isShowFirstWord"),
                    "parkinglotname", p.get("parkName"), "parkinglotno", p.get("parkId"))));
        });
        s.route("/cloudpark/cartrigger/queryCartrigger.shtml", r -> {
            // the last vehicle that triggered the lane
            JSONObject t = last(find("triggers", "carParkId", r.param("parkNo"), "laneId", r.param("channelId")));
            JSONArray list = new JSONArray();
            if (t != null) {
                time(t, "triggerTime");
                list.add(with(pick(t, "licensePlateNumber", "triggerTime", "imagePath"), "channelName", lane(t.getString("carParkId"), t.getString("laneId"), null).get("laneName")));
            }
            return with(new JSONObject(), "resCode", 0, "resMsg", "成功", "parkNo", list);
        });
        s.route("/cloudpark/charging/getCarinChargingResult.shtml", r -> {
            String park = r.param("parkNo");
            JSONArray data = map(matches(null, park, plate(r.param("licensePlateNumber")), true), e -> {
                JSONObject f = fee(e), l = lane(park, e.getString("laneId"), null);
                long min = f.getLongValue("minutes");
                return with(new JSONObject(), "guid", e.get("uuid"), "inTime", f.get("enterTime"), "licensePlateNumber", e.get("carcodo"),
                        "cost", f.get("cost"), "discountCost", f.get("discountedAmount"), "realCost", f.get("actualAmount"),
                        "parkTime", min / 60 + "小时" + min % 60 + "分钟", "imagePath", e.get("inCarImage"),
                        "channelName", l == null ? "" : l.get("laneName"), "channelId", num(e.getString("laneId"), 0));
            });
            return with(new JSONObject(), "resCode", 0, "resMsg", "成功", "parkNo", park, "data", data);
        });
        s.route("/cloudpark/openGate/OpenGateWayNoSerialNumber.shtml", r -> {
            JSONObject b = r.json();
            return lane(b.getString("parkNo"), b.getString("channelId"), null) == null
                    ? with(new JSONObject(), "response_code", 1, "response_msg", "通道不存在")
                    : logged("gateLogs", b, with(new JSONObject(), "response_code", 0, "response_msg", "成功"));
        });
        s.route("/SaaSCallCenter/userChargeRelatedController/queryCashierId.do", r -> {
            JSONObject c = user(r) == null ? null : first(find("cashiers", "carParkId", r.param("car_park_id")));
            return with(new JSONObject(), "data", with(new JSONObject(), "charge_user_id", c == null ? 0 : c.getIntValue("charge_user_id")));
        });
        s.route("/SaaSCallCenter/managerBill/checkReductionAuth.do", r -> {
            JSONObject p = park(r.param("pid"));
            return with(new JSONObject(), "data", with(new JSONObject(), "is_send_discount", p == null ? 0 : p.getIntValue("sendDiscount")));
        });
        s.route("/PortalParking/parking/queryoptReductionActual.do", r -> with(ok(), "data",
                map(find("discountRules", "carParkId", r.param("carParkId"), "actionType", r.param("actionType")), d -> pick(d, "sourceId", "discountName", "discountKind"))));
        s.route("/SaaSCallCenter/managerBill/modifyBill.do", r -> {
            // the rule reduces what the vehicle (by plate) still owes
            JSONObject b = r.json(), d = b.getJSONObject("data");
            JSONObject rule = first(find("discountRules", "carParkId", b.getString("pid"), "sourceId", d == null ? null : d.getString("discount_rule_source_id")));
            JSONObject e = entry(b.getString("pid"), plate(b.getString("plate_no")));
            if (rule == null || e == null) return fail(404, rule == null ? "减免规则不存在" : "无在场记录");
            JSONObject f = fee(e);
            int rest = f.getIntValue("actualAmount"), kind = rule.getIntValue("discountKind");
            int cut = Math.min(rest, kind == 4 ? rest : kind == 3 ? park(e.getString("carParkId")).getIntValue("hourRate") * rule.getIntValue("discountTime") / 60
                    : kind == 2 ? rest * (10 - rule.getIntValue("discount")) / 10 : rule.getIntValue("discountAmount"));
            e.put("discounted", e.getIntValue("discounted") + cut);
            return logged("discountLogs", with(b, "entryUuid", e.get("uuid"), "amount", cut), ok());
        });
        s.route("/SaaSCallCenter/plateInfo/queryReason.do", r -> {
            int size = num(r.param("pageSize"), 200), from = (Math.max(1, num(r.param("curPage"), 1)) - 1) * size;
            JSONArray data = new JSONArray();
            List<Object> reasons = list("gateReasons");
            for (int i = from; i < Math.min(from + size, reasons.size()); i++) data.add(with(new JSONObject(), "reason", reasons.get(i)));
            return with(new JSONObject(), "data", data);
        });
        // ---- control routes (the robot and the recognition queue)
        s.route("/_ctl/robotCall", r -> {
            String session = s.socket.robotCall(r.param("park"), r.param("lane"), r.param("plate"));
            return session == null ? fail(404, "车道不存在或无在线坐席") : with(ok(), "session_id", session);
        });
        s.route("/_ctl/robotAnswer", r -> {
            String session = s.socket.robotAnswer();
            return session == null ? fail(404, "无待应答的呼叫") : with(ok(), "session_id", session);
        });
        s.route("/_ctl/robotBye", r -> {
            String session = s.socket.robotBye(r.param("session"));
            return session == null ? fail(404, "无通话") : with(ok(), "session_id", session);
        });
        s.route("/_ctl/correctionTask", r -> {
            JSONObject t = addCorrectionTask(r.param("park"), r.param("lane"), r.param("plate"));
            return t == null ? fail(404, "车道不存在") : with(ok(), "data", t);
        });
        s.route("/_ctl/received", r -> with(new JSONObject(), "http", map(s.received, q -> with(new JSONObject(), "method", q.method,
                "host", q.host, "path", q.path, "body", q.body, "cookies", q.cookies)), "ws", s.socket == null ? new JSONArray() : s.socket.messages));
    }

    // ---- control helpers (also called by tests and RtcSocket)

    /** A lane by its robot id (mid) or lane id, in the given park or any park. */
    public static JSONObject lane(String park, String key) {
        for (JSONObject l : find("lanes")) {
            if ((park == null || park.equals(l.getString("carParkId"))) && (key.equals(l.getString("mid")) || key.equals(l.getString("laneId")))) return l;
        }
        return null;
    }

    /**
     * Adds an open correction task for the recognition queue (GET_CORRECT_DATA); null for an unknown
     * lane. A given plate is the vehicle now at the lane (a new trigger, as the CP duty page reads it).
     */
    public static JSONObject addCorrectionTask(String park, String laneKey, String plate) {
        JSONObject l = lane(park, laneKey);
        if (l == null) return null;
        if (plate != null) robotData(l, plate);
        String name = "task-" + seq.incrementAndGet() + ".jpg";
        return log("correctionTasks", with(new JSONObject(), "carParkId", l.get("carParkId"), "laneNo", l.get("laneId"), "mid", l.get("mid"),
                "plateNo", plate == null ? "京A12345" : plate, "plateColor", "1", "imagePath", image(name)));
    }

    /**
     * The data a lane robot sends with "join": {car_park_id, plate_no, plate_color, serial_no, lane_no}.
     * A given plate is a vehicle now at the lane (a new trigger); without one the last trigger's.
     */
    static JSONObject robotData(JSONObject l, String plate) {
        JSONObject t = last(find("triggers", "carParkId", l.get("carParkId"), "laneId", l.get("laneId")));
        if (plate != null) {
            t = log("triggers", with(new JSONObject(), "carParkId", l.get("carParkId"), "laneId", l.get("laneId"), "licensePlateNumber", plate,
                    "plateColor", "1", "imagePath", image("trigger-" + seq.incrementAndGet() + ".jpg")));
            t.put("triggerTime", t.get("time"));
        }
        return with(new JSONObject(), "car_park_id", l.get("carParkId"), "plate_no", t == null ? "" : t.get("licensePlateNumber"),
                "plate_color", t == null ? "1" : t.get("plateColor"), "serial_no", l.get("mid"), "lane_no", l.get("laneId"));
    }

    /** Serves a generated JPEG at http://test.example/images/cc/NAME and returns that URL. */
    static String image(String name) {
        s.route("/images/cc/" + name, r -> {
            BufferedImage img = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(name.hashCode() | 0x404040));
            g.fillRect(0, 0, 320, 180);
            g.setColor(new Color(0x1E5AC8));
            g.fillRect(110, 120, 100, 30);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", bos);
            return bos.toByteArray();
        });
        return IMG + name;
    }

    // ---- data helpers

    static JSONArray list(String key) {
        return (JSONArray) s.data.computeIfAbsent(key, k -> new JSONArray());
    }

    /** The objects of a list whose fields equal the given values (field, value, field, value...). */
    static List<JSONObject> find(String key, Object... kv) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : list(key)) {
            boolean match = true;
            for (int i = 0; i < kv.length; i += 2) match &= String.valueOf(kv[i + 1]).equals(String.valueOf(((JSONObject) o).get(kv[i])));
            if (match) out.add((JSONObject) o);
        }
        return out;
    }

    static JSONObject first(List<JSONObject> l) {
        return l.isEmpty() ? null : l.get(0);
    }

    static JSONObject last(List<JSONObject> l) {
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    /** Appends the object, stamped with the time, to a list of the data. */
    static JSONObject log(String key, JSONObject o) {
        o.put("time", now());
        list(key).add(o);
        return o;
    }

    static Object logged(String key, JSONObject o, Object answer) {
        log(key, o);
        return answer;
    }

    static JSONObject with(JSONObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject pick(JSONObject src, String... keys) {
        JSONObject o = new JSONObject(true);
        for (String k : keys) if (src.containsKey(k)) o.put(k, src.get(k));
        return o;
    }

    static <T> JSONArray map(List<T> l, Function<T, Object> f) {
        JSONArray out = new JSONArray();
        for (T o : l) out.add(f.apply(o));
        return out;
    }

    static JSONObject node(String id, String type, JSONObject ext, JSONArray children) {
        JSONObject n = with(new JSONObject(true), "nodeId", id, "nodeType", type, "externalObj", ext);
        return children == null ? n : with(n, "childList", children);
    }

    static JSONObject ok() {
        return BackendServer.message(200, "成功");
    }

    static JSONObject fail(int code, String msg) {
        return BackendServer.message(code, msg);
    }

    static int num(String v, int dflt) {
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            return dflt;
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** A time field of a record, fixed from "minutesAgo" the first time it is read. */
    static String time(JSONObject rec, String field) {
        if (rec.getString(field) == null) rec.put(field, LocalDateTime.now().minusMinutes(rec.getLongValue("minutesAgo")).format(TIME));
        return rec.getString(field);
    }

    static String uid(BackendServer.Request r) {
        for (String k : new String[]{"UID", "cookie_uid", "session_id"}) {
            if (r.param(k) != null && !r.param(k).isEmpty()) return r.param(k);
        }
        return r.cookies.get("UID");
    }

    /** The logged-in user of the request (UID parameter or cookie), or null. */
    static JSONObject user(BackendServer.Request r) {
        return AccountApi.user(uid(r));
    }

    static JSONObject park(String id) {
        return first(find("parks", "parkId", id));
    }

    /** The parks a user may see: those in the user's "parks" list, or all when it is empty or there is no user. */
    static List<JSONObject> parks(JSONObject u) {
        JSONArray allowed = u == null ? null : u.getJSONArray("parks");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : find("parks")) {
            if (allowed == null || allowed.isEmpty() || allowed.contains(p.get("parkId"))) out.add(p);
        }
        return out;
    }

    /** A lane of the park by lane id or robot id (mid). */
    static JSONObject lane(String park, String id, String mid) {
        for (JSONObject l : find("lanes", "carParkId", park)) {
            if (l.getString("laneId").equals(id) || l.getString("mid").equals(mid)) return l;
        }
        return null;
    }

    /** The app's plate for "no plate" (无…) is "openid". */
    static String plate(String p) {
        return p == null ? "" : p.startsWith("无") ? "openid" : p;
    }

    /** Differing characters of two plates (position by position, plus the length difference). */
    static int diff(String a, String b) {
        int d = Math.abs(a.length() - b.length());
        for (int i = 0; i < Math.min(a.length(), b.length()); i++) if (a.charAt(i) != b.charAt(i)) d++;
        return d;
    }

    static boolean exact(JSONObject e, String plate) {
        String c = e.getString("carcodo");
        return plate.equals(c) || plate.equals(e.getString("outPlateNo")) || plate.equals("openid") && c.startsWith("openid");
    }

    /**
     * Entry records of the park for the plate, in the request's startTime..endTime when given:
     * exact ones, or (fuzzy) also those differing in at most 2 characters or containing the text, closest first.
     */
    static List<JSONObject> matches(BackendServer.Request r, String park, String plate, boolean fuzzy) {
        String from = r == null ? null : r.param("startTime"), to = r == null ? null : r.param("endTime");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : find("entries", "carParkId", park)) {
            String t = time(e, "crdtm");
            if ((from == null || t.compareTo(from) >= 0) && (to == null || t.compareTo(to) <= 0) && (exact(e, plate)
                    || fuzzy && !plate.isEmpty() && (diff(plate, e.getString("carcodo")) <= 2 || e.getString("carcodo").contains(plate)))) out.add(e);
        }
        out.sort(Comparator.comparingInt(e -> exact(e, plate) ? 0 : diff(plate, e.getString("carcodo"))));
        return out;
    }

    /** The latest entry record of the plate in the park. */
    static JSONObject entry(String park, String plate) {
        JSONObject found = null;
        for (JSONObject e : find("entries", "carParkId", park)) {
            if (exact(e, plate) && (found == null || time(e, "crdtm").compareTo(time(found, "crdtm")) > 0)) found = e;
        }
        return found;
    }

    static JSONObject carInfo(JSONObject e) {
        time(e, "crdtm");
        return pick(e, "uuid", "carcodo", "crdtm", "plateColor", "inCarImage");
    }

    /** The fee of an entry: park hourRate per started hour (at least one), less "paid" and "discounted" (cents). */
    static JSONObject fee(JSONObject e) {
        long min = Math.max(0, Duration.between(LocalDateTime.parse(time(e, "crdtm"), TIME), LocalDateTime.now()).toMinutes());
        int cost = (int) Math.max(1, (min + 59) / 60) * park(e.getString("carParkId")).getIntValue("hourRate");
        int paid = e.getIntValue("paid"), disc = e.getIntValue("discounted");
        return with(new JSONObject(), "enterTime", e.get("crdtm"), "receivedAmount", paid, "discountedAmount", disc,
                "actualAmount", Math.max(0, cost - paid - disc), "cost", cost, "minutes", min);
    }

    private static void serveImages(Object o) {
        if (o instanceof JSONObject) ((JSONObject) o).values().forEach(CallCentreApi::serveImages);
        else if (o instanceof JSONArray) ((JSONArray) o).forEach(CallCentreApi::serveImages);
        else if (o instanceof String && ((String) o).startsWith(IMG)) image(((String) o).substring(IMG.length()));
    }
}
