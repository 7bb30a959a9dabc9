/* Part of the backend stand-in (see BackendServer): the paths of home, stores, city, search, messages and notices. */
package com.galretec.buckle.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.galretec.buckle.server.BackendServer.fail;
import static com.galretec.buckle.server.BackendServer.map;
import static com.galretec.buckle.server.BackendServer.ok;
import static com.galretec.buckle.server.BackendServer.page;

/**
 * Stores are data.json "shops" and the listed ones ("status" "1") of table("merchant_shops")
 * (MerchantApi); the coupons they sell are data "coupons", those users hold table("user_coupons")
 * (CouponsApi). Notices come from data "notices", the messages every user gets from data
 * "messages" and the service contacts from data "customer_service". A user's own messages are
 * rows of table("messages") ("id", "user_id", "title", "content", "time" "yyyy-MM-dd HH:mm:ss");
 * the messages a user has read are rows of table("message_reads") ("user_id", "message_id").
 */
final class StoresApi {

    private static final Gson GSON = new Gson();
    /** Rows a page of a list. */
    static final int PAGE_SIZE = 10;

    private StoresApi() {
    }

    static void register(BackendServer s) {
        // The store lists: near (nearest first unless another order is asked), recommended
        // (most sold first) and an industry's (as listed); each filtered by area, industry,
        // category and keyword, in the order asked, a page at a time.
        s.route("shop/near.html", r -> shopList(s, r, "distance1"));
        s.route("shop/hot.html", r -> shopList(s, r, "hot"));
        s.route("shop/items.html", r -> shopList(s, r, ""));
        s.route("shop/info.html", r -> {
            JsonObject shop = shop(s, r.get("shoper_id"));
            if (shop == null) {
                return fail("0001", "商家不存在");
            }
            List<Map<String, Object>> banner = new ArrayList<>();
            if (shop.has("banner")) {
                for (JsonElement e : shop.getAsJsonArray("banner")) {
                    banner.add(map("image", e.getAsString()));
                }
            }
            return ok(map("shoper_id", str(shop, "shoper_id"), "shop_nickname", str(shop, "shop_nickname"),
                    "shop_logo", str(shop, "shop_logo"), "shop_phone", str(shop, "shop_phone"),
                    "shop_rate", str(shop, "return_percent"), "shop_info", str(shop, "shop_info"),
                    "province", str(shop, "province"), "city", str(shop, "city"), "country", str(shop, "country"),
                    "address", str(shop, "address"), "longitude", str(shop, "longitude"),
                    "latitude", str(shop, "latitude"), "distance", distanceText(distance(shop, r)),
                    "business_status", str(shop, "business_status"), "business_hours", str(shop, "business_hours"),
                    "banner", banner));
        });
        // A store's coupons on sale, and one coupon on sale with how many of it the caller holds.
        s.route("shop/coupon.html", r -> {
            List<Map<String, Object>> coupons = new ArrayList<>();
            for (JsonObject c : couponsOnSale(s)) {
                if (str(c, "shoper_id").equals(r.get("shoper_id"))) {
                    coupons.add(coupon(s, c, r));
                }
            }
            return ok(paged(coupons, r));
        });
        s.route("shop/coupon_info.html", r -> {
            for (JsonObject c : couponsOnSale(s)) {
                if (str(c, "id").equals(r.get("coupon_id"))) {
                    return ok(coupon(s, c, r));
                }
            }
            return fail("0001", "优惠券不存在");
        });
        s.route("news/index.html", r -> {
            List<Map<String, Object>> notices = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("notices")) {
                notices.add(notice(e.getAsJsonObject()));
            }
            return ok(paged(notices, r));
        });
        s.route("news/info.html", r -> {
            for (JsonElement e : s.data.getAsJsonArray("notices")) {
                if (str(e.getAsJsonObject(), "id").equals(r.get("id"))) {
                    return ok(notice(e.getAsJsonObject()));
                }
            }
            return fail("0001", "公告不存在");
        });
        // The user's messages, newest first, each with its read state ("0" unread, "1" read).
        s.route("message/index.html", r -> ok(paged(messages(s, s.user(r)), r)));
        s.route("message/info.html", r -> {
            for (Map<String, Object> m : messages(s, s.user(r))) {
                if (m.get("id").equals(r.get("id"))) {
                    return ok(m);
                }
            }
            return fail("0001", "消息不存在");
        });
        // Marks the user's messages of the comma-separated ids read; ids not the user's are left.
        s.route("message/read.html", r -> {
            Map<String, Object> user = s.user(r);
            Set<String> own = new HashSet<>();
            for (Map<String, Object> m : messages(s, user)) {
                own.add(String.valueOf(m.get("id")));
            }
            Set<String> read = read(s, user);
            boolean any = false;
            for (String id : r.get("ids").split(",")) {
                if (own.contains(id)) {
                    any = true;
                    if (read.add(id)) {
                        s.table("message_reads").add(map("user_id", user.get("user_id"), "message_id", id));
                    }
                }
            }
            return any ? ok(null) : fail("0001", "消息不存在");
        });
        s.route("setting/service.html", r -> ok(s.data.getAsJsonObject("customer_service")));
    }

    /** How many of the user's messages are unread (the tabs' count). */
    static int unreadCount(BackendServer s, Map<String, Object> user) {
        int n = 0;
        for (Map<String, Object> m : messages(s, user)) {
            if ("0".equals(m.get("status"))) {
                n++;
            }
        }
        return n;
    }

    private static List<Map<String, Object>> messages(BackendServer s, Map<String, Object> user) {
        Set<String> read = read(s, user);
        List<Map<String, Object>> all = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            all.add(map("id", str(o, "id"), "title", str(o, "title"), "content", str(o, "content"), "time", str(o, "time")));
        }
        synchronized (s.table("messages")) {
            for (Map<String, Object> row : s.table("messages")) {
                if (String.valueOf(row.get("user_id")).equals(String.valueOf(user.get("user_id")))) {
                    all.add(map("id", String.valueOf(row.get("id")), "title", row.get("title"),
                            "content", row.get("content"), "time", row.get("time")));
                }
            }
        }
        for (Map<String, Object> m : all) {
            m.put("status", read.contains(m.get("id")) ? "1" : "0");
        }
        all.sort(Comparator.comparing((Map<String, Object> m) -> String.valueOf(m.get("time"))).reversed());
        return all;
    }

    private static Set<String> read(BackendServer s, Map<String, Object> user) {
        Set<String> ids = new HashSet<>();
        synchronized (s.table("message_reads")) {
            for (Map<String, Object> row : s.table("message_reads")) {
                if (String.valueOf(row.get("user_id")).equals(String.valueOf(user.get("user_id")))) {
                    ids.add(String.valueOf(row.get("message_id")));
                }
            }
        }
        return ids;
    }

    /**
     * The shops of the request's area (the county if given, else the city, else the province,
     * else all), industry, category and keyword ("search", in the name), in the asked order:
     * "distance1" nearest first, "distance2" farthest first, "return_percent1" lowest return
     * first, "return_percent2" highest first, "hot" most sold first; none asked takes the list's
     * own order.
     */
    private static Object shopList(BackendServer s, BackendServer.Request r, String defaultOrder) {
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject shop : shops(s)) {
            if (inArea(shop, r) && matches(shop, "industry", r.get("industry"))
                    && matches(shop, "category", r.get("category"))
                    && str(shop, "shop_nickname").toLowerCase(Locale.ROOT).contains(r.get("search").trim().toLowerCase(Locale.ROOT))) {
                shops.add(shop);
            }
        }
        String order = r.get("order").isEmpty() ? defaultOrder : r.get("order");
        boolean located = !Double.isNaN(number(r.get("latitude"))) && !Double.isNaN(number(r.get("longitude")));
        Comparator<JsonObject> by = null;
        if (order.startsWith("distance") && located) {
            by = Comparator.comparingDouble(shop -> distance(shop, r));
        } else if (order.startsWith("return_percent")) {
            by = Comparator.comparingDouble(shop -> number(str(shop, "return_percent")));
        } else if (order.equals("hot")) {
            by = Comparator.comparingDouble((JsonObject shop) -> number(str(shop, "sale_num"))).reversed();
        }
        if (by != null) {
            shops.sort(order.endsWith("2") ? by.reversed() : by);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (JsonObject shop : shops) {
            rows.add(map("shoper_id", str(shop, "shoper_id"), "shop_nickname", str(shop, "shop_nickname"),
                    "shop_logo", str(shop, "shop_logo"), "address", str(shop, "address"), "city", str(shop, "city"),
                    "country", str(shop, "country"), "return_percent", str(shop, "return_percent"),
                    "distance", distanceText(distance(shop, r))));
        }
        return ok(paged(rows, r));
    }

    static boolean inArea(JsonObject shop, BackendServer.Request r) {
        for (String key : new String[]{"country_id", "city_id", "province_id"}) {
            if (!r.get(key).isEmpty()) {
                return str(shop, key).equals(r.get(key));
            }
        }
        return true;
    }

    private static boolean matches(JsonObject shop, String key, String wanted) {
        return wanted.isEmpty() || str(shop, key).equals(wanted);
    }

    /** Kilometres from the request's latitude/longitude to the shop; NaN when either is unknown. */
    static double distance(JsonObject shop, BackendServer.Request r) {
        double lat2 = number(str(shop, "latitude"));
        double lng2 = number(str(shop, "longitude"));
        double lat1 = number(r.get("latitude"));
        double lng1 = number(r.get("longitude"));
        if (Double.isNaN(lat1) || Double.isNaN(lng1) || Double.isNaN(lat2) || Double.isNaN(lng2)) {
            return Double.NaN;
        }
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "350m" under a kilometre, "2.4km" from there; "" when unknown. */
    static String distanceText(double km) {
        if (Double.isNaN(km)) {
            return "";
        }
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.ROOT, "%.1fkm", km);
    }

    /** The catalogue's coupons on sale, then those merchants publish and keep on sale (SellerCentreApi). */
    private static List<JsonObject> couponsOnSale(BackendServer s) {
        List<JsonObject> coupons = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("coupons")) {
            coupons.add(e.getAsJsonObject());
        }
        for (Map<String, Object> row : new ArrayList<>(s.table(SellerCentreApi.COUPONS))) {
            if ("1".equals(row.get("status"))) {
                coupons.add(GSON.toJsonTree(row).getAsJsonObject());
            }
        }
        return coupons;
    }

    private static Map<String, Object> coupon(BackendServer s, JsonObject c, BackendServer.Request r) {
        String id = str(c, "id");
        int sold = 0;
        int mine = 0;
        Object userId = null;
        try {
            userId = s.user(r).get("user_id");
        } catch (BackendServer.Expired e) {
            // not logged in: holds none
        }
        synchronized (s.table("user_coupons")) {
            for (Map<String, Object> row : s.table("user_coupons")) {
                if (id.equals(String.valueOf(row.get("coupon_id")))
                        && !"4".equals(row.get("status")) && !"5".equals(row.get("status"))) {
                    sold++;
                    if (userId != null && String.valueOf(userId).equals(String.valueOf(row.get("user_id")))) {
                        mine++;
                    }
                }
            }
        }
        return map("id", id, "title", str(c, "title"), "money", str(c, "money"),
                "order_money", str(c, "order_money"), "sale_money", str(c, "sale_money"),
                "grant_num", str(c, "grant_num"), "one_max_receive", str(c, "one_max_receive"),
                "validity_day", str(c, "validity_day"),
                "validity_time", CouponsApi.validity(map("validity_time", str(c, "validity_time"), "validity_day", str(c, "validity_day"))),
                "notice_info", str(c, "notice_info"), "careful_info", str(c, "careful_info"),
                "use_info", str(c, "use_info"), "sale_num", String.valueOf(sold), "my_num", String.valueOf(mine),
                "status", "0");
    }

    private static Map<String, Object> notice(JsonObject o) {
        return map("id", str(o, "id"), "title", str(o, "title"), "description", str(o, "description"),
                "thumb", str(o, "thumb"), "time", str(o, "time"));
    }

    /** One page of the rows and the number of pages: {"page": pages, "list": rows}. */
    private static Map<String, Object> paged(List<Map<String, Object>> rows, BackendServer.Request r) {
        int size = r.getInt("pagesize", PAGE_SIZE);
        return map("page", String.valueOf((rows.size() + size - 1) / size), "list", page(rows, r, size));
    }

    /** The catalogue's shops, then the merchants' listed ones. */
    static List<JsonObject> shops(BackendServer s) {
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("shops")) {
            shops.add(e.getAsJsonObject());
        }
        synchronized (s.table(MerchantApi.SHOPS)) {
            for (Map<String, Object> row : s.table(MerchantApi.SHOPS)) {
                if ("1".equals(row.get("status"))) {
                    shops.add(GSON.toJsonTree(row).getAsJsonObject());
                }
            }
        }
        return shops;
    }

    private static JsonObject shop(BackendServer s, String id) {
        for (JsonObject shop : shops(s)) {
            if (str(shop, "shoper_id").equals(id)) {
                return shop;
            }
        }
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
