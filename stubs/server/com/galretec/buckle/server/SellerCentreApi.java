/* Part of the backend stand-in (see BackendServer): the paths of the seller centre. */
package com.galretec.buckle.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static com.galretec.buckle.server.BackendServer.answer;
import static com.galretec.buckle.server.BackendServer.fail;
import static com.galretec.buckle.server.BackendServer.map;
import static com.galretec.buckle.server.BackendServer.ok;

/*
 * The seller centre serves a merchant: a user with a shop row in table("merchant_shops")
 * (MerchantApi). Its state, beside the tables it shares:
 *
 * Collections are rows of table("orders") (CouponsApi) whose "shoper_id" is the shop's: "paycode"
 * ones this file makes when the merchant collects against a customer's pay code, "collect" ones a
 * customer makes by scanning the shop's code. A paycode order is paid at once where it is within
 * the customer's password-free limit, else the customer pays it from their pay-code screen; one
 * left unpaid for ORDER_TIMEOUT_MILLIS is closed ("status" "2", "deal_info" why) when the merchant
 * asks after it. A paid collection is credited once to the merchant user's balance
 * ("account_money", logged as "scan" through WalletApi.logMoney) and marked "settled" "1":
 * settle(...) does it, and every path here settles the shop's paid collections first.
 *
 * The merchant's balance is the merchant user's "account_money"; its withdrawals are rows of
 * table("withdrawals") (WalletApi) to the settlement account of the merchant application.
 *
 * table("shop_coupons"): the coupons merchants sell, each: "id", "shoper_id", "title", "money"
 *   its value, "order_money" the least bill ("0.00" none), "sale_money" its price ("0.00" free),
 *   "grant_num" how many are sold in all, "one_max_receive" how many one user may hold,
 *   "validity_day" the days a bought one is good ("0" for each: no limit), "notice_info",
 *   "careful_info", "use_info", "status" "1" on sale / "0" off, "create_time". Bought ones are
 *   rows of table("user_coupons") (CouponsApi) with its id as "coupon_id"; the merchant redeems
 *   them by "use_code".
 * table("shop_images"): the shop's gallery: "id", "shoper_id", "image" (an address of
 *   table("uploads")), "create_time".
 * table("materiel_orders"): "order_id", "user_id", "goods_id", "goods_name", "goods_image",
 *   "goods_price", "goods_num", "total_money", the delivery address copied from table("addresses")
 *   ("address_id", "realname", "telephone", "province", "city", "country", "address"), "status"
 *   "0" unpaid, "1" paid and waiting for shipment, "2" shipped; "add_time", "pay_time".
 */
final class SellerCentreApi {

    static final String COUPONS = "shop_coupons";
    static final String IMAGES = "shop_images";
    static final String MATERIEL_ORDERS = "materiel_orders";
    /** How long a collection waits for the customer before it is closed. */
    static final long ORDER_TIMEOUT_MILLIS = 5 * 60 * 1000;
    private static final int PAGE_SIZE = 10;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private SellerCentreApi() {
    }

    /** A path that needs the request's user to be a merchant: the user row and its shop row. */
    private interface ShopRoute {
        Object handle(BackendServer.Request r, Map<String, Object> user, Map<String, Object> shop) throws Exception;
    }

