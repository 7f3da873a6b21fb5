package com.video.kd.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's server, which cannot be had here: it runs on this machine (127.0.0.1, a free port) and
 * answers the app's endpoints in the shapes the app parses. It keeps its users in memory: guests and their yids,
 * SMS codes that it issues and checks, phone and WeChat accounts, coin and cash balances, and the rewards the app
 * reports. It also stands in for the ad service (AdService). start() points the app at it through the kd.server
 * setting.
 */
public class AppServer {
    /** Coins the server gives for each reward the app reports. */
    public static final int AD_REWARD_COINS = 100;
    public static final int CIRCLE_REWARD_COINS = 10;
    public static final long GOLD_COIN_RATE = 10000;
    /** How far a guest's coins grow, and how many seconds pass, between two login reminders. */
    public int touristsPopGold = 30000;
    public int touristsPopTime = 300;

    /** One user of the app. */
    public static class User {
        public final String id;
        public String yid;
        public String name;
        public String phone = "";
        public String wechatUnionid = "";
        public String wechatOpenId = "";
        public boolean tourist;
        public long coins;
        public double cash;
        /** Cash from invited friends, kept apart until exchanged into cash. */
        public double inviteCash;
        public boolean noviceWithdrawn;
        private boolean noviceCashCredited;
        /** The user's lucky-draw entries, as the app's lucky-draw list shows them. */
        public final org.json.JSONArray luckyDraws = new org.json.JSONArray();

        User(String id) {
            this.id = id;
        }

        /** Adds yuan (taken when negative) to the cash balance, to the cent. */
        void addCash(double yuan) {
            cash = Math.round((cash + yuan) * 100) / 100.0;
        }

        /** The new user's 1 yuan red packet: credited once, and announced ("1") only then. */
        String noviceCash() {
            if (noviceCashCredited) {
                return "";
            }
            noviceCashCredited = true;
            addCash(1);
            return "1";
        }
    }

    /** A request's parameters (query and form) and its yid, from the parameters or the cookie. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public String yid;
        /** The body as text, unzipped when it came gzipped. */
        public String body = "";

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** Answers one endpoint. */
    public interface Endpoint {
        JSONObject answer(Request request) throws Exception;
    }

    /** The ad service that the same server stands in for. */
    public AdService ads;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger ids = new AtomicInteger();
    final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
    private final Map<String, Map.Entry<String, byte[]>> files = new ConcurrentHashMap<>();

