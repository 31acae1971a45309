// Stands in for the company's API server, which can't be had here: a small working replacement on
// 127.0.0.1 (port from stubs/data/server.properties) that answers the app's endpoints from the data
// set stubs/data/standin-data.json and its own state (SMS codes, sessions, sheets, logs). It also
// stands in for WeChat's code-for-token exchange and the prepay service; nothing is ever paid.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Endpoints (all JSON; the app's envelope is {code, message, data}):
 * POST api/login/sendCode {mobile}; POST api/login/login {mobile, validCode[, sourceType, openId,
 * overrideNeeded]}; POST api/login/third {sourceType, openId, accessToken}; POST api/login/pcode;
 * GET api/lock/keys; POST api/lock/default {keyId}; GET api/lock/password?lockId; GET
 * api/lock/setTime?lockId; POST api/lock/sheet {lockId, code, sheetId}; POST api/lock/log; GET
 * api/map/{cities, area, district, buzcircle, community, houses}; GET api/app/version and
 * api/app/download/FILE; POST api/pay/prepay {orderNo}; GET sns/oauth2/access_token.
 * A login answers a new `token` header; a token that is no longer its user's latest answers 503.
 */
public class StandInServer {

    private static final String DATA = "stubs/data/standin-data.json";
    private static final String SETTINGS = "stubs/data/server.properties";
    private static final String OWNER_KEY = "standin.server.http";
    private static final Pattern PHONE = Pattern.compile("1[34578]\\d{9}");
    private static StandInServer instance;

    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    private JsonObject data;
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> tokenUser = new HashMap<>();
    private final Map<String, String> latestToken = new HashMap<>();
    private final Map<String, String> wxCodes = new HashMap<>();
    private final List<JsonObject> sheets = new ArrayList<>();
    private final List<JsonObject> lockLogs = new ArrayList<>();
    private int serial;

    private StandInServer(int port) throws IOException {
        // A test sandbox with another class loader may have started one before: take the port over.
        Object old = System.getProperties().get(OWNER_KEY);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        System.getProperties().put(OWNER_KEY, http);
    }

