/*
 * Stand-in for the Buckle backend, which can't be had here: a small HTTP server on this machine
 * that serves the paths of interfaces/RetrofitService that the app's jobs call. Catalogue data
 * (areas, industries, shops, coupons on sale, notices, ...) comes from data.json beside it; all
 * that the app changes lives in memory. Each area of the app registers its paths from its own
 * *Api class.
 */
package com.galretec.buckle.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {

    /** A path's work: the request's form fields (and uploaded files) in, the JSON answer out. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** Thrown where a call's token is unknown: answered with status "0002". */
    public static class Expired extends Exception {
    }

    /** One call: its form fields, and the files of a multipart call (a repeated name's later files as "name[1]", ...). */
    public static class Request {
        public final Map<String, String> form;
        public final Map<String, byte[]> files;

        Request(Map<String, String> form, Map<String, byte[]> files) {
            this.form = form;
            this.files = files;
        }

        public String get(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name, int otherwise) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    /** The catalogue: data.json as loaded at start. */
    public final JsonObject data;

    public BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("data.json")) {
            data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        CoreApi.register(this);
        AccountApi.register(this);
        PayPasswordApi.register(this);
        StoresApi.register(this);
        CouponsApi.register(this);
        WalletApi.register(this);
        SellerCentreApi.register(this);
        MerchantApi.register(this);
        FriendsApi.register(this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Buckle backend stand-in at " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's RetrofitUtils takes (system property "buckle.base.url"). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a path of RetrofitService, e.g. "index/index.html". */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** A named list of rows in the server's state (users, coupons, orders, ...). */
    public List<Map<String, Object>> table(String name) {
        return tables.computeIfAbsent(name, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** The first row of a table whose field equals the value, or null. */
    public Map<String, Object> find(String table, String field, Object value) {
        synchronized (table(table)) {
            for (Map<String, Object> row : table(table)) {
                if (String.valueOf(value).equals(String.valueOf(row.get(field)))) {
                    return row;
                }
            }
        }
        return null;
    }

    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Makes a random SMS code for the phone, prints it as the SMS gateway would send it. */
    public String sendSms(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** The last SMS code sent to the phone, or null. */
    public String lastSms(String phone) {
        return smsCodes.get(phone);
    }

    /** True where the code is the last one sent to the phone; a code is good once. */
    public boolean checkSms(String phone, String code) {
        return code != null && !code.isEmpty() && smsCodes.remove(phone, code);
    }

    /** The user_info fields the app keeps (db/DatabaseHelper), all strings, as a new user has them. */
    public static final String[] USER_FIELDS = {"userpic", "nickname", "username", "telephone",
            "realname_status", "realname", "idcard", "idcard_image1", "idcard_image2", "idcard_image3",
            "idcard_image_val1", "idcard_image_val2", "idcard_image_val3", "points", "account_money",
            "is_shoper", "is_agent", "paypass", "agent_level", "sex", "birthday", "province_id", "city_id",
            "country_id", "weight", "height", "wechat_openid", "qq_openid", "send_msg_status", "regdate",
            "invite_code", "no_secret_money", "user_type", "shoper_id", "msg_count"};

    /**
     * Adds a user with the phone and login password: an ordinary user (user_type "00") with no
     * pay password, an empty balance and an invite code of its own; "inviter" is the invite code
     * it registered with.
     */
    public Map<String, Object> newUser(String phone, String password, String inviter) {
        Map<String, Object> user = new ConcurrentHashMap<>();
        for (String f : USER_FIELDS) {
            user.put(f, "");
        }
        String id = newId();
        user.put("user_id", id);
        user.put("telephone", phone);
        user.put("username", phone);
        user.put("nickname", "用户" + phone.substring(Math.max(0, phone.length() - 4)));
        user.put("password", password);
        user.put("realname_status", "0");
        user.put("points", "0");
        user.put("account_money", "0.00");
        user.put("is_shoper", "0");
        user.put("is_agent", "0");
        user.put("paypass", "0");
        user.put("agent_level", "0");
        user.put("user_type", "00");
        user.put("no_secret_money", "0");
        user.put("msg_count", "0");
        user.put("invite_code", "B" + id);
        user.put("inviter", inviter == null ? "" : inviter);
        user.put("regdate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        table("users").add(user);
        return user;
    }

    /** Issues a token for the user row. */
    public String login(Map<String, Object> user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, String.valueOf(user.get("user_id")));
        return token;
    }

    public void logout(String token) {
        tokens.remove(token);
    }

    /** The user row of the request's token. */
    public Map<String, Object> user(Request request) throws Expired {
        String id = tokens.get(request.get("token"));
        Map<String, Object> user = id == null ? null : find("users", "user_id", id);
        if (user == null) {
            throw new Expired();
        }
        return user;
    }

    public static Map<String, Object> ok(Object info) {
        return answer("0000", "操作成功", info);
    }

    public static Map<String, Object> fail(String status, String message) {
        return answer(status, message, null);
    }

    public static Map<String, Object> answer(String status, String message, Object info) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        if (info != null) {
            m.put("info", info);
        }
        return m;
    }

    /** Builds a JSON object from key, value pairs. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return m;
    }

    /** The rows of one page: "page" counts from 1, "pagesize" (or the given size) rows a page. */
    public static <T> List<T> page(List<T> rows, Request request, int size) {
        int page = Math.max(1, request.getInt("page", 1));
        size = request.getInt("pagesize", size);
        int from = Math.min(rows.size(), (page - 1) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, Object> upload = path.startsWith("uploads/") ? find("uploads", "url", baseUrl() + path) : null;
        if (upload != null) { // an image the app uploaded (AccountApi.saveUpload), as it was sent
            byte[] bytes = (byte[]) upload.get("bytes");
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        Route route = routes.get(path);
        Object answer;
        int code = 200;
        if (route == null) {
            code = 404;
            answer = fail("0404", "no such path: " + path);
        } else {
            try {
                answer = route.handle(parse(exchange));
            } catch (Expired e) {
                answer = fail("0002", "登录已失效,请重新登录");
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                answer = fail("0500", String.valueOf(e));
            }
        }
        byte[] body = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (type != null && type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            String s = new String(body, StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return new Request(form, files);
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> form,
                                       Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(head, "filename") != null) {
                String key = name;
                for (int n = 1; files.containsKey(key); n++) {
                    key = name + "[" + n + "]";
                }
                files.put(key, bytes);
            } else {
                form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
