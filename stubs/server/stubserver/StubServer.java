/*
 * Stand-in for the SDK's account/pay server and the aggregate server, for tests and the example
 * only: HTTP on 127.0.0.1 at the port of Channel_HY_URL1 (channel_config.xml), HTTPS on
 * 127.0.0.1:443 for the aggregate hosts. State is kept in JDK collections in the system
 * properties, so every class loader (each Robolectric sandbox) shares it.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    @SuppressWarnings("unchecked")
    private static final Map<String, Object> STATE = (Map<String, Object>) System.getProperties()
            .computeIfAbsent("stubserver.state", k -> new ConcurrentHashMap<String, Object>());

    /** internal/config data; tests set flags here as the SDK reads them (strings, booleans, ints). */
    public static final Map<String, Object> config = shared("config");
    /** internal/checkVersion data {title, content, update_url}; empty means no update. */
    public static final Map<String, String> update = shared("update");
    /** Ports (the two channel hosts, 443) that a test has taken down: they answer 503. */
    @SuppressWarnings("unchecked")
    public static final Set<Integer> down = (Set<Integer>) STATE.computeIfAbsent("down", k -> ConcurrentHashMap.newKeySet());
    /** Aggregate replies: data, data2, msg2 (anti-addiction), default_uc_position, default_uc_y. */
    public static final Map<String, Object> aggregate = shared("aggregate");
    /** Replies a test sets by path in place of the stand-in's own: a Map as JSON, a String as it is. */
    public static final Map<String, Object> replies = shared("replies");

    private static final Map<String, Map<String, String>> accounts = shared("accounts");
    private static final Map<String, String> tokens = shared("tokens");
    private static final Map<String, String> codes = shared("codes");
    private static final Map<String, String> captchas = shared("captchas");
    private static final Map<String, Map<String, String>> orders = shared("orders");
    @SuppressWarnings("unchecked")
    private static final List<Map.Entry<String, Map<String, String>>> reports =
            (List<Map.Entry<String, Map<String, String>>>) STATE.computeIfAbsent("reports", k -> new CopyOnWriteArrayList<>());
    private static final AtomicInteger ids = (AtomicInteger) STATE.computeIfAbsent("ids", k -> new AtomicInteger(100000));
    private static final List<String> IMAGES = List.of("float_normal.png", "float_nobind.png", "x/1_03.png", "y/1_03.png");
    private static final String LOWER = "abcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom random = new SecureRandom();
    private static final String SECRET = grep("src/main/AndroidManifest.xml",
            "GGOD_APPSECRET\"\\s+android:value=\"([^\"]*)\"", "stub-secret");

    static {
        if (STATE.putIfAbsent("defaults", true) == null) {
            reset();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T shared(String name) {
        return (T) STATE.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /** Starts both listeners once per JVM on daemon threads; later calls do nothing. */
    public static synchronized void start() {
        if (STATE.putIfAbsent("started", true) != null) {
            return;
        }
        int port = Integer.parseInt(grep("src/main/assets/channel_config.xml",
                "<Channel_HY_URL1>\\s*https?://[^:/<]+:(\\d+)", "18080"));
        int port2 = Integer.parseInt(grep("src/main/assets/channel_config.xml",
                "<Channel_HY_URL2>\\s*https?://[^:/<]+:(\\d+)", "" + port));
        STATE.put("port", port);
        Executor pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", ex -> handle(ex, false));
            http.setExecutor(pool);
            HttpServer http2 = port2 == port ? null : HttpServer.create(new InetSocketAddress("127.0.0.1", port2), 0);
            if (http2 != null) {
                http2.createContext("/", ex -> handle(ex, false));
                http2.setExecutor(pool);
            }
            HttpsServer https = null;
            try {
                char[] pass = "changeit".toCharArray();
                KeyStore ks = KeyStore.getInstance(new File("target/stub-server.p12"), pass);
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, pass);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", ex -> handle(ex, true));
                https.setExecutor(pool);
            } catch (Exception e) {
                System.err.println("StubServer: no HTTPS aggregate server: " + e);
            }
            // A server's dispatcher thread inherits daemon status from the thread that starts it.
            HttpsServer secure = https;
            Thread starter = new Thread(() -> {
                http.start();
                if (http2 != null) {
                    http2.start();
                }
                if (secure != null) {
                    secure.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException e) {
            STATE.remove("started");
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Clears all accounts, tokens, codes, captchas, orders, reports, replies and the update; restores the defaults. */
    public static void reset() {
        for (Map<?, ?> m : List.of(accounts, tokens, codes, captchas, orders, update, config, aggregate, replies)) {
            m.clear();
        }
        reports.clear();
        down.clear();
        config.putAll(map("devicelogin", "0", "simulator_register", "0", "show_terms", "1", "show_real", "0",
                "local_mobile_login", false, "is_captcha", false, "is_alert_terms", false, "is_show_bubbles", false,
                "activity_exchange_num", 0, "register_type", "0", "login_type", "2"));
        aggregate.putAll(map("data", true, "data2", false, "msg2", "stub anti-addiction notice",
                "default_uc_position", "1", "default_uc_y", "0.5"));
    }

    public static int port() {
        return (Integer) STATE.getOrDefault("port", 18080);
    }

    /** The last code sent to this phone or email, or null. */
    public static String lastCode(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    /** The captcha text for this uuid until a registration uses it, or null. */
    public static String captcha(String uuid) {
        return captchas.get(uuid);
    }

    /** Marks an order paid; false if there is no such order. */
    public static boolean markPaid(String orderId) {
        return orders.getOrDefault(orderId, new HashMap<>()).put("paid", "1") != null;
    }

    /** Every data/* report in arrival order: its path (e.g. "data/install") and parameters; filter by path to count. */
    public static List<Map.Entry<String, Map<String, String>>> reports() {
        return reports;
    }

    /** Adds an account (phone and email may be null) and returns its user_id. */
    public static String addAccount(String username, String password, String phone, String email) {
        String id = String.valueOf(ids.incrementAndGet());
        accounts.put(username, new ConcurrentHashMap<>(map("username", username, "password", password, "user_id", id,
                "phone", phone == null ? "" : phone, "email", email == null ? "" : email, "name", "", "identity", "")));
        return id;
    }

    /** The live account record (username, password, user_id, phone, email, name, identity), or null. */
    public static Map<String, String> account(String username) {
        return accounts.get(username);
    }

    /** Issues a live access token for an account, as a login does. */
    public static String tokenFor(String username) {
        String t = String.format("%016x%016x", random.nextLong(), random.nextLong());
        tokens.put(t, username);
        return t;
    }

    private static void handle(HttpExchange ex, boolean aggregateHost) throws IOException {
        int status = 200;
        Object r;
        try {
            if (down.contains(ex.getLocalAddress().getPort())) {
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            }
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> p = params(ex);
            String image = path.startsWith("39login/images/") ? path.substring(15) : "";
            r = path.isEmpty() ? "ok"
                    : replies.containsKey(path) ? replies.get(path)
                    : aggregateHost ? aggregate(path, p)
                    : IMAGES.contains(image) ? png(new int[] {0x3366cc, 0xee7722, 0x33aa55, 0x8844aa}[IMAGES.indexOf(image)])
                    : path.equals("store/index") || path.startsWith("center/") ? page(path, p)
                    : api(path, p);
            if (r == null) {
                status = 404;
                r = fail("not found");
            }
        } catch (Exception e) {
            status = 500;
            r = fail(String.valueOf(e));
        }
        byte[] body = r instanceof byte[] ? (byte[]) r : (r instanceof String ? r : json(r)).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/png"
                : r instanceof String ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, Object> aggregate(String path, Map<String, String> p) {
        if (path.startsWith("Api/Data/anti_addiction/package_id/")) {
            return map("data", aggregate.get("data"), "data2", aggregate.get("data2"), "msg2", aggregate.get("msg2"),
                    "package_id", path.substring(path.lastIndexOf('/') + 1));
        }
        return !path.equals("api/security/uc_position") ? null
                : ok(map("default_uc_position", aggregate.get("default_uc_position"), "default_uc_y", aggregate.get("default_uc_y")));
    }

    private static Map<String, Object> api(String path, Map<String, String> p) throws Exception {
        if (p.containsKey("sign") && !p.get("sign").equalsIgnoreCase(sign(p))) {
            return fail("bad sign");
        }
        String phone = p.get("phone");
        Map<String, String> a = accounts.get(tokens.getOrDefault(p.get("access_token"), ""));
        switch (path) {
            case "internal/config":
                return ok(new HashMap<>(config));
            case "internal/checkVersion":
                return update.isEmpty() ? fail("no update") : ok(new HashMap<>(update));
            case "internal/sendSms":
            case "personal/sendSms":
            case "oauth2/sendMobileVerifyCode":
                return sendCode(phone, phone.matches("1\\d{10}"));
            case "personal/sendEmail":
                return sendCode(p.get("email"), p.get("email").matches("[^@\\s]+@[^@\\s]+\\.\\w+"));
            case "internal/checkPhoneIsBind":
            case "oauth2/checkMobile": {
                Map<String, String> b = find("phone", path.startsWith("internal") ? p.get("username") : phone);
                return b == null ? fail("phone not bound") : ok(map("username", b.get("username")));
            }
            case "internal/checkPhoneToken":
                return codeOk(phone, p.get("token")) ? ok(null) : fail("wrong code");
            case "oauth2/login": {
                Map<String, String> b = accounts.get(p.get("username"));
                if (b == null || !b.get("password").equals(p.get("password"))) {
                    return fail(b == null ? "no such user" : "wrong password");
                }
                return ok(login(b, false));
            }
            case "oauth2/logout":
                return tokens.remove(p.get("username")) != null ? ok(null) : fail("not logged in");
            case "oauth2/register": {
                String u = p.get("username");
                String c = captchas.get(p.get("uuid"));
                if (u.isEmpty() || p.get("password").isEmpty()) {
                    return fail("username and password required");
                } else if (accounts.containsKey(u)) {
                    return fail("username already exists");
                } else if (List.of("true", "1").contains(String.valueOf(config.get("is_captcha")))
                        && (c == null || !c.equalsIgnoreCase(p.get("code")))) {
                    return fail("wrong captcha");
                }
                captchas.remove(p.get("uuid"));
                return ok(map("user_id", addAccount(u, p.get("password"), null, null), "username", u));
            }
            case "Oauth2/randomMember": {
                String u;
                do {
                    u = "hy" + text("0123456789", 8);
                } while (accounts.containsKey(u));
                return ok(map("username", u, "password", text(LOWER, 8)));
            }
            case "oauth2/getCodeImage":
                if (p.get("uuid").isEmpty()) {
                    return fail("uuid required");
                }
                captchas.put(p.get("uuid"), text("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 4));
                return ok("data:image/png;base64," + Base64.getEncoder().encodeToString(png(0x999999)));
            case "oauth2/mobileVerifyCodeLogin":
                return codeOk(phone, p.get("code")) ? ok(phoneLogin(phone)) : fail("wrong code");
            case "oauth2/dypnsapiLogin": {
                // A carrier token names its phone when it holds 11 digits; otherwise the token picks one.
                String t = p.get("code");
                Matcher m = Pattern.compile("1\\d{10}").matcher(t);
                return t.isEmpty() ? fail("no carrier token")
                        : ok(phoneLogin(m.find() ? m.group() : String.format("139%08d", Math.floorMod(t.hashCode(), 100000000))));
            }
            case "user/identity":
                if (a == null || p.get("name").isEmpty() || !p.get("identity").matches("\\d{17}[\\dXx]")) {
                    return fail(a == null ? "not logged in" : p.get("name").isEmpty() ? "name required" : "invalid ID number");
                }
                a.put("name", p.get("name"));
                a.put("identity", p.get("identity"));
                return ok(null);
            case "personal/config":
                return a == null ? fail("not logged in") : ok(map("is_red", a.get("phone").isEmpty()));
            case "personal/findPwdForPhone":
            case "personal/findPwdForEmail": {
                String key = path.endsWith("Phone") ? "phone" : "email";
                Map<String, String> b = find(key, p.get(key));
                if (!codeOk(p.get(key), p.get("code")) || b == null) {
                    return fail(b == null ? "no account with this " + key : "wrong code");
                } else if (p.get("newpwd").isEmpty() || !p.get("newpwd").equals(p.get("newpwd2"))) {
                    return fail("new passwords empty or different");
                }
                b.put("password", p.get("newpwd"));
                return ok(map("username", b.get("username")));
            }
            case "pay/createOrder": {
                if (a == null) {
                    return fail("not logged in");
                }
                String id = "SO" + System.currentTimeMillis() + ids.incrementAndGet();
                orders.put(id, new ConcurrentHashMap<>(map("username", a.get("username"), "product_id", p.get("product_id"),
                        "amount", p.get("account"), "app_order_id", p.get("app_order_id"), "paid", "0")));
                return ok(map("order_id", id));
            }
            case "pay/unifiedCheck": {
                Map<String, String> o = orders.get(p.get("order_id"));
                boolean paid = o != null && o.get("paid").equals("1");
                // The pay page counts success with code 201 as paid.
                return o == null ? fail("no such order") : map("success", true, "msg", paid ? "paid" : "order not paid", "code", paid ? 201 : 200);
            }
            case "data/install":
            case "data/login":
            case "data/level":
            case "data/create_role":
                reports.add(Map.entry(path, new HashMap<>(p)));
                return ok(null);
            default:
                return null;
        }
    }

    /** The pay, find-password and user-center pages, with buttons for their window.android bridges. */
    private static String page(String path, Map<String, String> p) {
        String id = p.get("orderId");
        Map<String, String> o = orders.get(id);
        String u = tokens.get(p.get("access_token"));
        String call = button("Call service", "startCallPhone('{\"phone\":\"4000000000\"}')");
        String body = switch (path) {
            case "center/forgetpassword" -> "<p>Call customer service to reset your password.</p>"
                    + button("Set title", "startTitle('{\"title\":\"Find password\"}')") + call
                    + button("Back to login", "startLoginOut('')");
            case "center/index" -> "<p>" + (u == null ? "Not logged in" : "Account " + esc(u) + ", role "
                    + esc(p.get("role_name"))) + "</p>" + button("Logout", "logout('')")
                    + button("Change password", "changePassword('')") + button("Hide red point", "hideRedPoint('')")
                    + button("Open box", "openBox('{\"bundle_id\":\"com.example.box\",\"download_url\":\"\",\"startUrl\":\"\"}')")
                    + button("Open browser", "openBrowser('http://127.0.0.1:" + port() + "/')") + call
                    + button("Cancel authorization", "cancelAuthorization('')") + button("Close", "close('')");
            case "store/index" -> o == null ? null : "<p>Order " + esc(id) + ", amount " + esc(o.get("amount")) + ", "
                    + (o.get("paid").equals("1") ? "paid" : "unpaid") + "</p>" + button("Pay result", "payResult('" + id + "')")
                    + button("Close", "closeWebView('" + id + "')");
            default -> null;
        };
        return body == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                + "</title></head><body>" + body + "</body></html>";
    }

    private static String button(String label, String script) {
        return "<p><button onclick=\"android." + esc(script) + "\">" + label + "</button></p>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static Map<String, Object> sendCode(String to, boolean valid) {
        if (!valid) {
            return fail("invalid phone or email");
        }
        codes.put(to, text("0123456789", 6));
        return ok(null);
    }

    private static boolean codeOk(String to, String code) {
        return !code.isEmpty() && code.equals(codes.get(to));
    }

    private static Map<String, String> find(String field, String value) {
        return accounts.values().stream().filter(a -> !value.isEmpty() && value.equals(a.get(field))).findFirst().orElse(null);
    }

    /** Logs into the account bound to this phone, creating it first if there is none. */
    private static Map<String, Object> phoneLogin(String phone) {
        Map<String, String> a = find("phone", phone);
        if (a == null) {
            String u = accounts.containsKey(phone) ? "hy" + phone : phone;
            addAccount(u, text(LOWER, 8), phone, null);
            return login(accounts.get(u), true);
        }
        return login(a, false);
    }

    private static Map<String, Object> login(Map<String, String> a, boolean isNew) {
        return map("user_id", a.get("user_id"), "access_token", tokenFor(a.get("username")), "username", a.get("username"),
                "password", a.get("password"), "isbindphone", a.get("phone").isEmpty() ? "0" : "1",
                "isidentity", a.get("identity").isEmpty() ? "0" : "1", "is_new", isNew);
    }

    /** Like WebApi.buildSign with Md5Util: md5 of secret + sorted key+value pairs, platform charset, upper-case hex. */
    private static String sign(Map<String, String> p) throws Exception {
        StringBuilder b = new StringBuilder(SECRET);
        new TreeMap<>(p).forEach((k, v) -> b.append(k.equals("sign") ? "" : k + v));
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b.toString().getBytes())));
    }

    /** Query and form-encoded body parameters; a missing one reads as "". */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        String query = ex.getRequestURI().getRawQuery();
        String all = (query == null ? "" : query) + "&" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String s : all.split("&")) {
            int eq = s.indexOf('=');
            if (!s.isEmpty()) {
                p.put(URLDecoder.decode(eq < 0 ? s : s.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(s.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static Map<String, Object> ok(Object data) {
        return map("success", true, "msg", "ok", "data", data == null ? Map.of() : data);
    }

    private static Map<String, Object> fail(String msg) {
        return map("success", false, "msg", msg);
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], (V) kv[i + 1]);
        }
        return m;
    }

    private static String json(Object o) {
        if (o == null || o instanceof Boolean || o instanceof Number) {
            return String.valueOf(o);
        } else if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            ((Map<?, ?>) o).forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(json(String.valueOf(k))).append(':').append(json(v)));
            return b.append('}').toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return b.append('"').toString();
    }

    private static String text(String alphabet, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return b.toString();
    }

    /** A 48x48 square of one colour. */
    private static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[48 * 48];
        Arrays.fill(px, rgb);
        img.setRGB(0, 0, 48, 48, px, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String grep(String file, String regex, String fallback) {
        try {
            Matcher m = Pattern.compile(regex).matcher(Files.readString(Path.of(file)));
            return m.find() ? m.group(1) : fallback;
        } catch (IOException e) {
            return fallback;
        }
    }
}