    public static synchronized StandInServer ensureStarted() {
        // Another sandbox may have taken the port over since: take it back.
        if (instance == null || System.getProperties().get(OWNER_KEY) != instance.http) {
            try {
                Properties settings = new Properties();
                try (InputStream in = new FileInputStream(SETTINGS)) {
                    settings.load(in);
                }
                instance = new StandInServer(Integer.parseInt(settings.getProperty("port").trim()));
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
        }
        return instance;
    }

    public static StandInServer get() {
        return ensureStarted();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = ensureStarted();
        System.out.println("stand-in API server on http://127.0.0.1:" + server.http.getAddress().getPort() + "/");
        Thread.currentThread().join();
    }

    /**
     * Fresh state: the data file as it is on disk, no codes, sessions, sheets or logs.
     */
    public synchronized void reset() {
        try (Reader in = new InputStreamReader(new FileInputStream(DATA), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + DATA, e);
        }
        smsCodes.clear();
        tokenUser.clear();
        latestToken.clear();
        wxCodes.clear();
        sheets.clear();
        lockLogs.clear();
    }

    /**
     * The SMS code last sent to this phone (null if none is pending).
     */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * Signs the phone's user in as a login would and gives its token.
     */
    public synchronized String loginToken(String phone) {
        return newSession(user("mobile", phone).get("userId").getAsString());
    }

    /**
     * A WeChat authorization code for this open id, as the WeChat app hands one to the app.
     */
    public synchronized String wxAuthCode(String openId) {
        String code = hex(UUID.randomUUID().toString()).substring(0, 32);
        wxCodes.put(code, openId);
        return code;
    }

    /**
     * Set-time sheets {sheetId, lockId, userId, setTimeCmd, answer}, answer once the lock's reply came.
     */
    public synchronized List<JsonObject> sheets() {
        return new ArrayList<>(sheets);
    }

    /**
     * Uploaded lock logs as received, plus the uploader's userId.
     */
    public synchronized List<JsonObject> lockLogs() {
        return new ArrayList<>(lockLogs);
    }

    /**
     * The version served (live: a test may change it).
     */
    public synchronized JsonObject version() {
        return data.getAsJsonObject("version");
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            if (path.startsWith("/api/app/download/")) {
                download(ex, path.substring("/api/app/download/".length()));
                return;
            }
            synchronized (this) {
                reply = route(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, "服务器错误: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.token != null) {
            ex.getResponseHeaders().set("token", reply.token);
        }
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(HttpExchange ex, String path) throws IOException {
        Map<String, String> q = query(ex);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject in = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        if (path.equals("/sns/oauth2/access_token")) {
            return wxToken(q);
        }
        if (path.startsWith("/img/")) {
            return picture(path.substring("/img/".length()));
        }
        if (path.startsWith("/api/login/")) {
            switch (path) {
                case "/api/login/sendCode": return sendCode(str(in, "mobile"));
                case "/api/login/login": return login(in);
                case "/api/login/third": return thirdLogin(in);
                case "/api/login/pcode": return pictureCode();
                default: return new Reply(404, "接口不存在: " + path);
            }
        }
        if (path.equals("/api/app/version")) {
            JsonObject v = version().deepCopy();
            v.addProperty("dowmloadUrl", base + "api/app/download/" + str(v, "file"));
            return ok(v);
        }
        String token = ex.getRequestHeaders().getFirst("token");
        String userId = token == null || token.isEmpty() ? null : tokenUser.get(token);
        boolean current = userId != null && token.equals(latestToken.get(userId));
        if (token != null && !token.isEmpty() && !current || path.startsWith("/api/lock/") && !current) {
            return new Reply(503, "您的账号在其他设备登录，请重新登录");
        }
        MapSearch map = new MapSearch(data, q);
        switch (path) {
            case "/api/lock/keys": return keys(userId);
            case "/api/lock/default": return setDefault(userId, str(in, "keyId"));
            case "/api/lock/password": return password(userId, q.get("lockId"));
            case "/api/lock/setTime": return setTime(userId, q.get("lockId"));
            case "/api/lock/sheet": return sheet(userId, in);
            case "/api/lock/log": return lockLog(userId, in);
            case "/api/map/cities": return ok(map.cities());
            case "/api/map/area": return ok(map.area());
            case "/api/map/district": return ok(map.districts());
            case "/api/map/buzcircle": return ok(map.circles());
            case "/api/map/community": return ok(map.communities());
            case "/api/map/houses": return ok(map.houses(base));
            case "/api/pay/prepay": return prepay(str(in, "orderNo"));
            default: return new Reply(404, "接口不存在: " + path);
        }
    }

    // ---- login ----

    private Reply sendCode(String mobile) {
        JsonObject result = new JsonObject();
        if (!PHONE.matcher(mobile).matches()) {
            result.addProperty("msgCode", 1);
            result.addProperty("msgInfo", "手机号格式不正确");
            return ok(result);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        System.out.println("[stand-in server] SMS to " + mobile + ": 您的验证码是 " + code);
        result.addProperty("msgCode", 0);
        result.addProperty("msgInfo", "验证码已发送");
        return ok(result);
    }

    private Reply login(JsonObject in) {
        String mobile = str(in, "mobile");
        String code = smsCodes.get(mobile);
        if (code == null || !code.equals(str(in, "validCode"))) {
            return fail(400, "验证码错误，请重新输入");
        }
        JsonObject user = user("mobile", mobile);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("userId", "u" + (1001 + array("users").size()));
            user.addProperty("mobile", mobile);
            array("users").add(user);
        }
        String userId = str(user, "userId");
        String sourceType = str(in, "sourceType");
        String openId = str(in, "openId");
        if (!sourceType.isEmpty() && !openId.isEmpty()) {
            JsonObject account = account(Integer.parseInt(sourceType), openId);
            for (JsonElement e : array("thirdAccounts")) {
                JsonObject other = e.getAsJsonObject();
                if (other != account && str(other, "sourceType").equals(sourceType) && str(other, "userId").equals(userId)) {
                    if (!"true".equals(str(in, "overrideNeeded"))) {
                        JsonObject prompt = new JsonObject();
                        prompt.addProperty("code", 201);
                        prompt.addProperty("data", "该手机号已绑定其他" + sourceName(sourceType) + "账号，是否覆盖绑定?");
                        return Reply.json(prompt.toString());
                    }
                    other.addProperty("userId", "");
                }
            }
            account.addProperty("userId", userId);
        }
        smsCodes.remove(mobile);
        JsonObject result = new JsonObject();
        result.addProperty("userId", userId);
        result.addProperty("mobile", mobile);
        return ok(result).withToken(newSession(userId));
    }

    private Reply thirdLogin(JsonObject in) {
        String openId = str(in, "openId");
        if (openId.isEmpty() || !str(in, "sourceType").matches("[123]")) {
            return fail(400, "授权信息不完整");
        }
        JsonObject account = account(Integer.parseInt(str(in, "sourceType")), openId);
        JsonObject result = account.deepCopy();
        JsonObject user = user("userId", str(account, "userId"));
        result.remove("userId");
        result.addProperty("bound", user != null);
        if (user == null) {
            return ok(result);
        }
        result.addProperty("userId", str(user, "userId"));
        result.addProperty("mobile", str(user, "mobile"));
        return ok(result).withToken(newSession(str(user, "userId")));
    }

    private Reply pictureCode() throws IOException {
        // Four random digits drawn as seven-segment figures.
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] bars = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2}, {0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 10, 2}};
        BufferedImage image = new BufferedImage(80, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 36);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < 4; i++) {
            int digit = random.nextInt(10);
            for (int s = 0; s < 7; s++) {
                if ((segments[digit] >> s & 1) == 1) {
                    g.fillRect(6 + i * 18 + bars[s][0], 5 + bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        return png(image);
    }

    /**
     * The house photos and avatars the data names: a plain picture, one colour per name.
     */
    private Reply picture(String name) throws IOException {
        BufferedImage image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f)));
        g.fillRect(0, 0, 120, 90);
        g.dispose();
        return png(image);
    }

