/*
 * Stand-in for the account side of the app's backend (part of BackendServer): app update and
 * privacy agreement (CHECK_UPDATE) with the update download, login and sessions, menus, user
 * info, registration, password change and reset (slide check, SMS codes), push device tokens,
 * and the Aliyun OSS object store the OSS SDK uploads to.
 * Data: seed keys "users", "update", "devices" and "codes" (the codes an SMS, image or slide
 * check expects; tests read them there as the user would read the phone or the picture).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class AccountApi {
    /** UID issued at login → user name. A UID not in here is unknown or expired. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** OSS objects: host + path (bucket and object key) → bytes. */
    public static final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    /** Control for runs and tests: while set, the object store refuses uploads (no such bucket, 404). */
    public static volatile boolean ossRefuses;
    /** Control for tests: while set, an upload waits (up to 15 s) for it to be counted down, as one still running. */
    public static volatile CountDownLatch ossHold;
    private static final SecureRandom random = new SecureRandom();
    private static BackendServer server;
    /** 3x5 pixel digits 0-9, rows top to bottom, 3 bits a row. */
    private static final int[] DIGITS = {0x7b6f, 0x2c97, 0x73e7, 0x73cf, 0x5bc9, 0x79cf, 0x79ef, 0x7249, 0x7bef, 0x7bcf};

    static void register(BackendServer s) {
        server = s;
        s.route("/SaaSAPPUpgrade/manager/upgrade.do", r -> {
            JSONObject v = s.data.getJSONObject("update").getJSONObject(r.param("package_name"));
            if (v == null) return msg(404, "未找到应用");
            JSONObject d = (JSONObject) v.clone();
            d.put("is_update", String.valueOf(v.getIntValue("version_code") > Integer.parseInt(r.param("version_code"))));
            return ok(d);
        });
        s.route("/download/callcenter.apk", r -> ("stand-in apk, version "
                + s.data.getJSONObject("update").getJSONObject("com.milevia.callcenter").get("version_code")).getBytes(StandardCharsets.UTF_8));
        s.route("/SaaS-Platform/system/v1/loginController/userLogin.do", r -> {
            // after 3 wrong passwords the account needs a slide check (60000) with each try
            JSONObject u = find("userName", r.param("userName"));
            if (u != null && u.getIntValue("loginFails") >= 3 && !slideOk(r)) return msg(60000, "请完成滑动校验");
            if (u == null || !u.getString("password").equals(r.param("password"))) {
                if (u != null) u.put("loginFails", u.getIntValue("loginFails") + 1);
                return msg(401, "账号或密码错误");
            }
            u.remove("loginFails");
            String uid = new BigInteger(130, random).toString(32);
            sessions.put(uid, u.getString("userName"));
            JSONObject d = info(u).getJSONObject("resultObj");
            d.put("UID", uid);
            return ok(d);
        });
        s.route("/SaaS-Platform/system/v1/framework/queryMenuName.do", r -> {
            JSONObject u = user(r.param("UID"));
            return u == null ? msg(401, "登录已过期") : ok(u.getJSONArray("menus"));
        });
        BackendServer.Route userInfo = r -> {
            JSONObject u = user(r.param("UID"));
            return u == null ? "false" : info(u);
        };
        s.route("/SaaS-Platform/queryUserControls", userInfo);
        s.route("/SaaS-Platform/checkAuthority.do", userInfo);
        s.route("/Thor/UserRegisterController/updatePassword.do", r -> {
            JSONObject u = user(r.param("UID"));
            if (u == null) return msg(401, "登录已过期，请重新登录");
            if (!u.getString("password").equals(r.param("old_password"))) return msg(400, "原密码错误");
            u.put("password", r.param("password"));
            return msg(200, "修改成功");
        });
        s.route("/SaaS-Platform/system/v1/userController/obtainUserPhoneInfo.do", r -> {
            JSONObject u = find("userName", r.param("userName"));
            if (u == null) return msg(400, "账号不存在");
            return ok(obj("phoneNumber", u.getString("phone")));
        });
        s.route("/Thor/UserRegisterController/getImageCode.do", r -> {
            // 4 digits drawn in a 3x5 pixel font, each pixel 6x6
            String code = String.format("%04d", random.nextInt(10000));
            BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 40; j++) {
                    int k = (i - 4) / 24, col = (i - 4) % 24 / 6, row = (j - 5) / 6;
                    boolean on = i >= 4 && col < 3 && j >= 5 && row < 5 && (DIGITS[code.charAt(k) - '0'] >> (14 - row * 3 - col) & 1) == 1;
                    img.setRGB(i, j, on ? 0x1f3a60 : (i + j) % 7 == 0 ? 0xb0b0b0 : 0xf0f0f0);
                }
            }
            return ok(obj("image", png(img), "randomMilevia", challenge("img:", code)));
        });
        s.route("/Thor/UserRegisterController/verifyPhone.do", r ->
                find("phone", r.param("phoneNumber")) != null ? msg(400, "该手机号已注册") : msg(200, "手机号可注册"));
        s.route("/Thor/UserRegisterController/getAuthCode.do", r -> {
            boolean match = r.param("randomValue") != null && r.param("randomValue").equals(codes().remove("img:" + r.param("randomMilevia")));
            if (!match) return msg(400, "图形验证码错误");
            return sendCode(r.param("phoneNumber"));
        });
        s.route("/Thor/UserRegisterController/UserRegisterByPhone.do", r -> {
            String phone = r.param("phoneNumber");
            if (find("phone", phone) != null) return msg(400, "该手机号已注册");
            if (!checkCode(phone, r.param("verificationCode"))) return msg(400, "短信验证码错误");
            // the new account logs in with its phone number; it has no menus or parks until granted
            JSONArray users = s.data.getJSONArray("users");
            int id = 0;
            for (Object o : users) id = Math.max(id, ((JSONObject) o).getIntValue("id"));
            users.add(obj("id", id + 1, "userName", phone, "userNickname", phone, "password", r.param("password"),
                    "phone", phone, "parks", new JSONArray(), "menus", new JSONArray()));
            return msg(200, "注册成功");
        });
        BackendServer.Route slide = r -> {
            // a 300x120 picture with a 40x40 gap at (x, y); the piece is what was cut out
            int x = 60 + random.nextInt(200), y = 10 + random.nextInt(70);
            BufferedImage back = new BufferedImage(300, 120, BufferedImage.TYPE_INT_RGB);
            BufferedImage piece = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < 300; i++) {
                for (int j = 0; j < 120; j++) back.setRGB(i, j, (i / 30 + j / 30) % 2 == 0 ? 0x6fa8dc : 0xb6d7a8);
            }
            for (int i = 0; i < 40; i++) {
                for (int j = 0; j < 40; j++) {
                    piece.setRGB(i, j, back.getRGB(x + i, y + j));
                    back.setRGB(x + i, y + j, 0x404040);
                }
            }
            return ok(obj("backImage", png(back), "slidingImage", png(piece), "yHeight", y, "randomMilevia", challenge("slide:", x)));
        };
        s.route("/SaaS-Platform/system/v1/userController/generateVerifyCode.do", slide);
        s.route("/SaaS-Platform/system/v1/sms/getVerifyCode.do", slide);
        s.route("/SaaS-Platform/system/v1/userController/sendMessage.do", r -> {
            if (!slideOk(r)) return msg(60000, "滑动校验失败，请重新校验");
            if (find("phone", r.param("phoneNumber")) == null) return msg(400, "手机号未绑定账号");
            return sendCode(r.param("phoneNumber"));
        });
        s.route("/SaaS-Platform/system/v1/userController/modifyPwd.do", r -> {
            JSONObject u = find("userName", r.param("userName"));
            String phone = r.param("phoneNumber");
            if (u == null || !u.getString("phone").equals(phone) || !checkCode(phone, r.param("verificationCode"))) return msg(400, "验证码错误");
            if (!r.param("originalPassword").equals(r.param("confirmPassword"))) return msg(400, "两次密码输入不一致");
            u.put("password", r.param("originalPassword"));
            return msg(200, "修改成功");
        });
        s.route("/SaaS-Platform/system/v1/userController/saveUserDevice.do", r -> {
            JSONObject b = r.json();
            if (find("userName", b.getString("userId")) == null) return msg(400, "用户不存在");
            JSONArray devices = s.data.getJSONArray("devices");
            devices.removeIf(o -> Objects.equals(((JSONObject) o).get("userId"), b.get("userId"))
                    && Objects.equals(((JSONObject) o).get("appPackageName"), b.get("appPackageName")));
            b.put("time", System.currentTimeMillis());
            devices.add(b);
            return msg(200, "保存成功");
        });
        // Neither branch checks a request signature, credentials or whether the bucket exists,
        // unlike Aliyun OSS, which rejects an unsigned or wrongly signed PutObject or GetObject
        // with 403; here every PUT is stored under host and path.
        s.route("oss", r -> {
            // PutObject stores the body; GET (also with the presigned query) returns it
            if ("PUT".equals(r.method)) {
                if (ossRefuses) return null;
                if (ossHold != null) ossHold.await(15, TimeUnit.SECONDS);
                objects.put(r.host + r.path, r.raw);
                return new byte[0];
            }
            return objects.get(r.host + r.path);
        });
    }

    /** The user of a session id, or null when the UID is unknown or expired. */
    public static JSONObject user(String uid) {
        String name = uid == null ? null : sessions.get(uid);
        return name == null ? null : find("userName", name);
    }

    static JSONObject find(String field, String value) {
        for (Object o : server.data.getJSONArray("users")) {
            if (value != null && value.equals(((JSONObject) o).getString(field))) return (JSONObject) o;
        }
        return null;
    }

    /** {"resultObj":{id, userName, userNickname, phone}}: the user info of GET_USER_INFO / GET_USER_AUTH. */
    static JSONObject info(JSONObject u) {
        return obj("resultObj", obj("id", u.get("id"), "userName", u.get("userName"), "userNickname", u.get("userNickname"), "phone", u.get("phone")));
    }

    /** The message envelope, with the text also under "message" (ChangePwd, FindPwd and the slide check read it there). */
    static JSONObject msg(int code, String text) {
        JSONObject o = BackendServer.message(code, text);
        o.getJSONObject("message").put("message", text);
        return o;
    }

    static JSONObject ok(Object data) {
        JSONObject o = msg(200, "成功");
        o.put("data", data);
        return o;
    }

    static JSONObject obj(Object... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** A new image or slide check: its answer is kept in "codes" under prefix + the returned token (randomMilevia). */
    static String challenge(String prefix, Object answer) {
        String token = new BigInteger(80, random).toString(32);
        codes().put(prefix + token, answer);
        return token;
    }

    static JSONObject codes() {
        return server.data.getJSONObject("codes");
    }

    /** "Sends" a 6-digit SMS code to the phone: it is kept under the phone number in "codes". */
    static JSONObject sendCode(String phone) {
        codes().put(phone, String.format("%06d", random.nextInt(1000000)));
        return msg(200, "验证码已发送");
    }

    /** Whether the code expected under the key was given; a matched code is used up. */
    static boolean checkCode(String key, String given) {
        boolean match = given != null && given.equalsIgnoreCase(codes().getString(key));
        if (match) codes().remove(key);
        return match;
    }

    /** Whether randomValue (the slide distance in picture pixels) hits the gap of the puzzle randomMilevia; a puzzle counts once. */
    static boolean slideOk(BackendServer.Request r) {
        Object x = codes().remove("slide:" + r.param("randomMilevia"));
        String v = r.param("randomValue");
        return x != null && v != null && Math.abs(Integer.parseInt(v) - Integer.parseInt(x.toString())) <= 5;
    }

    static String png(BufferedImage image) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bos);
        return Base64.getEncoder().encodeToString(bos.toByteArray());
    }
}