    private AppServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        accountEndpoints();
        AdService.install(this);
        WalletService.install(this);
        SocialService.install(this);
    }

    /** Starts a server and points the app's hosts at it. */
    public static AppServer start() throws IOException {
        AppServer server = new AppServer();
        server.http.start();
        System.setProperty("kd.server", server.baseUrl());
        return server;
    }

    public void stop() {
        System.clearProperty("kd.server");
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The last code sent to this phone, as its owner would read it from the SMS. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public User user(String yid) {
        return yid == null ? null : users.get(yid);
    }

    public User userByPhone(String phone) {
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** How many requests this path has had. */
    public int hits(String path) {
        AtomicInteger count = hits.get(path);
        return count == null ? 0 : count.get();
    }

    /** Serves a fixed file (a page, a picture, a video) at this path. */
    public void file(String path, String contentType, String content) {
        file(path, contentType, content.getBytes(StandardCharsets.UTF_8));
    }

    public void file(String path, String contentType, byte[] content) {
        files.put(path, Map.entry(contentType, content));
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The endpoint that answers this path now, so that a test can wrap it and put it back. */
    public Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    public User newUser(boolean tourist) {
        User user = new User(String.valueOf(1000 + ids.incrementAndGet()));
        user.yid = UUID.randomUUID().toString().replace("-", "");
        user.tourist = tourist;
        user.name = (tourist ? "游客" : "用户") + user.id;
        users.put(user.yid, user);
        return user;
    }

    public static JSONObject ok(String message, JSONObject data) throws Exception {
        return new JSONObject().put("code", 1).put("message", message).put("data", data == null ? new JSONObject() : data);
    }

    public static JSONObject fail(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message).put("data", new JSONObject());
    }

    static JSONObject login(User user) throws Exception {
        return new JSONObject().put("yid", user.yid).put("user_name", user.name).put("user_id", user.id);
    }

    /** Checks and uses up the code sent to the phone. */
    boolean checkCode(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone)) && smsCodes.remove(phone) != null;
    }

    private void accountEndpoints() {
        on("/user/login/tourists_submit", r -> ok("登录成功", login(newUser(true))));
        on("/user/login/auto_submit", r -> {
            User user = user(r.get("yid"));
            return user == null ? fail(-1, "登录已失效") : ok("登录成功", login(user));
        });
        on("/user/login/sms_validate_code", r -> {
            String phone = r.get("phone_number");
            if (!phone.matches("1\\d{10}")) {
                return fail(-1, "手机号格式错误");
            }
            smsCodes.put(phone, String.format("%04d", random.nextInt(10000)));
            return ok("验证码已发送", null);
        });
        on("/user/login/sms_submit", r -> {
            String phone = r.get("phone_number");
            if (!checkCode(phone, r.get("sms_validate_code"))) {
                return fail(-2, "验证码错误");
            }
            User user = userByPhone(phone);
            boolean created = user == null;
            if (created) {
                user = newUser(false);
                user.phone = phone;
            }
            return ok("登录成功", login(user).put("novice_cash", created ? user.noviceCash() : ""));
        });
        on("/user/login/tourists_bind_phone", r -> {
            User guest = user(r.yid);
            String phone = r.get("phone_number");
            if (guest == null) {
                return fail(-1, "请先登录");
            }
            if (!checkCode(phone, r.get("sms_validate_code"))) {
                return fail(-2, "验证码错误");
            }
            User owner = userByPhone(phone);
            if (owner != null && owner != guest) {
                JSONObject tmp = new JSONObject().put("cash_balance", owner.cash).put("gold_coin_balance", owner.coins)
                        .put("nick_name", owner.name).put("phone_number", owner.phone).put("wechat_unionid", owner.wechatUnionid);
                JSONObject user = new JSONObject().put("yid", guest.yid).put("nick_name", guest.name).put("_id", guest.id);
                return new JSONObject().put("code", 8888).put("message", "该手机号已注册")
                        .put("data", new JSONObject().put("user", user).put("user_tmp", tmp));
            }
            guest.phone = phone;
            guest.tourist = false;
            return ok("绑定成功", login(guest).put("novice_cash", guest.noviceCash()));
        });
        on("/user/login/tourists_bind_phone_submit", r -> switchAccount(r, userByPhone(r.get("phone_number"))));
        on("/user/behaviors/info", r -> {
            User user = user(r.yid);
            if (user == null) {
                return fail(-1, "请先登录");
            }
            JSONObject info = new JSONObject().put("_id", user.id).put("user_name", user.name).put("nick_name", user.name)
                    .put("unionid", user.wechatUnionid).put("wechat_open_id", user.wechatOpenId).put("phone_number", user.phone)
                    .put("cash_balance", user.cash).put("gold_coin_balance", user.coins).put("is_tourists", user.tourist)
                    .put("extract_cash_upper_limit", 200).put("type", user.tourist ? "tourists" : "normal")
                    .put("novice_extract_status", user.noviceWithdrawn ? "0" : "1").put("invite_cash", user.inviteCash);
            return ok("", new JSONObject().put("user_info", info).put("gold_coin_rate", GOLD_COIN_RATE)
                    .put("cash_exchange", true).put("extract_cash_type", "wx")
                    .put("tourists_pop_gold", touristsPopGold).put("tourists_pop_time", touristsPopTime)
                    .put("share_web_url", baseUrl() + "/h5/share.html?from=app"));
        });
        on("/platform/get_user_info", r -> {
            User user = user(r.yid);
            if (user == null) {
                return fail(-1, "请先登录");
            }
            return ok("", new JSONObject().put("cash", user.cash).put("coin_balance", user.coins).put("status", user.coins > 0 ? "1" : "0"));
        });
        on("/user/tasks/circle_step_reward", r -> reward(r, CIRCLE_REWARD_COINS, "阅读奖励"));
        on("/user/tasks/ad_reward", r -> reward(r, AD_REWARD_COINS, "看视频奖励"));
    }

    private JSONObject reward(Request r, int coins, String desc) throws Exception {
        User user = user(r.yid);
        if (user == null) {
            return fail(-1, "请先登录");
        }
        user.coins += coins;
        return ok("领取成功", new JSONObject().put("desc", desc).put("ad_gold", coins).put("ad_type", r.get("ad_type")));
    }

    /** A guest moves to an existing account: the guest's balances go to it and the guest is gone. */
    JSONObject switchAccount(Request r, User target) throws Exception {
        User guest = user(r.yid);
        if (guest == null || target == null || !guest.tourist) {
            // this failure answer carries no data object
            return new JSONObject().put("code", -1).put("message", "切换失败");
        }
        target.coins += guest.coins;
        target.addCash(guest.cash);
        users.remove(guest.yid);
        return ok("切换成功", login(target));
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        try {
            Request request = new Request();
            parse(exchange.getRequestURI().getRawQuery(), request.params);
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            request.body = new String(readAll(in), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("application/json")) {
                parse(request.body, request.params);
            }
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String part : cookie.split(";\\s*")) {
                    if (part.startsWith("yid=")) {
                        request.yid = part.substring(4);
                    }
                }
            }
            if (!request.get("yid").isEmpty()) {
                request.yid = request.get("yid");
            }
            String path = exchange.getRequestURI().getPath();
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            Endpoint endpoint = endpoints.get(path);
            Map.Entry<String, byte[]> file = files.get(path);
            if (file != null) {
                exchange.getResponseHeaders().set("Content-Type", file.getKey());
                body = file.getValue();
            } else if (endpoint == null) {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            } else {
                body = endpoint.answer(request).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
