/* Part of the backend stand-in (see BackendServer): the paths of coupons and paying shops. */
package com.galretec.buckle.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import static com.galretec.buckle.server.BackendServer.fail;
import static com.galretec.buckle.server.BackendServer.map;
import static com.galretec.buckle.server.BackendServer.ok;

/*
 * State this file keeps (other areas read and move it too):
 *
 * table("user_coupons"): a coupon a user holds, one row a coupon.
 *   "id" its own id (the id of my coupon list), "user_id", "coupon_id" the store coupon it came
 *   from, "shoper_id" the shop it is used at, "title", "money" its value, "order_money" the least
 *   bill it is used on ("0" none), "sale_money" what it was sold for ("0" free), "use_info",
 *   "notice_info", "careful_info", "validity_time" "yyyy-MM-dd" (the last day it is good),
 *   "use_code" 16 digits the shop redeems it by, "status": "1" usable, "2" used, "4" refunded,
 *   "5" cancelled (a usable one past its day reads as "3" expired, see status()), "order_id" the
 *   order it was bought in, "create_time", "use_time".
 *
 * table("orders"): what a user pays a shop.
 *   "order_id", "type": "coupon" buying coupons ("coupon_id", "buy_num"), "collect" paying a shop
 *   whose code the user scanned, "paycode" a shop collecting from the user's pay code ("code");
 *   "user_id", "shoper_id", "order_money" the bill, "discount_money" the coupon's value,
 *   "pay_money" what is paid, "user_coupon_id" the user_coupons id used ("" none), "return_coin"
 *   the 布兜币 the user gets back (pay_money times the shop's return_percent, in hundredths),
 *   "payment" "account" / "weixin" / "alipay", "status": "0" unpaid, "1" paid, "create_time",
 *   "pay_time" (all money as "0.00" strings). WeChat Pay and Alipay are billing here: they never
 *   pay, so such an order stays "0".
 *
 * table("pay_codes"): the pay codes shown in PaymentActivity.
 *   "code" 18 digits, "user_id", "validity_time" "yyyy-MM-dd HH:mm:ss", "status": "1" shown,
 *   "2" a shop collected against it (its unpaid order is "order_id"), "3" paid, "0" replaced by a
 *   newer code; "order_id".
 *   A shop collecting (sellerCentreDoCollect) makes a "paycode" order for the code's user, sets
 *   the code "2" and its "order_id", and may pay it at once with payOrder(s, order, null), which
 *   is allowed within the user's password-free limit; a paid pay code is "3".
 *
 * Paying from the balance (payOrder): the pay password (PayPasswordApi) unless what is paid is
 * within the user's password-free limit ("no_secret_money"), then the balance ("account_money")
 * goes down by pay_money, the coupon used turns "2", the user's 布兜币 ("points") go up by
 * return_coin, and a coupon order hands its coupons over.
 */