    private static void route(BackendServer s, String path, ShopRoute route) {
        s.route(path, r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> shop = s.find(MerchantApi.SHOPS, "user_id", user.get("user_id"));
            if (shop == null) {
                return fail("1003", "您还不是商户");
            }
            for (Map<String, Object> order : collections(s, shop)) {
                settle(s, order);
            }
            return route.handle(r, user, shop);
        });
    }

    static void register(BackendServer s) {
        registerShop(s);
        registerCollect(s);
        registerRecords(s);
        registerBalance(s);
        registerCoupons(s);
        registerImages(s);
        registerMateriel(s);
    }

    // ---- dashboard and the collect-money code

    private static void registerShop(BackendServer s) {
        route(s, "shoper/index.html", (r, user, shop) -> {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            int todayNum = 0;
            BigDecimal collected = BigDecimal.ZERO;
            for (Map<String, Object> order : paid(s, shop)) {
                collected = collected.add(money(order.get("pay_money")));
                if (str(order.get("create_time")).startsWith(today)) {
                    todayNum++;
                }
            }
            return ok(map("shop_logo", shop.get("shop_logo"), "shop_nickname", shop.get("shop_nickname"),
                    "business_status", shop.get("business_status"), "status", shop.get("status"),
                    "account_money", text(money(user.get("account_money"))),
                    "today_num", String.valueOf(todayNum), "collect_money", text(collected)));
        });
        // What a customer's scanners read (HomeFragment, MyAvailableCouponFragment): the shop to pay.
        route(s, "shoper/collect_code.html", (r, user, shop) -> ok(map(
                "qrcode", "https://pay.example/shop/?shoper_id=" + str(shop.get("shoper_id")),
                "shop_nickname", shop.get("shop_nickname"))));
    }

    // ---- collecting from a customer's pay code

    private static void registerCollect(BackendServer s) {
        route(s, "shoper/collect_pay_code.html", (r, user, shop) -> {
            Object refused = checkCollect(s, r, user);
            if (refused != null) {
                return refused;
            }
            Map<String, Object> customer = customerOf(s, r.get("code"));
            BigDecimal bill = money(r.get("money"));
            ArrayList<Map<String, Object>> coupons = new ArrayList<>();
            for (Map<String, Object> c : rows(s, "user_coupons", "user_id", customer.get("user_id"))) {
                if (usableOn(c, shop, bill)) {
                    coupons.add(couponItem(c));
                }
            }
            return ok(map("userpic", customer.get("userpic"), "nickname", customer.get("nickname"),
                    "coupon_num", String.valueOf(coupons.size()), "coupon", coupons));
        });
        route(s, "shoper/do_collect_pay_code.html", (r, user, shop) -> {
            Object refused = checkCollect(s, r, user);
            if (refused != null) {
                return refused;
            }
            Map<String, Object> code = s.find("pay_codes", "code", r.get("code"));
            Map<String, Object> customer = customerOf(s, r.get("code"));
            BigDecimal bill = money(r.get("money"));
            String couponId = r.get("coupon_id");
            BigDecimal discount = BigDecimal.ZERO;
            if (!couponId.isEmpty()) {
                Map<String, Object> c = s.find("user_coupons", "id", couponId);
                if (c == null || !str(customer.get("user_id")).equals(str(c.get("user_id"))) || !usableOn(c, shop, bill)) {
                    return fail("0001", "该优惠券不可用于本次收款");
                }
                discount = money(c.get("money"));
            }
            Map<String, Object> order = new ConcurrentHashMap<>();
            order.put("order_id", s.newId());
            order.put("type", "paycode");
            order.put("code", r.get("code"));
            order.put("user_id", str(customer.get("user_id")));
            order.put("shoper_id", str(shop.get("shoper_id")));
            order.put("order_money", text(bill));
            order.put("discount_money", text(discount));
            order.put("pay_money", text(bill.subtract(discount)));
            order.put("user_coupon_id", couponId);
            Map<String, Object> listed = CouponsApi.shop(s, str(shop.get("shoper_id")));
            BigDecimal percent = listed == null ? BigDecimal.ZERO : money(listed.get("return_percent"));
            order.put("return_coin", text(bill.subtract(discount).multiply(percent).movePointLeft(2)));
            order.put("payment", "");
            order.put("status", "0");
            order.put("create_time", now());
            order.put("pay_time", "");
            s.table("orders").add(order);
            code.put("status", "2");
            code.put("order_id", order.get("order_id"));
            // Within the customer's password-free limit the balance pays at once.
            BigDecimal free = money(customer.get("no_secret_money"));
            if (free.signum() > 0 && bill.subtract(discount).compareTo(free) <= 0
                    && CouponsApi.payOrder(s, order, null) == null) {
                settle(s, order);
                return answer("0000", "收款成功", map("orderId", order.get("order_id")));
            }
            return answer("9999", "等待用户支付", map("orderId", order.get("order_id")));
        });
        route(s, "shoper/collect_order_status.html", (r, user, shop) -> {
            Map<String, Object> order = collection(s, shop, r.get("orderId"));
            if (order == null) {
                return fail("0001", "订单不存在");
            }
            Map<String, Object> customer = s.find("users", "user_id", order.get("user_id"));
            synchronized (customer) {
                if ("0".equals(order.get("status")) && age(order) > ORDER_TIMEOUT_MILLIS) {
                    order.put("status", "2");
                    order.put("deal_info", "用户未在规定时间内支付,订单已关闭");
                }
            }
            return ok(map("status", order.get("status"), "deal_info", dealInfo(order)));
        });
    }

    /**
     * The rules of collecting: an amount above zero, a pay code that is shown and not past its
     * time ("8888" else), and not the merchant's own. Null when the collection may go on.
     */
    private static Object checkCollect(BackendServer s, BackendServer.Request r, Map<String, Object> user) {
        BigDecimal bill = money(r.get("money"));
        if (!isMoney(r.get("money")) || bill.signum() <= 0) {
            return fail("0001", "请输入正确的收款金额");
        }
        Map<String, Object> code = s.find("pay_codes", "code", r.get("code"));
        if (code == null || !"1".equals(code.get("status")) || str(code.get("validity_time")).compareTo(now()) < 0) {
            return fail("8888", "付款码已失效,请让用户刷新付款码后重新扫描");
        }
        if (str(code.get("user_id")).equals(str(user.get("user_id")))) {
            return fail("0001", "不能向自己收款");
        }
        return null;
    }

    private static Map<String, Object> customerOf(BackendServer s, String code) {
        return s.find("users", "user_id", s.find("pay_codes", "code", code).get("user_id"));
    }

    /** A customer's coupon is good on a bill at this shop: usable, the shop's, threshold and value reached. */
    private static boolean usableOn(Map<String, Object> c, Map<String, Object> shop, BigDecimal bill) {
        return "1".equals(CouponsApi.status(c)) && str(shop.get("shoper_id")).equals(str(c.get("shoper_id")))
                && bill.compareTo(money(c.get("order_money"))) >= 0 && bill.compareTo(money(c.get("money"))) >= 0;
    }

    /** A customer's coupon as MyCouponItem reads it. */
    private static Map<String, Object> couponItem(Map<String, Object> c) {
        return map("id", c.get("id"), "title", c.get("title"), "money", c.get("money"),
                "order_money", c.get("order_money"), "sale_money", c.get("sale_money"),
                "validity_time", c.get("validity_time"), "use_info", c.get("use_info"),
                "use_code", c.get("use_code"), "notice_info", c.get("notice_info"),
                "careful_info", c.get("careful_info"), "status", CouponsApi.status(c));
    }

    /**
     * Credits a paid collection to its shop's merchant once: the merchant user's balance goes up
     * by what the customer paid. Other areas may call it right after an order is paid; orders
     * that are no collection (coupons bought) are left alone.
     */
    static void settle(BackendServer s, Map<String, Object> order) {
        Map<String, Object> shop = s.find(MerchantApi.SHOPS, "shoper_id", order.get("shoper_id"));
        Map<String, Object> merchant = shop == null ? null : s.find("users", "user_id", shop.get("user_id"));
        if (merchant == null) {
            return;
        }
        synchronized (merchant) {
            if (!"1".equals(order.get("status")) || "1".equals(order.get("settled"))
                    || !("paycode".equals(order.get("type")) || "collect".equals(order.get("type")))) {
                return;
            }
            order.put("settled", "1");
            BigDecimal pay = money(order.get("pay_money"));
            merchant.put("account_money", text(money(merchant.get("account_money")).add(pay)));
            Map<String, Object> customer = s.find("users", "user_id", order.get("user_id"));
            WalletApi.logMoney(s, merchant, "scan", text(pay),
                    "收款:" + (customer == null ? "" : str(customer.get("nickname"))) + ",订单" + order.get("order_id"));
        }
    }

    // ---- collection records and statistics

    private static void registerRecords(BackendServer s) {
        route(s, "shoper/collect_order.html", (r, user, shop) -> {
            String start = r.get("start_date");
            String end = r.get("end_date");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> order : collections(s, shop)) {
                String day = str(order.get("create_time")).substring(0, 10);
                if ((start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                    rows.add(record(s, order));
                }
            }
            rows.sort((a, b) -> str(b.get("add_time")).compareTo(str(a.get("add_time"))));
            return ok(paged(rows, r));
        });
        route(s, "shoper/collect_order_info.html", (r, user, shop) -> {
            Map<String, Object> order = collection(s, shop, r.get("id"));
            return order == null ? fail("0001", "收款记录不存在") : ok(record(s, order));
        });
        route(s, "shoper/total_member.html", (r, user, shop) -> {
            Date[] range = range(r.get("type"), r.get("time"));
            if (range == null) {
                return fail("0001", "统计时间不正确");
            }
            List<Map<String, Object>> orders = paid(s, shop);
            Set<String> all = customers(orders, range[0], range[1]);
            Set<String> before = customers(orders, new Date(0), range[0]);
            int old = 0;
            for (String customer : all) {
                if (before.contains(customer)) {
                    old++;
                }
            }
            List<Map<String, Object>> points = new ArrayList<>();
            Calendar c = Calendar.getInstance();
            c.setTime(range[0]);
            boolean hours = "day".equals(r.get("type"));
            while (c.getTime().before(range[1])) {
                Date from = c.getTime();
                String label = new SimpleDateFormat(hours ? "HH:00" : "MM.dd").format(from);
                c.add(hours ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_MONTH, 1);
                points.add(map("time", label, "member", String.valueOf(customers(orders, from, c.getTime()).size())));
            }
            return ok(map("all_member", String.valueOf(all.size()), "new_member", String.valueOf(all.size() - old),
                    "old_member", String.valueOf(old), "list", points));
        });
        route(s, "shoper/total_order.html", (r, user, shop) -> {
            Date[] range = range(r.get("type"), r.get("time"));
            if (range == null) {
                return fail("0001", "统计时间不正确");
            }
            Date[] last = previous(r.get("type"), range);
            List<Map<String, Object>> orders = paid(s, shop);
            Map<String, Object> info = takings(orders, range[0], range[1]);
            Map<String, Object> before = takings(orders, last[0], last[1]);
            info.put("last_order_money", before.get("order_money"));
            info.put("last_order_number", before.get("order_number"));
            return ok(info);
        });
        route(s, "shoper/total_all.html", (r, user, shop) -> {
            List<Map<String, Object>> orders = paid(s, shop);
            Date end = new Date(Long.MAX_VALUE);
            Map<String, Object> info = takings(orders, new Date(0), end);
            info.put("all_member", String.valueOf(customers(orders, new Date(0), end).size()));
            return ok(info);
        });
    }

    /** A collection as CollectMoneyItem reads it. */
    private static Map<String, Object> record(BackendServer s, Map<String, Object> order) {
        Map<String, Object> customer = s.find("users", "user_id", order.get("user_id"));
        boolean paid = "1".equals(order.get("status"));
        return map("id", order.get("order_id"), "order_no", order.get("order_id"),
                "pay_order_no", paid ? "P" + order.get("order_id") : "",
                "userpic", customer == null ? "" : customer.get("userpic"),
                "nickname", customer == null ? "" : customer.get("nickname"),
                "order_money", order.get("order_money"), "discount_money", order.get("discount_money"),
                "pay_money", order.get("pay_money"), "payment_code", order.get("payment"),
                "status", order.get("status"), "deal_info", dealInfo(order), "add_time", order.get("create_time"));
    }

    private static String dealInfo(Map<String, Object> order) {
        if (order.get("deal_info") != null) {
            return str(order.get("deal_info"));
        }
        return "paycode".equals(order.get("type")) ? "付款码收款" : "扫码付款";
    }

    /**
     * The period of a statistics request as [from, to): "day" yyyy.MM.dd, "week" two such days
     * joined by "," or "-" (the second may be MM.dd), "month" yyyy.MM. Null where it doesn't read.
     */
    static Date[] range(String type, String time) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        day.setLenient(false);
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        try {
            if ("day".equals(type)) {
                from.setTime(day.parse(time.trim()));
                to.setTime(from.getTime());
                to.add(Calendar.DAY_OF_MONTH, 1);
            } else if ("week".equals(type)) {
                String[] ends = time.trim().split("[,-]");
                if (ends.length != 2) {
                    return null;
                }
                from.setTime(day.parse(ends[0]));
                String last = ends[1].length() == 5 ? ends[0].substring(0, 5) + ends[1] : ends[1];
                to.setTime(day.parse(last));
                if (to.before(from)) {
                    to.add(Calendar.YEAR, 1);
                }
                to.add(Calendar.DAY_OF_MONTH, 1);
            } else if ("month".equals(type)) {
                SimpleDateFormat month = new SimpleDateFormat("yyyy.MM");
                month.setLenient(false);
                from.setTime(month.parse(time.trim()));
                to.setTime(from.getTime());
                to.add(Calendar.MONTH, 1);
            } else {
                return null;
            }
        } catch (ParseException | RuntimeException e) {
            return null;
        }
        return from.before(to) ? new Date[]{from.getTime(), to.getTime()} : null;
    }

    /** The period before one of the same kind: the day, week (of the same length) or month before. */
    private static Date[] previous(String type, Date[] range) {
        Calendar from = Calendar.getInstance();
        from.setTime(range[0]);
        if ("month".equals(type)) {
            from.add(Calendar.MONTH, -1);
        } else {
            from.setTimeInMillis(range[0].getTime() - (range[1].getTime() - range[0].getTime()));
        }
        return new Date[]{from.getTime(), range[0]};
    }

    /** The takings of the paid collections in [from, to): sum, count and average. */
    private static Map<String, Object> takings(List<Map<String, Object>> orders, Date from, Date to) {
        BigDecimal sum = BigDecimal.ZERO;
        int count = 0;
        for (Map<String, Object> order : orders) {
            if (within(order, from, to)) {
                sum = sum.add(money(order.get("pay_money")));
                count++;
            }
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("order_money", text(sum));
        info.put("order_number", String.valueOf(count));
        info.put("avg_order_money", count == 0 ? "0.00" : sum.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP).toPlainString());
        return info;
    }

    private static Set<String> customers(List<Map<String, Object>> orders, Date from, Date to) {
        Set<String> set = new HashSet<>();
        for (Map<String, Object> order : orders) {
            if (within(order, from, to)) {
                set.add(str(order.get("user_id")));
            }
        }
        return set;
    }

    private static boolean within(Map<String, Object> order, Date from, Date to) {
        Date time = time(order.get("create_time"));
        return time != null && !time.before(from) && time.before(to);
    }

    // ---- balance and withdrawals

    private static void registerBalance(BackendServer s) {
        route(s, "unipay/money.html", (r, user, shop) -> {
            List<Map<String, Object>> log = moneyLog(s, user);
            return ok(map("account_money", text(money(user.get("account_money"))), "shoper_id", shop.get("shoper_id"),
                    "log", log.subList(0, Math.min(log.size(), PAGE_SIZE))));
        });
        route(s, "unipay/moneylog.html", (r, user, shop) -> ok(paged(moneyLog(s, user), r)));
        route(s, "unipay/moneyloginfo.html", (r, user, shop) -> {
            Map<String, Object> row = s.find(WalletApi.MONEY_LOG, "id", r.get("id"));
            return row == null || !str(user.get("user_id")).equals(str(row.get("user_id")))
                    ? fail("0001", "账单不存在") : ok(row);
        });
        route(s, "shoper/cash_info.html", (r, user, shop) -> {
            JsonObject cash = s.data.getAsJsonObject("wallet_cash");
            Map<String, Object> application = s.find(MerchantApi.APPLICATIONS, "user_id", user.get("user_id"));
            List<Map<String, Object>> log = withdrawals(s, user);
            String balance = text(money(user.get("account_money")));
            return ok(map("bank", application == null ? null
                            : map("bank_name", application.get("bank_name"), "acct_no", application.get("acct_no")),
                    "account_money", balance, "can_cash_money", balance,
                    "cash_min_money", cash.get("cash_min_money").getAsString(),
                    "cash_max_money", cash.get("cash_max_money").getAsString(),
                    "log", log.subList(0, Math.min(log.size(), PAGE_SIZE))));
        });
        route(s, "shoper/docash.html", (r, user, shop) -> withdraw(s, user, r.get("cash_money"), r.get("pay_pass")));
        route(s, "shoper/cashlog.html", (r, user, shop) -> {
            String start = r.get("startDate");
            String end = r.get("endDate");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : withdrawals(s, user)) {
                String day = str(row.get("create_time")).substring(0, 10);
                if ((start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                    rows.add(row);
                }
            }
            return ok(paged(rows, r));
        });
        route(s, "shoper/cashloginfo.html", (r, user, shop) -> {
            Map<String, Object> row = s.find(WalletApi.WITHDRAWALS, "id", r.get("cash_id"));
            return row == null || !str(user.get("user_id")).equals(str(row.get("user_id")))
                    ? fail("0001", "提现记录不存在") : ok(row);
        });
    }

    /**
     * A merchant's withdrawal: the pay password, a settlement account, an amount between the
     * least and the most of data "wallet_cash" and no more than the balance; the money leaves the
     * balance at once and the withdrawal waits for review, its tax withheld at the rate there.
     */
    private static Object withdraw(BackendServer s, Map<String, Object> user, String amount, String password) {
        if (!PayPasswordApi.payPasswordMatches(user, password)) {
            return fail("0001", "支付密码错误");
        }
        Map<String, Object> application = s.find(MerchantApi.APPLICATIONS, "user_id", user.get("user_id"));
        if (application == null) {
            return fail("0001", "请先完善结算账户");
        }
        JsonObject cash = s.data.getAsJsonObject("wallet_cash");
        BigDecimal value = money(amount);
        if (!isMoney(amount) || value.signum() <= 0) {
            return fail("0001", "请输入正确的提现金额");
        }
        if (value.compareTo(money(cash.get("cash_min_money").getAsString())) < 0) {
            return fail("0001", "提现金额不能少于" + cash.get("cash_min_money").getAsString() + "元");
        }
        if (value.compareTo(money(cash.get("cash_max_money").getAsString())) > 0) {
            return fail("0001", "提现金额不能多于" + cash.get("cash_max_money").getAsString() + "元");
        }
        BigDecimal fee = value.multiply(money(cash.get("cash_fee_rate").getAsString())).movePointLeft(2);
        synchronized (user) {
            BigDecimal balance = money(user.get("account_money"));
            if (value.compareTo(balance) > 0) {
                return fail("0001", "可提现余额不足");
            }
            user.put("account_money", text(balance.subtract(value)));
            WalletApi.logMoney(s, user, "cash", "-" + text(value), "商户提现");
        }
        Map<String, Object> row = new ConcurrentHashMap<>();
        row.put("id", s.newId());
        row.put("user_id", str(user.get("user_id")));
        row.put("status", "0");
        row.put("cash_money", text(value));
        row.put("fee_money", text(fee));
        row.put("bank_name", str(application.get("bank_name")));
        row.put("bank_account", str(application.get("acct_no")));
        row.put("info", "商户提现至" + str(application.get("bank_name")) + ",手续费" + text(fee) + "元");
        row.put("create_time", now());
        s.table(WalletApi.WITHDRAWALS).add(row);
        return answer("0000", "提现申请已提交", null);
    }

    // ---- the coupons a merchant sells, and redeeming customers' coupons

    private static void registerCoupons(BackendServer s) {
        route(s, "shoper/coupon_add.html", (r, user, shop) -> {
            String refused = checkCoupon(r);
            if (refused != null) {
                return fail("0001", refused);
            }
            Map<String, Object> coupon = new ConcurrentHashMap<>();
            coupon.put("id", s.newId());
            coupon.put("shoper_id", str(shop.get("shoper_id")));
            coupon.put("title", r.get("title").trim());
            for (String f : new String[]{"money", "order_money", "sale_money"}) {
                coupon.put(f, text(money(r.get(f))));
            }
            for (String f : new String[]{"grant_num", "one_max_receive", "validity_day"}) {
                coupon.put(f, String.valueOf(Integer.parseInt(r.get(f).trim())));
            }
            for (String f : new String[]{"notice_info", "careful_info", "use_info"}) {
                coupon.put(f, r.get(f).trim());
            }
            coupon.put("status", "0".equals(r.get("status")) ? "0" : "1");
            coupon.put("create_time", now());
            s.table(COUPONS).add(coupon);
            return answer("0000", "发布成功", null);
        });
        route(s, "shoper/coupon.html", (r, user, shop) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> c : rows(s, COUPONS, "shoper_id", shop.get("shoper_id"))) {
                list.add(0, sellerCoupon(s, c));
            }
            return ok(paged(list, r));
        });
        route(s, "shoper/coupon_info.html", (r, user, shop) -> {
            Map<String, Object> c = ownCoupon(s, shop, r.get("id"));
            return c == null ? fail("0001", "优惠券不存在") : ok(sellerCoupon(s, c));
        });
        route(s, "shoper/coupon_edit.html", (r, user, shop) -> {
            Map<String, Object> c = ownCoupon(s, shop, r.get("id"));
            if (c == null) {
                return fail("0001", "优惠券不存在");
            }
            if (!"0".equals(r.get("status")) && !"1".equals(r.get("status"))) {
                return fail("0001", "状态不正确");
            }
            c.put("status", r.get("status"));
            return answer("0000", "1".equals(r.get("status")) ? "已上架" : "已下架", null);
        });
        route(s, "shoper/coupon_use_info.html", (r, user, shop) -> {
            Object c = redeemable(s, shop, r.get("use_code"));
            return c instanceof String ? fail("0001", (String) c) : ok(couponItem((Map<String, Object>) c));
        });
        route(s, "shoper/coupon_use.html", (r, user, shop) -> {
            synchronized (s.table("user_coupons")) {
                Object c = redeemable(s, shop, r.get("use_code"));
                if (c instanceof String) {
                    return fail("0001", (String) c);
                }
                ((Map<String, Object>) c).put("status", "2");
                ((Map<String, Object>) c).put("use_time", now());
            }
            return answer("0000", "核销成功", null);
        });
    }

    /** The rules of a new coupon; null when it may be published, else why not. */
    static String checkCoupon(BackendServer.Request r) {
        if (r.get("title").trim().isEmpty()) {
            return "请输入标题";
        }
        if (!isMoney(r.get("money")) || money(r.get("money")).signum() <= 0) {
            return "请输入正确的抵扣金额";
        }
        if (!isMoney(r.get("order_money")) || !isMoney(r.get("sale_money"))) {
            return "请输入正确的金额";
        }
        if (money(r.get("order_money")).signum() > 0 && money(r.get("money")).compareTo(money(r.get("order_money"))) > 0) {
            return "抵扣金额不能大于最低消费金额";
        }
        for (String f : new String[]{"grant_num", "one_max_receive", "validity_day"}) {
            if (!r.get(f).trim().matches("\\d{1,6}")) {
                return "请输入正确的数量";
            }
        }
        int grant = Integer.parseInt(r.get("grant_num").trim());
        if (grant > 0 && Integer.parseInt(r.get("one_max_receive").trim()) > grant) {
            return "单人可领不能多于发布数量";
        }
        for (String f : new String[]{"notice_info", "careful_info", "use_info"}) {
            if (r.get(f).trim().isEmpty()) {
                return "请输入使用说明";
            }
        }
        return null;
    }

    private static Map<String, Object> ownCoupon(BackendServer s, Map<String, Object> shop, String id) {
        Map<String, Object> c = s.find(COUPONS, "id", id);
        return c != null && str(shop.get("shoper_id")).equals(str(c.get("shoper_id"))) ? c : null;
    }

    /** A coupon of the shop with what it has sold: sold, redeemed, lapsed, and the takings. */
    private static Map<String, Object> sellerCoupon(BackendServer s, Map<String, Object> c) {
        int sold = 0;
        int used = 0;
        int invalid = 0;
        BigDecimal takings = BigDecimal.ZERO;
        for (Map<String, Object> held : rows(s, "user_coupons", "coupon_id", c.get("id"))) {
            String status = CouponsApi.status(held);
            if ("4".equals(status) || "5".equals(status)) {
                invalid++;
                continue;
            }
            sold++;
            takings = takings.add(money(held.get("sale_money")));
            if ("2".equals(status)) {
                used++;
            } else if ("3".equals(status)) {
                invalid++;
            }
        }
        Map<String, Object> item = new LinkedHashMap<>();
        for (String f : new String[]{"id", "title", "money", "order_money", "sale_money", "grant_num",
                "one_max_receive", "validity_day", "status", "notice_info", "careful_info", "use_info"}) {
            item.put(f, c.get(f));
        }
        item.put("sale_num", String.valueOf(sold));
        item.put("used_num", String.valueOf(used));
        item.put("invalid_num", String.valueOf(invalid));
        item.put("total_money", text(takings));
        return item;
    }

    /** The customer's coupon of this shop with the use code, or why it can't be redeemed. */
    private static Object redeemable(BackendServer s, Map<String, Object> shop, String useCode) {
        Map<String, Object> c = useCode.isEmpty() ? null : s.find("user_coupons", "use_code", useCode);
        if (c == null || !str(shop.get("shoper_id")).equals(str(c.get("shoper_id")))) {
            return "券码不存在";
        }
        switch (CouponsApi.status(c)) {
            case "1":
                return c;
            case "2":
                return "该优惠券已核销";
            case "3":
                return "该优惠券已过期";
            default:
                return "该优惠券已失效";
        }
    }

    // ---- the shop's gallery

    private static void registerImages(BackendServer s) {
        route(s, "shoper/images.html", (r, user, shop) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : rows(s, IMAGES, "shoper_id", shop.get("shoper_id"))) {
                list.add(map("id", row.get("id"), "image", row.get("image")));
            }
            return ok(list);
        });
        route(s, "shoper/images_upload.html", (r, user, shop) -> {
            List<String> urls = new ArrayList<>();
            for (byte[] image : r.files.values()) {
                if (image.length > 0) {
                    String url = AccountApi.saveUpload(s, "shop_images", image);
                    s.table(IMAGES).add(map("id", s.newId(), "shoper_id", str(shop.get("shoper_id")), "image", url,
                            "create_time", now()));
                    urls.add(url);
                }
            }
            return urls.isEmpty() ? fail("0001", "请选择图片") : answer("0000", "上传成功", String.join(",", urls));
        });
        route(s, "shoper/images_del.html", (r, user, shop) -> {
            Map<String, Object> row = s.find(IMAGES, "id", r.get("id"));
            if (row == null || !str(shop.get("shoper_id")).equals(str(row.get("shoper_id")))) {
                return fail("0001", "图片不存在");
            }
            s.table(IMAGES).remove(row);
            return answer("0000", "删除成功", null);
        });
    }

    // ---- buying materiel

    private static void registerMateriel(BackendServer s) {
        // The goods with the user's delivery address (the default one, else the first), or the
        // text "" in its place when the user has none.
        s.route("shoper/materiel_info.html", r -> {
            Map<String, Object> user = s.user(r);
            JsonObject goods = goods(s, r.get("goods_id"));
            if (goods == null) {
                return fail("0001", "商品不存在");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : goods.entrySet()) {
                info.put(e.getKey(), e.getValue());
            }
            Map<String, Object> address = null;
            for (Map<String, Object> a : rows(s, WalletApi.ADDRESSES, "user_id", user.get("user_id"))) {
                if (address == null || "1".equals(a.get("is_default"))) {
                    address = a;
                }
            }
            info.put("address", address == null ? "" : address);
            return ok(info);
        });
        s.route("shoper/materiel_buy.html", r -> {
            Map<String, Object> user = s.user(r);
            JsonObject goods = goods(s, r.get("goods_id"));
            if (goods == null) {
                return fail("0001", "商品不存在");
            }
            int num = r.getInt("goods_num", 0);
            if (num < 1) {
                return fail("0001", "购买数量不正确");
            }
            Map<String, Object> address = s.find(WalletApi.ADDRESSES, "address_id", r.get("address_id"));
            if (address == null || !str(user.get("user_id")).equals(str(address.get("user_id")))) {
                return fail("0001", "请先设置收货地址");
            }
            BigDecimal price = money(goods.get("price").getAsString());
            Map<String, Object> order = new ConcurrentHashMap<>();
            order.put("order_id", s.newId());
            order.put("user_id", str(user.get("user_id")));
            order.put("goods_id", goods.get("goods_id").getAsString());
            order.put("goods_name", goods.get("name").getAsString());
            order.put("goods_image", goods.get("image").getAsString());
            order.put("goods_price", text(price));
            order.put("goods_num", String.valueOf(num));
            order.put("total_money", text(price.multiply(BigDecimal.valueOf(num))));
            order.put("address_id", str(address.get("address_id")));
            order.put("realname", str(address.get("name")));
            order.put("telephone", str(address.get("telephone")));
            for (String f : new String[]{"province", "city", "country", "address"}) {
                order.put(f, str(address.get(f)));
            }
            order.put("status", "0");
            order.put("add_time", now());
            order.put("pay_time", "");
            s.table(MATERIEL_ORDERS).add(order);
            return ok(map("orderId", order.get("order_id")));
        });
        // WeChat Pay and Alipay are billing here: they answer what the app hands on, and never pay.
        s.route("shoper/materiel_pay.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> order = s.find(MATERIEL_ORDERS, "order_id", r.get("orderId"));
            if (order == null || !str(user.get("user_id")).equals(str(order.get("user_id")))) {
                return fail("0001", "订单不存在");
            }
            if (!"0".equals(order.get("status"))) {
                return fail("0001", "订单已支付");
            }
            String payment = r.get("payment");
            Map<String, Object> billing = CouponsApi.billing(order, payment, order.get("total_money"));
            if (billing != null) {
                return billing;
            }
            if (!"account".equals(payment)) {
                return fail("0001", "支付方式不正确");
            }
            if (!PayPasswordApi.payPasswordMatches(user, r.get("paypass"))) {
                return fail("0001", "支付密码错误");
            }
            BigDecimal total = money(order.get("total_money"));
            synchronized (user) {
                BigDecimal balance = money(user.get("account_money"));
                if (!"0".equals(order.get("status"))) {
                    return fail("0001", "订单已支付");
                }
                if (balance.compareTo(total) < 0) {
                    return fail("0001", "余额不足");
                }
                user.put("account_money", text(balance.subtract(total)));
                WalletApi.logMoney(s, user, "materiel", "-" + text(total), "物料订单:" + order.get("goods_name"));
                order.put("status", "1");
                order.put("pay_time", now());
            }
            return answer("0000", "支付成功", null);
        });
        // Paid orders, newest first: those still unpaid are no order yet.
        s.route("shoper/materiel_order.html", r -> {
            Map<String, Object> user = s.user(r);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> order : rows(s, MATERIEL_ORDERS, "user_id", user.get("user_id"))) {
                if (!"0".equals(order.get("status"))) {
                    list.add(0, order);
                }
            }
            return ok(paged(list, r));
        });
    }

    private static JsonObject goods(BackendServer s, String goodsId) {
        for (JsonElement e : s.data.getAsJsonArray("materiel")) {
            if (goodsId.equals(e.getAsJsonObject().get("goods_id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- shared helpers

    /** The shop's collections, oldest first: the orders customers pay it by code either way. */
    private static List<Map<String, Object>> collections(BackendServer s, Map<String, Object> shop) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : rows(s, "orders", "shoper_id", shop.get("shoper_id"))) {
            if ("paycode".equals(order.get("type")) || "collect".equals(order.get("type"))) {
                list.add(order);
            }
        }
        return list;
    }

    private static List<Map<String, Object>> paid(BackendServer s, Map<String, Object> shop) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : collections(s, shop)) {
            if ("1".equals(order.get("status"))) {
                list.add(order);
            }
        }
        return list;
    }

    private static Map<String, Object> collection(BackendServer s, Map<String, Object> shop, String orderId) {
        for (Map<String, Object> order : collections(s, shop)) {
            if (str(order.get("order_id")).equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> moneyLog(BackendServer s, Map<String, Object> user) {
        List<Map<String, Object>> log = new ArrayList<>();
        for (Map<String, Object> row : rows(s, WalletApi.MONEY_LOG, "user_id", user.get("user_id"))) {
            log.add(0, row);
        }
        return log;
    }

    private static List<Map<String, Object>> withdrawals(BackendServer s, Map<String, Object> user) {
        List<Map<String, Object>> log = new ArrayList<>();
        for (Map<String, Object> row : rows(s, WalletApi.WITHDRAWALS, "user_id", user.get("user_id"))) {
            log.add(0, row);
        }
        return log;
    }

    private static List<Map<String, Object>> rows(BackendServer s, String table, String field, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (s.table(table)) {
            for (Map<String, Object> row : s.table(table)) {
                if (str(value).equals(str(row.get(field)))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** One page of the rows with the number of pages: {"page": pages (at least 1), "list": rows}. */
    private static Map<String, Object> paged(List<Map<String, Object>> rows, BackendServer.Request r) {
        Map<String, Object> info = new HashMap<>();
        info.put("page", String.valueOf(Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
        info.put("list", BackendServer.page(rows, r, PAGE_SIZE));
        return info;
    }

    private static long age(Map<String, Object> order) {
        Date created = time(order.get("create_time"));
        return created == null ? 0 : System.currentTimeMillis() - created.getTime();
    }

    private static Date time(Object text) {
        try {
            return new SimpleDateFormat(TIME).parse(str(text));
        } catch (ParseException e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    private static boolean isMoney(String text) {
        return text != null && text.trim().matches("\\d{1,9}(\\.\\d{1,2})?");
    }

    private static BigDecimal money(Object value) {
        try {
            return new BigDecimal(str(value).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static String text(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
