/* Part of the backend stand-in (see BackendServer): the paths of the start screens (home, me, mall, friend tabs). */
package com.galretec.buckle.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.galretec.buckle.server.BackendServer.map;
import static com.galretec.buckle.server.BackendServer.ok;
import static com.galretec.buckle.server.StoresApi.str;

/**
 * Catalogue keys of data.json read here: "areas" (province / city / county tree: id, name,
 * children), "industries" (id, name, child), "shops", "notices", "materiel" (goods: goods_id,
 * type "1" consumables / "2" equipment, name, image, price, sale_count, goods_description,
 * goods_image), "shop_rates" and "shop_category" (mcc, wechat, alipay: code, name).
 */
final class CoreApi {

    /** Stores the home tab shows. */
    private static final int HOME_SHOPS = 10;
    /** Invited users an agent level needs in the team, and directly: level n needs n+1 times these. */
    private static final int LEVEL_GROUP = 10, LEVEL_INVITE = 5;

    private CoreApi() {
    }

    static void register(BackendServer s) {
        // Home: notices, the user's merchant state, industries, unread messages, and the shops of
        // the user's city nearest first.
        s.route("index/index.html", r -> {
            Map<String, Object> user = s.user(r);
            List<JsonObject> shops = new ArrayList<>();
            for (JsonObject shop : StoresApi.shops(s)) {
                if (StoresApi.inArea(shop, r)) {
                    shops.add(shop);
                }
            }
            shops.sort(Comparator.comparingDouble(shop -> StoresApi.distance(shop, r)));
            List<Map<String, Object>> shopList = new ArrayList<>();
            for (JsonObject shop : shops.subList(0, Math.min(HOME_SHOPS, shops.size()))) {
                shopList.add(map("shoper_id", str(shop, "shoper_id"), "shop_nickname", str(shop, "shop_nickname"),
                        "shop_logo", str(shop, "shop_logo"), "address", str(shop, "address"),
                        "city", str(shop, "city"), "country", str(shop, "country"),
                        "distance", StoresApi.distanceText(StoresApi.distance(shop, r)),
                        "return_percent", str(shop, "return_percent")));
            }
            List<Map<String, Object>> notices = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("notices")) {
                notices.add(map("id", str(e.getAsJsonObject(), "id"), "title", str(e.getAsJsonObject(), "title")));
            }
            List<Map<String, Object>> industries = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("industries")) {
                industries.add(map("id", str(e.getAsJsonObject(), "id"), "name", str(e.getAsJsonObject(), "name")));
            }
            return ok(map("notice", notices,
                    "member", map("is_agent", user.get("is_agent"), "is_shoper", user.get("is_shoper")),
                    "industry", industries, "msg_count", String.valueOf(StoresApi.unreadCount(s, user)),
                    "shop", shopList));
        });
        s.route("unipay/area.html", r -> ok(s.data.get("areas")));
        s.route("my/index.html", r -> {
            Map<String, Object> user = s.user(r);
            int coupons = 0;
            for (Map<String, Object> c : new ArrayList<>(s.table("user_coupons"))) {
                if (user.get("user_id").equals(c.get("user_id")) && "1".equals(CouponsApi.status(c))) {
                    coupons++;
                }
            }
            return ok(map("userpic", user.get("userpic"), "nickname", user.get("nickname"),
                    "invite_code", user.get("invite_code"), "points", user.get("points"),
                    "account_money", user.get("account_money"), "is_shoper", user.get("is_shoper"),
                    "is_agent", user.get("is_agent"), "msg_count", String.valueOf(StoresApi.unreadCount(s, user)),
                    "member_wishlist", "0", "member_coupon", String.valueOf(coupons),
                    "waitPay", "0", "waitDelivery", "0", "delivered", "0"));
        });
        // The promotion summary: the team is who registered with the user's invite code, the
        // private traffic adds who registered with theirs.
        s.route("member/my.html", r -> {
            Map<String, Object> user = s.user(r);
            List<Map<String, Object>> level1 = invitees(s, user);
            int traffic = level1.size();
            for (Map<String, Object> friend : level1) {
                traffic += invitees(s, friend).size();
            }
            int level = Integer.parseInt(String.valueOf(user.get("agent_level")));
            return ok(map("userpic", user.get("userpic"), "nickname", user.get("nickname"),
                    "invite_code", user.get("invite_code"), "agent_level", user.get("agent_level"),
                    "account_money", user.get("account_money"), "group_member", String.valueOf(level1.size()),
                    "private_domain_traffic", String.valueOf(traffic),
                    "next_level", map("group", String.valueOf(Math.max(0, (level + 1) * LEVEL_GROUP - traffic)),
                            "group_nomax", String.valueOf((level + 1) * LEVEL_GROUP),
                            "group_invite", String.valueOf(Math.max(0, (level + 1) * LEVEL_INVITE - level1.size())))));
        });
        // Materiel goods a page at a time, of one type where asked.
        s.route("shoper/materiel.html", r -> {
            s.user(r);
            List<JsonElement> goods = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("materiel")) {
                if (r.get("type").isEmpty() || r.get("type").equals(str(e.getAsJsonObject(), "type"))) {
                    goods.add(e);
                }
            }
            int pages = (goods.size() + StoresApi.PAGE_SIZE - 1) / StoresApi.PAGE_SIZE;
            return ok(map("page", String.valueOf(pages), "list", BackendServer.page(goods, r, StoresApi.PAGE_SIZE)));
        });
        s.route("shoper/config.html", r -> ok(map("shop_rate", s.data.get("shop_rates").getAsString(),
                "industry", s.data.get("industries"), "areas", subTree(s.data.getAsJsonArray("areas")))));
        s.route("unipay/cate.html", r -> ok(s.data.get("shop_category")));
    }

    private static List<Map<String, Object>> invitees(BackendServer s, Map<String, Object> user) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : new ArrayList<>(s.table("users"))) {
            if (user.get("invite_code").equals(u.get("inviter"))) {
                list.add(u);
            }
        }
        return list;
    }

    /** The area tree with each level's list under "sub", as the store filters read it. */
    private static JsonArray subTree(JsonArray areas) {
        JsonArray out = new JsonArray();
        for (JsonElement e : areas) {
            JsonObject o = new JsonObject();
            o.add("id", e.getAsJsonObject().get("id"));
            o.add("name", e.getAsJsonObject().get("name"));
            if (e.getAsJsonObject().has("children")) {
                o.add("sub", subTree(e.getAsJsonObject().getAsJsonArray("children")));
            }
            out.add(o);
        }
        return out;
    }
}
