// Stand-in for the merchant back end and the upgrade release server, which can't be had here.
// A small HTTP server on this machine, held in memory: users, captchas, SMS codes, tokens, push
// client ids and the newest published release. The app reaches it through the run's proxy setting
// (http.proxyHost / http.proxyPort), so its base URL stays as the code gives it.
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StandInServer {

    public static class User {
        public final String username;
        public final String passwordMd5;
        public final String mobile;
        public final String shopId;
        public final String statusText;

        public User(String username, String password, String mobile, String shopId, String statusText) {
            this.username = username;
            this.passwordMd5 = md5(password);
            this.mobile = mobile;
            this.shopId = shopId;
            this.statusText = statusText;
        }
    }

    /** A received request, as the generic page endpoints saw it. */
    public static class Received {
        public String method;
        public String path;
        public String query;
        public Map<String, String> fields = new LinkedHashMap<>();
        public Map<String, byte[]> files = new LinkedHashMap<>();
        public String body;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    // Segments a..g of a seven-segment digit, as {x, y, w, h} on a 14x24 cell.
    private static final int[][] SEGMENTS = {{2, 0, 10, 2}, {12, 2, 2, 9}, {12, 13, 2, 9},
            {2, 22, 10, 2}, {0, 13, 2, 9}, {0, 2, 2, 9}, {2, 11, 10, 2}};
    private static final String[] DIGITS = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg",
            "acdefg", "abc", "abcdefg", "abcdfg"};

    private final HttpServer server;
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, User> tokens = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> pushClients = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Received> received = new ArrayList<>();
    private JSONObject release;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        addUser(new User("merchant", "snack123", "13800000000", "1001", "营业中"));
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points this JVM's HTTP traffic (the app's base URL and the upgrade server) at this server. */
    public StandInServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        return this;
    }

    public void addUser(User user) {
        users.put(user.username, user);
    }

    public String captchaFor(String deviceCode) {
        return captchas.get(deviceCode);
    }

    public String smsCodeFor(String mobile) {
        return smsCodes.get(mobile);
    }

    public Set<String> pushClientsOf(String shopId) {
        return pushClients.getOrDefault(shopId, Set.of());
    }

    /** Signs a user in as the login endpoints do, for a run that starts logged in. */
    public String issueToken(String username) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, users.get(username));
        return token;
    }

    public boolean isLoggedIn(String token) {
        return tokens.containsKey(token);
    }

    /** Serves bytes at /files/{name}. */
    public void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    /** Publishes a release: its APK is served at /upgrade/apk/{versionCode}.apk. */
    public void publishRelease(long versionCode, String versionName, String description, byte[] apk) {
        files.put("app-" + versionCode + ".apk", apk);
        JSONObject json = new JSONObject();
        json.put("versionCode", versionCode);
        json.put("versionName", versionName);
        json.put("description", description);
        json.put("downloadUrl", "http://upgrade.snack.example/files/app-" + versionCode + ".apk");
        release = json;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/sh/")) {
                api(exchange, path.substring(4), query);
            } else if (path.equals("/upgrade/latest")) {
                if (release == null) send(exchange, 404, "text/plain", "no release".getBytes());
                else send(exchange, 200, "application/json", release.toJSONString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                byte[] content = files.get(path.substring(7));
                send(exchange, 200, contentType(path), content);
            } else if (path.startsWith("/echo")) {
                echo(exchange, path, query);
            } else {
                JSONObject error = new JSONObject();
                error.put("error", "Not Found");
                error.put("path", path);
                send(exchange, 404, "application/json", error.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String deviceCode = exchange.getRequestHeaders().getFirst("deviceCode");
        if (path.equals("code/image")) {
            String code = String.format("%04d", RANDOM.nextInt(10000));
            captchas.put(String.valueOf(deviceCode), code);
            send(exchange, 200, "image/png", captchaPng(code));
            return;
        }
        if (path.equals("code/sms")) {
            if (!query.getOrDefault("mobile", "").matches("1[3-9]\\d{9}")) {
                reply(exchange, 400, "手机号码格式错误", null);
                return;
            }
            smsCodes.put(query.get("mobile"), String.format("%06d", RANDOM.nextInt(1000000)));
            reply(exchange, 200, "验证码已发送", null);
            return;
        }
        if (path.equals("login/within-reg") || path.equals("login/by-mobile")) {
            Map<String, String> form = readForm(exchange).fields;
            User user;
            if (path.equals("login/within-reg")) {
                String captcha = captchas.remove(String.valueOf(deviceCode));
                if (captcha == null || !captcha.equals(form.get("imageCode"))) {
                    reply(exchange, 400, "图形验证码错误", null);
                    return;
                }
                user = users.get(String.valueOf(form.get("username")));
                if (user == null || !user.passwordMd5.equalsIgnoreCase(String.valueOf(form.get("password")))) {
                    reply(exchange, 400, "用户名或密码错误", null);
                    return;
                }
            } else {
                String mobile = String.valueOf(form.get("mobile"));
                String sms = smsCodes.get(mobile);
                user = users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
                if (sms == null || !sms.equals(form.get("smsCode")) || user == null) {
                    reply(exchange, 400, "验证码错误", null);
                    return;
                }
                smsCodes.remove(mobile);
            }
            JSONObject data = new JSONObject();
            data.put("token", issueToken(user.username));
            reply(exchange, 200, "登录成功", data);
            return;
        }
        User user = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Token")));
        if (user == null) {
            reply(exchange, 401, "未登录或登录已过期", null);
            return;
        }
        if (path.equals("merchant/biz/shop/get-by-user")) {
            JSONObject shop = new JSONObject();
            shop.put("id", user.shopId);
            shop.put("statusText", user.statusText);
            reply(exchange, 200, "success", shop);
        } else if (path.equals("system/biz/user")) {
            JSONObject data = new JSONObject();
            data.put("username", user.username);
            data.put("mobile", user.mobile);
            data.put("shopId", user.shopId);
            reply(exchange, 200, "success", data);
        } else if (path.startsWith("getui/update-by-shop/") && path.endsWith("/" + user.shopId)) {
            pushClients.computeIfAbsent(user.shopId, k -> ConcurrentHashMap.newKeySet()).add(query.get("cid"));
            reply(exchange, 200, "success", null);
        } else if (path.startsWith("getui/remove-by-shop/") && path.endsWith("/" + user.shopId)) {
            pushClients.getOrDefault(user.shopId, ConcurrentHashMap.newKeySet()).remove(query.get("cid"));
            tokens.values().removeIf(u -> u == user);
            reply(exchange, 200, "success", null);
        } else {
            reply(exchange, 404, "接口不存在", null);
        }
    }

    /** The pages' own calls: answers what it received (method, query, fields, file sizes). */
    private void echo(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Received r = readForm(exchange);
        r.method = exchange.getRequestMethod();
        r.path = path;
        r.query = exchange.getRequestURI().getRawQuery();
        synchronized (received) {
            received.add(r);
        }
        JSONObject data = new JSONObject();
        data.put("method", r.method);
        data.put("query", query);
        data.put("fields", r.fields);
        Map<String, Integer> sizes = new LinkedHashMap<>();
        r.files.forEach((k, v) -> sizes.put(k, v.length));
        data.put("files", sizes);
        data.put("body", r.body);
        reply(exchange, 200, "success", data);
    }

    private static Received readForm(HttpExchange exchange) throws IOException {
        Received r = new Received();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        for (String value : exchange.getRequestHeaders().getOrDefault("Content-Type", List.of())) {
            if (value.startsWith("multipart/")) type = value;
        }
        r.body = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (fileName != null) r.files.put(name, bytes);
                else r.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
            r.body = null;
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            r.fields.putAll(parseQuery(r.body));
        } else if (type.startsWith("application/json") && r.body.startsWith("{")) {
            JSONObject.parseObject(r.body).forEach((k, v) -> r.fields.put(k, String.valueOf(v)));
        }
        return r;
    }

    private static String attribute(String headers, String key) {
        int start = headers.indexOf(" " + key + "=\"");
        if (start < 0) start = headers.indexOf(";" + key + "=\"");
        if (start < 0) return null;
        start += key.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg")) return "image/jpeg";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".pdf")) return "application/pdf";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void reply(HttpExchange exchange, int code, String msg, Object data) throws IOException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("msg", msg);
        json.put("data", data);
        send(exchange, 200, "application/json;charset=utf-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The captcha drawn as four seven-segment digits, so that a reader can type it. */
    private static byte[] captchaPng(String code) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0x33, 0x33, 0x33));
        for (int i = 0; i < code.length(); i++) {
            for (char segment : DIGITS[code.charAt(i) - '0'].toCharArray()) {
                int[] s = SEGMENTS[segment - 'a'];
                g.fillRect(12 + i * 20 + s[0], 8 + s[1], s[2], s[3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        new StandInServer(port).start();
        System.out.println("Stand-in back end on http://127.0.0.1:" + port);
    }
}