    private static Reply png(BufferedImage image) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new Reply(200, png.toByteArray(), "image/png");
    }

    // ---- lock ----

    private Reply keys(String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array("keys")) {
            JsonObject key = e.getAsJsonObject();
            if (!str(key, "userId").equals(userId)) continue;
            JsonObject lock = find("locks", "lockId", str(key, "lockId"));
            JsonObject item = new JsonObject();
            for (String name : new String[]{"lockId", "mac", "community", "building", "unit", "roomNum", "keyType"}) {
                item.add(name, lock.get(name));
            }
            String cipher = key.has("cipher") ? str(key, "cipher") : str(lock, "cipher");
            item.addProperty("key", hex(str(key, "keyId") + ":" + str(lock, "lockId")).substring(0, 48) + cipher);
            item.add("defaultKey", key.get("defaultKey"));
            item.add("keyId", key.get("keyId"));
            // The default key first.
            list.add(key.get("defaultKey").getAsInt() == 1 ? 0 : list.size(), item);
        }
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        JsonObject result = new JsonObject();
        result.add("lockAndKeyList", array);
        return ok(result);
    }

    private Reply setDefault(String userId, String keyId) {
        JsonObject key = find("keys", "keyId", keyId);
        JsonObject result = new JsonObject();
        if (key == null || !str(key, "userId").equals(userId)) {
            result.addProperty("errorCode", 1);
            result.addProperty("message", "钥匙不存在");
            return Reply.json(result.toString());
        }
        for (JsonElement e : array("keys")) {
            JsonObject k = e.getAsJsonObject();
            if (str(k, "userId").equals(userId)) k.addProperty("defaultKey", k == key ? 1 : 0);
        }
        result.addProperty("errorCode", 0);
        result.addProperty("message", "设置成功");
        return Reply.json(result.toString());
    }

    private Reply password(String userId, String lockId) {
        if (!hasKey(userId, lockId)) return new Reply(403, "没有这把锁的钥匙");
        JsonObject result = new JsonObject();
        result.addProperty("oncePwd", String.format("%08d", random.nextInt(100000000)));
        return ok(result);
    }

    private Reply setTime(String userId, String lockId) {
        if (!hasKey(userId, lockId)) return new Reply(403, "没有这把锁的钥匙");
        JsonObject lock = find("locks", "lockId", lockId);
        String sheetId = "SH" + (++serial);
        JsonObject sheet = new JsonObject();
        sheet.addProperty("sheetId", sheetId);
        sheet.addProperty("lockId", lockId);
        sheet.addProperty("userId", userId);
        sheet.addProperty("setTimeCmd", hex(sheetId + ":" + lockId).substring(0, 48) + str(lock, "timeCipher"));
        sheets.add(sheet);
        JsonObject setTimeData = new JsonObject();
        setTimeData.add("setTimeCmd", sheet.get("setTimeCmd"));
        setTimeData.addProperty("sheetId", sheetId);
        JsonObject result = new JsonObject();
        result.add("setTimeData", setTimeData);
        return ok(result);
    }

    private Reply sheet(String userId, JsonObject in) {
        for (JsonObject sheet : sheets) {
            if (str(sheet, "sheetId").equals(str(in, "sheetId")) && str(sheet, "lockId").equals(str(in, "lockId"))
                    && str(sheet, "userId").equals(userId)) {
                sheet.addProperty("answer", str(in, "code"));
                return ok(null);
            }
        }
        return new Reply(404, "工单不存在");
    }

    private Reply lockLog(String userId, JsonObject in) {
        if (!hasKey(userId, str(in, "lockId"))) return new Reply(403, "没有这把锁的钥匙");
        JsonObject log = in.deepCopy();
        log.addProperty("userId", userId);
        lockLogs.add(log);
        return ok(null);
    }

    private boolean hasKey(String userId, String lockId) {
        for (JsonElement e : array("keys")) {
            JsonObject key = e.getAsJsonObject();
            if (str(key, "userId").equals(userId) && str(key, "lockId").equals(lockId)) return true;
        }
        return false;
    }

    // ---- version, WeChat ----

    private void download(HttpExchange ex, String file) throws IOException {
        JsonObject v;
        synchronized (this) {
            v = version().deepCopy();
        }
        if (!file.equals(str(v, "file"))) {
            byte[] text = ("文件不存在: " + file).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, text.length);
            ex.getResponseBody().write(text);
            ex.close();
            return;
        }
        // The package's bytes: a repeatable pattern of the version's size.
        int size = v.get("size").getAsInt();
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(200, size);
        try (OutputStream out = ex.getResponseBody()) {
            byte[] chunk = new byte[8192];
            for (int sent = 0; sent < size; sent += chunk.length) {
                for (int i = 0; i < chunk.length; i++) chunk[i] = (byte) (sent + i);
                out.write(chunk, 0, Math.min(chunk.length, size - sent));
            }
        }
    }

    private Reply wxToken(Map<String, String> q) {
        String openId = wxCodes.remove(String.valueOf(q.get("code")));
        JsonObject result = new JsonObject();
        // Only the code, grant_type and a non-empty appid are checked in this stub; the secret
        // parameter is ignored and any appid is accepted, unlike WeChat, which rejects a request
        // whose appid or secret is wrong.
        if (openId == null || !"authorization_code".equals(q.get("grant_type")) || q.getOrDefault("appid", "").isEmpty()) {
            result.addProperty("errcode", 40029);
            result.addProperty("errmsg", "invalid code");
            return Reply.json(result.toString());
        }
        result.addProperty("access_token", hex("access:" + UUID.randomUUID()).substring(0, 40));
        result.addProperty("expires_in", 7200);
        result.addProperty("refresh_token", hex("refresh:" + UUID.randomUUID()).substring(0, 40));
        result.addProperty("openid", openId);
        result.addProperty("scope", "snsapi_userinfo");
        result.addProperty("unionid", "u" + hex("union:" + openId).substring(0, 27));
        return Reply.json(result.toString());
    }

    private Reply prepay(String orderNo) {
        if (orderNo.isEmpty()) return new Reply(400, "订单号不能为空");
        JsonObject wechat = data.getAsJsonObject("wechat");
        JsonObject pay = new JsonObject();
        pay.addProperty("appid", str(wechat, "appid"));
        pay.addProperty("noncestr", hex(UUID.randomUUID().toString()).substring(0, 32));
        pay.addProperty("package", "Sign=WXPay");
        pay.addProperty("partnerid", str(wechat, "partnerid"));
        pay.addProperty("prepayid", "wx" + System.currentTimeMillis() / 1000 + hex(orderNo).substring(0, 18));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // WeChat's signing: the fields in name order, then the API key, MD5 in upper case.
        StringBuilder signed = new StringBuilder();
        for (String name : new String[]{"appid", "noncestr", "package", "partnerid", "prepayid", "timestamp"}) {
            signed.append(name).append('=').append(str(pay, name)).append('&');
        }
        signed.append("key=").append(str(wechat, "apiKey"));
        pay.addProperty("sign", digest("MD5", signed.toString()).toUpperCase());
        return Reply.json(pay.toString());
    }

    // ---- helpers ----

    private JsonObject account(int sourceType, String openId) {
        for (JsonElement e : array("thirdAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("sourceType").getAsInt() == sourceType && str(a, "openId").equals(openId)) return a;
        }
        JsonObject a = new JsonObject();
        a.addProperty("sourceType", sourceType);
        a.addProperty("openId", openId);
        a.addProperty("nickname", sourceName(String.valueOf(sourceType)) + "用户" + openId.substring(Math.max(0, openId.length() - 4)));
        a.addProperty("headImage", "");
        a.addProperty("userId", "");
        array("thirdAccounts").add(a);
        return a;
    }

    private static String sourceName(String sourceType) {
        return "1".equals(sourceType) ? "QQ" : "2".equals(sourceType) ? "微信" : "新浪微博";
    }

    private String newSession(String userId) {
        String token = hex(userId + ":" + UUID.randomUUID()).substring(0, 32);
        tokenUser.put(token, userId);
        latestToken.put(userId, token);
        return token;
    }

    private JsonObject user(String field, String value) {
        return value.isEmpty() ? null : find("users", field, value);
    }

    private JsonObject find(String name, String field, String value) {
        for (JsonElement e : array(name)) {
            if (str(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    private static String str(JsonObject o, String name) {
        return MapSearch.str(o, name);
    }

    private static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    private static String hex(String text) {
        return digest("SHA-256", text);
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", 200);
        envelope.addProperty("message", "");
        envelope.add("data", data);
        return Reply.json(envelope.toString());
    }

    private static Reply fail(int code, String message) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("message", message);
        return Reply.json(envelope.toString());
    }

    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;
        String token;

        Reply(int status, String text) {
            this(status, text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }

        static Reply json(String json) {
            return new Reply(200, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        Reply withToken(String token) {
            this.token = token;
            return this;
        }
    }
}