final class CouponsApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();
    /** How long a pay code is good for. */
    private static final long PAY_CODE_MILLIS = 60 * 1000;

    private CouponsApi() {
    }

    static void register(BackendServer s) {
        s.route("my/coupon.html", r -> {
            Map<String, Object> user = s.user(r);
            String status = r.get("status");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> c : rows(s, "user_coupons", "user_id", user.get("user_id"))) {
                if (status.equals(status(c))) {
                    rows.add(0, item(c));
                }
            }
            return ok(map("page", String.valueOf(Math.max(1, (rows.size() + 9) / 10)),
                    "list", BackendServer.page(rows, r, 10)));
        });
        s.route("my/coupon_info.html", r -> {
            Map<String, Object> c = userCoupon(s, s.user(r), r.get("id"));
            return c == null ? fail("0001", "优惠券不存在") : ok(item(c));
        });
        // A bought coupon not yet used goes back: what it was sold for returns to the balance.
        s.route("my/coupon_cancel.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> c = userCoupon(s, user, r.get("id"));
            if (c == null || !"1".equals(status(c))) {
                return fail("0001", "该优惠券不能退款");
            }
            if (money(c.get("sale_money")).signum() <= 0) {
                return fail("0001", "免费领取的优惠券无需退款");
            }
            giveBack(s, user, c, "4", "优惠券退款");
            return BackendServer.answer("0000", "退款成功,已退回余额", item(c));
        });
        // A coupon not yet used is given up; what was paid for it, if anything, returns too.
        s.route("unipay/coupon_cancel.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> c = userCoupon(s, user, r.get("id"));
            if (c == null || !"1".equals(status(c))) {
                return fail("0001", "该优惠券不能取消");
            }
            giveBack(s, user, c, "5", "优惠券取消退款");
            return BackendServer.answer("0000", "优惠券已取消", item(c));
        });

        s.route("shop/coupon_get.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> coupon = storeCoupon(s, r.get("coupon_id"));
            if (coupon == null || "0".equals(coupon.get("status"))) {
                return fail("0001", "优惠券不存在");
            }
            int num = r.getInt("buy_num", 0);
            if (num < 1) {
                return fail("0001", "购买数量不正确");
            }
            int max = (int) money(coupon.get("one_max_receive")).doubleValue();
            if (max > 0 && held(s, user.get("user_id"), coupon.get("id")) + num > max) {
                return fail("0001", "每人最多只能获取" + max + "张该优惠券");
            }
            int grant = (int) money(coupon.get("grant_num")).doubleValue();
            if (grant > 0 && held(s, null, coupon.get("id")) + num > grant) {
                return fail("0001", "优惠券已售罄");
            }
            String sum = text(money(coupon.get("sale_money")).multiply(BigDecimal.valueOf(num)));
            Map<String, Object> order = order(s, "coupon", user, String.valueOf(coupon.get("shoper_id")), sum, "0.00", "");
            order.put("coupon_id", String.valueOf(coupon.get("id")));
            order.put("buy_num", String.valueOf(num));
            s.table("orders").add(order);
            return ok(map("couponId", order.get("order_id")));
        });
        s.route("unipay/coupon_pay.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> order = s.find("orders", "order_id", r.get("couponId"));
            if (order == null || !"coupon".equals(order.get("type")) || !user.get("user_id").equals(order.get("user_id"))) {
                return fail("0001", "订单不存在");
            }
            return pay(s, order, r.get("payment"), r.get("password"));
        });

        s.route("member/pay_code.html", r -> {
            Map<String, Object> user = s.user(r);
            for (Map<String, Object> old : rows(s, "pay_codes", "user_id", user.get("user_id"))) {
                if ("1".equals(old.get("status"))) {
                    old.put("status", "0");
                }
            }
            Map<String, Object> code = new ConcurrentHashMap<>();
            code.put("code", digits(18));
            code.put("user_id", user.get("user_id"));
            code.put("validity_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() + PAY_CODE_MILLIS)));
            code.put("status", "1");
            code.put("order_id", "");
            s.table("pay_codes").add(code);
            return ok(payCode(s, code));
        });
        s.route("member/pay_code_status.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> code = s.find("pay_codes", "code", r.get("code"));
            if (code == null || !user.get("user_id").equals(code.get("user_id"))) {
                return fail("0001", "付款码不存在");
            }
            return ok(payCode(s, code));
        });
        s.route("member/pay_code_status_pay.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> order = s.find("orders", "order_id", r.get("order_id"));
            if (order == null || !"paycode".equals(order.get("type")) || !user.get("user_id").equals(order.get("user_id"))) {
                return fail("0001", "订单不存在");
            }
            return pay(s, order, r.get("payment"), r.get("paypass"));
        });

        s.route("shoper/collect_info.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> shop = shop(s, r.get("shoper_id"));
            if (shop == null) {
                return fail("0001", "商家不存在");
            }
            return ok(map("shoper_id", r.get("shoper_id"), "shop_nickname", shop.get("shop_nickname"),
                    "shop_name", shop.get("shop_name"), "shop_logo", shop.get("shop_logo"),
                    "return_percent", String.valueOf(shop.get("return_percent")),
                    "account_money", user.get("account_money")));
        });
        // The user's usable coupons at the shop whose threshold the bill reaches.
        s.route("shoper/collect_coupon.html", r -> {
            Map<String, Object> user = s.user(r);
            BigDecimal bill = money(r.get("money"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : rows(s, "user_coupons", "user_id", user.get("user_id"))) {
                if (usableOn(c, r.get("shoper_id"), bill)) {
                    list.add(item(c));
                }
            }
            return ok(map("count", String.valueOf(list.size()), "list", list));
        });
        s.route("unipay/collect_pay.html", r -> {
            Map<String, Object> user = s.user(r);
            if (shop(s, r.get("shoper_id")) == null) {
                return fail("0001", "商家不存在");
            }
            BigDecimal bill = money(r.get("money"));
            if (bill.signum() <= 0) {
                return fail("0001", "请输入正确的支付金额");
            }
            String discount = "0.00";
            String couponId = r.get("coupon_id");
            if (!couponId.isEmpty()) {
                Map<String, Object> c = userCoupon(s, user, couponId);
                if (c == null || !usableOn(c, r.get("shoper_id"), bill)) {
                    return fail("0001", "该优惠券不可用于本次支付");
                }
                discount = text(money(c.get("money")));
            }
            Map<String, Object> order = order(s, "collect", user, r.get("shoper_id"), text(bill), discount, couponId);
            if ("account".equals(r.get("payment"))) {
                Map<String, Object> answer = pay(s, order, "account", r.get("paypass"));
                if ("0000".equals(answer.get("status"))) {
                    s.table("orders").add(order);
                }
                return answer;
            }
            s.table("orders").add(order);
            return pay(s, order, r.get("payment"), "");
        });
    }

    /**
     * Pays an unpaid order from the user's balance. password null or within the user's
     * password-free limit needs no pay password. Returns null when paid, else why not.
     */
    static String payOrder(BackendServer s, Map<String, Object> order, String password) {
        Map<String, Object> user = s.find("users", "user_id", order.get("user_id"));
        BigDecimal pay = money(order.get("pay_money"));
        synchronized (user) {
            if (!"0".equals(order.get("status"))) {
                return "订单已支付";
            }
            BigDecimal free = money(user.get("no_secret_money"));
            boolean passwordFree = password == null || (free.signum() > 0 && pay.compareTo(free) <= 0);
            if (!passwordFree && !PayPasswordApi.payPasswordMatches(user, password)) {
                return "支付密码错误";
            }
            Map<String, Object> coupon = s.find("user_coupons", "id", order.get("user_coupon_id"));
            if (coupon != null && !"1".equals(status(coupon))) {
                return "优惠券已不可用";
            }
            BigDecimal balance = money(user.get("account_money"));
            if (balance.compareTo(pay) < 0) {
                return "余额不足";
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            boolean buying = "coupon".equals(order.get("type"));
            user.put("account_money", text(balance.subtract(pay)));
            WalletApi.logMoney(s, user, buying ? "coupon" : "scan", "-" + text(pay),
                    (buying ? "购买优惠券" : "向商家付款") + ",订单" + order.get("order_id"));
            BigDecimal coins = money(order.get("return_coin"));
            if (coins.signum() > 0) {
                user.put("points", text(money(user.get("points")).add(coins)));
                WalletApi.logPoints(s, user, "scan", text(coins), "付款返布兜币,订单" + order.get("order_id"));
            }
            if (coupon != null) {
                coupon.put("status", "2");
                coupon.put("use_time", now);
            }
            order.put("payment", "account");
            order.put("status", "1");
            order.put("pay_time", now);
            if (buying) {
                handOver(s, order, now);
            }
            Map<String, Object> code = s.find("pay_codes", "order_id", order.get("order_id"));
            if (code != null) {
                code.put("status", "3");
            }
        }
        SellerCentreApi.settle(s, order);
        return null;
    }

    /** A usable coupon is given back (status "4" or "5"); what was paid for it returns to the balance. */
    private static void giveBack(BackendServer s, Map<String, Object> user, Map<String, Object> c, String status, String note) {
        synchronized (user) {
            c.put("status", status);
            BigDecimal paid = money(c.get("sale_money"));
            if (paid.signum() > 0) {
                user.put("account_money", text(money(user.get("account_money")).add(paid)));
                WalletApi.logMoney(s, user, "coupon", text(paid), note + ":" + c.get("title"));
            }
        }
    }

    /**
     * WeChat Pay's or Alipay's request for the order's amount, which the app hands to their SDK:
     * they are billing here and never pay. Null for another payment.
     */
    static Map<String, Object> billing(Map<String, Object> order, String payment, Object amount) {
        if ("weixin".equals(payment)) {
            return ok(map("appid", "wx0000000000000000", "partnerid", "1000000000",
                    "prepayid", "wx" + order.get("order_id"), "noncestr", digits(16),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
                    "package", "Sign=WXPay", "sign", digits(32)));
        }
        if ("alipay".equals(payment)) {
            return ok("app_id=2021000000000000&method=alipay.trade.app.pay&biz_content="
                    + GSON.toJson(map("out_trade_no", order.get("order_id"), "total_amount", amount))
                    + "&sign=" + digits(32));
        }
        return null;
    }

    /** Balance payments move money; WeChat Pay and Alipay are billing here and answer unpaid. */
    private static Map<String, Object> pay(BackendServer s, Map<String, Object> order, String payment, String password) {
        Map<String, Object> billing = billing(order, payment, order.get("pay_money"));
        if (billing != null) {
            order.put("payment", payment);
            return billing;
        }
        if (!"account".equals(payment)) {
            return fail("0001", "支付方式不正确");
        }
        String why = payOrder(s, order, password);
        return why == null ? BackendServer.answer("0000", "支付成功", null) : fail("0001", why);
    }

    private static Map<String, Object> order(BackendServer s, String type, Map<String, Object> user, String shoperId,
                                             String bill, String discount, String userCouponId) {
        Map<String, Object> shop = shop(s, shoperId);
        BigDecimal pay = money(bill).subtract(money(discount));
        BigDecimal percent = shop == null ? BigDecimal.ZERO : money(shop.get("return_percent"));
        Map<String, Object> order = new ConcurrentHashMap<>();
        order.put("order_id", s.newId());
        order.put("type", type);
        order.put("user_id", user.get("user_id"));
        order.put("shoper_id", shoperId);
        order.put("order_money", text(money(bill)));
        order.put("discount_money", text(money(discount)));
        order.put("pay_money", text(pay));
        order.put("user_coupon_id", userCouponId);
        order.put("return_coin", "coupon".equals(type) ? "0.00" : text(pay.multiply(percent).movePointLeft(2)));
        order.put("payment", "");
        order.put("status", "0");
        order.put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        order.put("pay_time", "");
        return order;
    }

    /** The coupons of a paid coupon order go to its user. */
    private static void handOver(BackendServer s, Map<String, Object> order, String now) {
        Map<String, Object> coupon = storeCoupon(s, String.valueOf(order.get("coupon_id")));
        int num = Integer.parseInt(String.valueOf(order.get("buy_num")));
        for (int i = 0; i < num; i++) {
            Map<String, Object> c = new ConcurrentHashMap<>();
            c.put("id", s.newId());
            c.put("user_id", order.get("user_id"));
            c.put("coupon_id", String.valueOf(coupon.get("id")));
            c.put("shoper_id", String.valueOf(coupon.get("shoper_id")));
            for (String f : new String[]{"title", "use_info", "notice_info", "careful_info"}) {
                c.put(f, coupon.get(f) == null ? "" : String.valueOf(coupon.get(f)));
            }
            for (String f : new String[]{"money", "order_money", "sale_money"}) {
                c.put(f, text(money(coupon.get(f))));
            }
            c.put("validity_time", validity(coupon));
            c.put("use_code", digits(16));
            c.put("status", "1");
            c.put("order_id", order.get("order_id"));
            c.put("create_time", now);
            c.put("use_time", "");
            s.table("user_coupons").add(c);
        }
    }

    /** The store coupon's last good day: its own validity_time, or validity_day days from today ("0": no limit). */
    static String validity(Map<String, Object> coupon) {
        Object time = coupon.get("validity_time");
        if (time != null && String.valueOf(time).matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return String.valueOf(time).substring(0, 10);
        }
        long days = (long) money(coupon.get("validity_day")).doubleValue();
        if (days <= 0) {
            return "9999-12-31";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** A user coupon's state as the app lists it: a usable one past its last day is "3" expired. */
    static String status(Map<String, Object> c) {
        String status = String.valueOf(c.get("status"));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if ("1".equals(status) && String.valueOf(c.get("validity_time")).compareTo(today) < 0) {
            return "3";
        }
        return status;
    }

    private static boolean usableOn(Map<String, Object> c, String shoperId, BigDecimal bill) {
        return "1".equals(status(c)) && shoperId.equals(String.valueOf(c.get("shoper_id")))
                && bill.compareTo(money(c.get("order_money"))) >= 0 && bill.compareTo(money(c.get("money"))) >= 0;
    }

    /** A user coupon as MyCouponItem reads it. */
    private static Map<String, Object> item(Map<String, Object> c) {
        return map("id", c.get("id"), "title", c.get("title"), "money", c.get("money"),
                "order_money", c.get("order_money"), "sale_money", c.get("sale_money"),
                "validity_time", c.get("validity_time"), "use_info", c.get("use_info"),
                "use_code", c.get("use_code"), "notice_info", c.get("notice_info"),
                "careful_info", c.get("careful_info"), "status", status(c),
                "qrcode", GSON.toJson(map("type", "coupon", "code", c.get("use_code"))));
    }

    private static Map<String, Object> payCode(BackendServer s, Map<String, Object> code) {
        Map<String, Object> order = s.find("orders", "order_id", code.get("order_id"));
        Map<String, Object> shown = null;
        if (order != null) {
            Map<String, Object> shop = shop(s, String.valueOf(order.get("shoper_id")));
            shown = map("order_id", order.get("order_id"), "order_money", order.get("order_money"),
                    "discount_money", order.get("discount_money"), "pay_money", order.get("pay_money"),
                    "shop_nickname", shop == null ? "" : shop.get("shop_nickname"),
                    "shop_logo", shop == null ? "" : shop.get("shop_logo"), "status", order.get("status"));
        }
        return map("qrcode", GSON.toJson(map("type", "pay", "code", code.get("code"))),
                "status", code.get("status"), "validity_time", code.get("validity_time"), "order", shown);
    }

    /** How many of a store coupon are held (by one user, or by all when userId is null), not given back. */
    private static int held(BackendServer s, Object userId, Object couponId) {
        int n = 0;
        synchronized (s.table("user_coupons")) {
            for (Map<String, Object> c : s.table("user_coupons")) {
                if (String.valueOf(couponId).equals(c.get("coupon_id"))
                        && (userId == null || userId.equals(c.get("user_id")))
                        && !"4".equals(c.get("status")) && !"5".equals(c.get("status"))) {
                    n++;
                }
            }
        }
        return n;
    }

    private static Map<String, Object> userCoupon(BackendServer s, Map<String, Object> user, String id) {
        Map<String, Object> c = s.find("user_coupons", "id", id);
        return c != null && user.get("user_id").equals(c.get("user_id")) ? c : null;
    }

    private static List<Map<String, Object>> rows(BackendServer s, String table, String field, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (s.table(table)) {
            for (Map<String, Object> row : s.table(table)) {
                if (String.valueOf(value).equals(String.valueOf(row.get(field)))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** A shop by its shoper_id: of data "shops", or a listed one of the merchants' shops; or null. */
    static Map<String, Object> shop(BackendServer s, String shoperId) {
        Map<String, Object> shop = catalogue(s, "shops", "shoper_id", shoperId);
        if (shop == null) {
            shop = s.find(MerchantApi.SHOPS, "shoper_id", shoperId);
        }
        return shop == null || (shop.containsKey("status") && !"1".equals(shop.get("status"))) ? null : shop;
    }

    /** A coupon on sale by its id: of data "coupons", or one a merchant has on sale; or null. */
    private static Map<String, Object> storeCoupon(BackendServer s, String id) {
        Map<String, Object> coupon = catalogue(s, "coupons", "id", id);
        if (coupon == null) {
            coupon = s.find(SellerCentreApi.COUPONS, "id", id);
        }
        return coupon == null || "0".equals(coupon.get("status")) ? null : coupon;
    }

    /** A row of a catalogue array of data.json with its plain fields as strings, or null. */
    private static Map<String, Object> catalogue(BackendServer s, String key, String field, String value) {
        if (!s.data.has(key)) {
            return null;
        }
        for (JsonElement e : s.data.getAsJsonArray(key)) {
            if (e.getAsJsonObject().has(field) && e.getAsJsonObject().get(field).getAsString().equals(value)) {
                Map<String, Object> row = new ConcurrentHashMap<>();
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    if (f.getValue().isJsonPrimitive()) {
                        row.put(f.getKey(), f.getValue().getAsString());
                    }
                }
                return row;
            }
        }
        return null;
    }

    private static BigDecimal money(Object value) {
        try {
            return new BigDecimal(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String text(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(RANDOM.nextInt(10));
        }
        return b.toString();
    }
}
