/* Part of the backend stand-in (see BackendServer): the paths of the wallet: balance, bills, coins, bank cards, withdrawals, addresses. */
package com.galretec.buckle.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.galretec.buckle.server.BackendServer.fail;
import static com.galretec.buckle.server.BackendServer.map;
import static com.galretec.buckle.server.BackendServer.ok;

/*
 * State this file keeps (other areas write the two logs too, through logMoney and logPoints):
 *
 * table("money_log"): every move of a user's balance (user row "account_money"), newest last.
 *   "id", "user_id", "type" what moved it: "scan" paying by scan, "order" an order, "cash" a
 *   withdrawal, "invite" a referral reward, "pay" a share of a payment, "collect" a share of a
 *   collection, "goods" a goods commission, "system" an adjustment, "coupon" coupons,
 *   "materiel" a materiel order; "prefix" "1" money in, "2" money out; "money" the amount
 *   ("12.50", no sign); "account_money" the balance after it; "freeze_money" the frozen money
 *   after it (always "0.00" here); "info" a note; "create_time" "yyyy-MM-dd HH:mm:ss".
 *   Call logMoney(s, user, type, amount, note) right after changing "account_money" (amount
 *   signed: "-12.50" out).
 *
 * table("points_log"): every move of a user's 布兜币 (user row "points"), newest last.
 *   "id", "user_id", "type" ("order", "invite", "system", "scan"), "prefix" "1" in / "2" out,
 *   "points", "account_points" the coins after it, "info", "create_time" in seconds since 1970.
 *   Call logPoints(s, user, type, points, note) right after changing "points".
 *
 * table("bank_cards"): a user's bank cards. "id", "user_id", "bank_name" the bank type (a name of
 *   data "wallet_banks"), "bank_num", "bank_phone", "province_id", "city_id", "bank_open_name",
 *   "bank_open_num" the branch and its link number, "is_default" "1" for the one default card
 *   (withdrawals go to it, else to the first card), "realname" the holder (the user's real name).
 *
 * table("withdrawals"): "id", "user_id", "status" "0" waiting for review, "1" paid, "2" failed;
 *   "cash_money" taken from the balance, "fee_money" the tax withheld from it (cash_money times
 *   the rate of data "wallet_cash", in hundredths), "bank_name", "bank_account", "info",
 *   "create_time". A withdrawal takes the money from the balance when it is asked for.
 * table("withdraw_orders"): the SMS-confirmed withdrawals of agents and sellers before the code
 *   is typed: "mer_order_num", "user_id", "cash_money", "phone".
 *
 * table("addresses"): delivery addresses. "address_id", "user_id", "type" ("house", "company",
 *   "school" or ""), "name", "telephone", "province_id", "city_id", "country_id" (ids of data
 *   "areas") and their names "province", "city", "country", "address", "is_default" ("1" for at
 *   most one address of a user). Materiel orders name one by address_id.
 */
public final class WalletApi {

    private WalletApi() {
    }

    static final String MONEY_LOG = "money_log";
    static final String POINTS_LOG = "points_log";
    static final String CARDS = "bank_cards";
    static final String WITHDRAWALS = "withdrawals";
    static final String WITHDRAW_ORDERS = "withdraw_orders";
    static final String ADDRESSES = "addresses";

    /** Rows a page of the wallet's lists. */
    private static final int PAGE_SIZE = 10;

    /**
     * Writes an entry of the user's balance log; call it right after changing "account_money".
     * amount is signed ("-12.50" money out); type is one of the codes above.
     */
    public static void logMoney(BackendServer s, Map<String, Object> user, String type, String amount, String note) {
        BigDecimal value = money(amount);
        Map<String, Object> row = new ConcurrentHashMap<>();
        row.put("id", s.newId());
        row.put("user_id", String.valueOf(user.get("user_id")));
        row.put("type", type);
        row.put("prefix", value.signum() < 0 ? "2" : "1");
        row.put("money", text(value.abs()));
        row.put("account_money", text(money(user.get("account_money"))));
        row.put("freeze_money", "0.00");
        row.put("info", note == null ? "" : note);
        row.put("create_time", now());
        s.table(MONEY_LOG).add(row);
    }

    /**
     * Writes an entry of the user's 布兜币 log; call it right after changing "points". points is
     * signed ("-20" coins out).
     */
    public static void logPoints(BackendServer s, Map<String, Object> user, String type, String points, String note) {
        BigDecimal value = new BigDecimal(points.trim());
        Map<String, Object> row = new ConcurrentHashMap<>();
        row.put("id", s.newId());
        row.put("user_id", String.valueOf(user.get("user_id")));
        row.put("type", type);
        row.put("prefix", value.signum() < 0 ? "2" : "1");
        row.put("points", value.abs().toPlainString());
        row.put("account_points", String.valueOf(user.get("points")));
        row.put("info", note == null ? "" : note);
        row.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        s.table(POINTS_LOG).add(row);
    }

    static void register(BackendServer s) {
        registerBalance(s);
        registerCards(s);
        registerWithdrawals(s);
        registerAddresses(s);
    }

    // ---- balance, bills, coins

    private static void registerBalance(BackendServer s) {
        s.route("member/money.html", r -> {
            Map<String, Object> user = s.user(r);
            List<Map<String, Object>> log = newestFirst(rowsOf(s, MONEY_LOG, user));
            return ok(map("account_money", text(money(user.get("account_money"))),
                    "shoper_id", String.valueOf(user.get("shoper_id")),
                    "log", log.subList(0, Math.min(log.size(), PAGE_SIZE))));
        });
        s.route("member/moneylog.html", r -> {
            Map<String, Object> user = s.user(r);
            String type = r.get("type");
            String start = r.get("startDate");
            String end = r.get("endDate");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : newestFirst(rowsOf(s, MONEY_LOG, user))) {
                String day = String.valueOf(row.get("create_time")).substring(0, 10);
                if ((type.isEmpty() || type.equals(row.get("type")))
                        && (start.isEmpty() || day.compareTo(start) >= 0)
                        && (end.isEmpty() || day.compareTo(end) <= 0)) {
                    rows.add(row);
                }
            }
            return ok(pageOf(rows, r));
        });
        s.route("member/moneyloginfo.html", r -> {
            Map<String, Object> row = own(s, MONEY_LOG, "id", r.get("id"), s.user(r));
            return row == null ? fail("0001", "账单不存在") : ok(row);
        });
        s.route("index/config_type.html", r -> ok(s.data.getAsJsonObject("wallet_config_type")));
        s.route("member/pointslog.html", r -> {
            Map<String, Object> user = s.user(r);
            String prefix = r.get("prefix");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : newestFirst(rowsOf(s, POINTS_LOG, user))) {
                if (prefix.isEmpty() || prefix.equals(row.get("prefix"))) {
                    rows.add(row);
                }
            }
            return ok(pageOf(rows, r));
        });
        s.route("member/pointsloginfo.html", r -> {
            Map<String, Object> row = own(s, POINTS_LOG, "id", r.get("id"), s.user(r));
            return row == null ? fail("0001", "记录不存在") : ok(row);
        });
    }

    // ---- bank cards

    private static void registerCards(BackendServer s) {
        s.route("unipay/banks.html", r -> ok(s.data.getAsJsonArray("wallet_banks")));
        // A city's branches of the bank asked for, or of every bank where none is (the merchant form).
        s.route("unipay/bank_num.html", r -> {
            List<Map<String, Object>> branches = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("wallet_bank_branches")) {
                JsonObject b = e.getAsJsonObject();
                String bankId = b.get("bank_id").getAsString();
                if ((r.get("bank_id").isEmpty() || bankId.equals(r.get("bank_id")))
                        && b.get("city_id").getAsString().equals(r.get("city_id"))) {
                    branches.add(map("lbnk_no", b.get("lbnk_no").getAsString(),
                            "lbnk_nm", bankName(s, bankId) + b.get("branch").getAsString()));
                }
            }
            return ok(branches);
        });
        s.route("bank/items.html", r -> {
            List<Map<String, Object>> cards = rowsOf(s, CARDS, s.user(r));
            cards.sort((a, b) -> String.valueOf(b.get("is_default")).compareTo(String.valueOf(a.get("is_default"))));
            return ok(pageOf(cards, r));
        });
        s.route("bank/sms.html", r -> {
            s.user(r);
            String phone = r.get("bank_phone");
            if (!phone.matches("1\\d{10}")) {
                return fail("0001", "请输入正确的手机号码");
            }
            s.sendSms(phone);
            return BackendServer.answer("0000", "验证码已发送", null);
        });
        s.route("bank/add.html", r -> saveCard(s, r, null));
        s.route("bank/edit.html", r -> {
            Map<String, Object> card = own(s, CARDS, "id", r.get("bank_id"), s.user(r));
            return card == null ? fail("0001", "银行卡不存在") : saveCard(s, r, card);
        });
        s.route("bank/info.html", r -> {
            Map<String, Object> card = own(s, CARDS, "id", r.get("bank_id"), s.user(r));
            return card == null ? fail("0001", "银行卡不存在") : ok(card);
        });
        s.route("bank/del.html", r -> {
            Map<String, Object> card = own(s, CARDS, "id", r.get("bank_id"), s.user(r));
            if (card == null) {
                return fail("0001", "银行卡不存在");
            }
            s.table(CARDS).remove(card);
            return BackendServer.answer("0000", "删除成功", null);
        });
    }

    /** Adds a card (card null) or changes one: the SMS code sent to bank_phone confirms it. */
    private static Map<String, Object> saveCard(BackendServer s, BackendServer.Request r, Map<String, Object> card)
            throws BackendServer.Expired {
        Map<String, Object> user = s.user(r);
        if (String.valueOf(user.get("realname")).isEmpty()) {
            return fail("0001", "请先实名认证");
        }
        String[] required = {"bank_name", "bank_num", "province_id", "city_id", "bank_open_name", "bank_open_num", "bank_phone"};
        for (String field : required) {
            if (r.get(field).trim().isEmpty()) {
                return fail("0001", "请填写完整的银行卡信息");
            }
        }
        if (!r.get("bank_num").matches("\\d{12,19}")) {
            return fail("0001", "银行卡卡号不正确");
        }
        if (!s.checkSms(r.get("bank_phone"), r.get("sms_code"))) {
            return fail("0001", "验证码错误");
        }
        boolean added = card == null;
        if (added) {
            card = new ConcurrentHashMap<>();
            card.put("id", s.newId());
            card.put("user_id", String.valueOf(user.get("user_id")));
        }
        for (String field : required) {
            card.put(field, r.get(field).trim());
        }
        card.put("realname", String.valueOf(user.get("realname")));
        if ("1".equals(r.get("is_default"))) {
            for (Map<String, Object> other : rowsOf(s, CARDS, user)) {
                other.put("is_default", "0");
            }
        }
        card.put("is_default", "1".equals(r.get("is_default")) ? "1" : "0");
        if (added) {
            s.table(CARDS).add(card);
        }
        return BackendServer.answer("0000", added ? "添加成功" : "修改成功", map("bank_id", card.get("id")));
    }

    // ---- withdrawals

    private static void registerWithdrawals(BackendServer s) {
        // The ordinary user's page: "bank" is the default card, or "" when the user has none.
        s.route("cash/index.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> info = cashInfo(s, user);
            Map<String, Object> card = defaultCard(s, user);
            info.put("bank", card == null ? "" : card);
            info.put("paypass", String.valueOf(user.get("paypass")));
            return ok(info);
        });
        s.route("cash/apply.html", r -> {
            Map<String, Object> user = s.user(r);
            if (!PayPasswordApi.payPasswordMatches(user, r.get("pay_pass"))) {
                return fail("0001", "支付密码错误");
            }
            Map<String, Object> card = own(s, CARDS, "id", r.get("bank_id"), user);
            if (card == null) {
                return fail("0001", "请选择到账银行卡");
            }
            return withdraw(s, user, r.get("cash_money"), String.valueOf(card.get("bank_name")),
                    String.valueOf(card.get("bank_num")), true);
        });
        // Agents and sellers withdraw to their settlement card with an SMS code sent to its phone.
        s.route("cash/index2.html", r -> settleInfo(s, s.user(r), false));
        s.route("cash/index3.html", r -> settleInfo(s, s.user(r), true));
        s.route("cash/sms.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> bank = settleCard(s, user);
            if (bank == null) {
                return fail("0001", "请先绑定结算银行卡");
            }
            Map<String, Object> refused = withdraw(s, user, r.get("cash_money"), "", "", false);
            if (refused != null) {
                return refused;
            }
            String phone = String.valueOf(bank.get("cont_mobile"));
            Map<String, Object> order = new ConcurrentHashMap<>();
            order.put("mer_order_num", "W" + s.newId());
            order.put("user_id", String.valueOf(user.get("user_id")));
            order.put("cash_money", text(money(r.get("cash_money"))));
            order.put("phone", phone);
            s.table(WITHDRAW_ORDERS).add(order);
            s.sendSms(phone);
            return BackendServer.answer("0000", "验证码已发送", map("mer_order_num", order.get("mer_order_num")));
        });
        s.route("cash/apply3.html", r -> {
            Map<String, Object> user = s.user(r);
            Map<String, Object> order = own(s, WITHDRAW_ORDERS, "mer_order_num", r.get("mer_order_num"), user);
            if (order == null || !isMoney(r.get("cash_money"))
                    || money(order.get("cash_money")).compareTo(money(r.get("cash_money"))) != 0) {
                return fail("0001", "提现申请不存在,请重新获取验证码");
            }
            if (!s.checkSms(String.valueOf(order.get("phone")), r.get("acct_sms"))) {
                return fail("0001", "验证码错误");
            }
            s.table(WITHDRAW_ORDERS).remove(order);
            Map<String, Object> bank = settleCard(s, user);
            if (bank == null) {
                return fail("0001", "请先绑定结算银行卡");
            }
            return withdraw(s, user, r.get("cash_money"), String.valueOf(bank.get("bank_name")),
                    String.valueOf(bank.get("acct_no")), true);
        });
        s.route("cash/items.html", r -> {
            Map<String, Object> user = s.user(r);
            String start = r.get("startDate");
            String end = r.get("endDate");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> row : newestFirst(rowsOf(s, WITHDRAWALS, user))) {
                String day = String.valueOf(row.get("create_time")).substring(0, 10);
                if ((start.isEmpty() || day.compareTo(start) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                    rows.add(row);
                }
            }
            return ok(pageOf(rows, r));
        });
        s.route("cash/info.html", r -> {
            Map<String, Object> row = own(s, WITHDRAWALS, "id", r.get("cash_id"), s.user(r));
            return row == null ? fail("0001", "提现记录不存在") : ok(row);
        });
    }

    /** The limits and balance of the withdrawal pages, with the user's latest withdrawals. */
    private static Map<String, Object> cashInfo(BackendServer s, Map<String, Object> user) {
        JsonObject cash = s.data.getAsJsonObject("wallet_cash");
        List<Map<String, Object>> log = newestFirst(rowsOf(s, WITHDRAWALS, user));
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("account_money", text(money(user.get("account_money"))));
        info.put("cash_fee_rate", cash.get("cash_fee_rate").getAsString());
        info.put("cash_min_money", cash.get("cash_min_money").getAsString());
        info.put("cash_max_money", cash.get("cash_max_money").getAsString());
        info.put("log", log.subList(0, Math.min(log.size(), PAGE_SIZE)));
        return info;
    }

    private static Map<String, Object> settleInfo(BackendServer s, Map<String, Object> user, boolean seller) {
        // With no card, bank is null: the pages then show their add-card line.
        Map<String, Object> bank = settleCard(s, user);
        Map<String, Object> info = cashInfo(s, user);
        info.put("user_type", String.valueOf(user.get("user_type")));
        info.put("can_cash_money", info.get("account_money"));
        info.put("bank", bank);
        return ok(info);
    }

    /**
     * The card an agent or seller withdraws to (acct_no, acct_name, bank_name, cont_mobile): a
     * seller's is the settlement account of its merchant application, an agent's its default
     * card. Null when there is none.
     */
    private static Map<String, Object> settleCard(BackendServer s, Map<String, Object> user) {
        Map<String, Object> application = "01".equals(user.get("user_type"))
                ? s.find(MerchantApi.APPLICATIONS, "user_id", user.get("user_id")) : null;
        if (application != null) {
            return map("acct_no", application.get("acct_no"), "acct_name", application.get("acct_name"),
                    "bank_name", application.get("bank_name"), "cont_mobile", application.get("cont_mobile"));
        }
        Map<String, Object> card = defaultCard(s, user);
        return card == null ? null : map("id", card.get("id"), "acct_no", card.get("bank_num"),
                "acct_name", card.get("realname"), "bank_name", card.get("bank_name"), "cont_mobile", card.get("bank_phone"));
    }

    /**
     * The rules of every withdrawal: an amount in yuan between the least and the most of data
     * "wallet_cash", and no more than the balance. With take false it only checks (null when the
     * amount may go); with take true it also takes the amount from the balance, records the
     * withdrawal and logs it.
     */
    private static Map<String, Object> withdraw(BackendServer s, Map<String, Object> user, String amount,
                                                String bankName, String bankAccount, boolean take) {
        JsonObject cash = s.data.getAsJsonObject("wallet_cash");
        if (!isMoney(amount)) {
            return fail("0001", "请输入正确的提现金额");
        }
        BigDecimal value = money(amount);
        if (value.compareTo(money(cash.get("cash_min_money").getAsString())) < 0) {
            return fail("0001", "提现金额不能少于" + cash.get("cash_min_money").getAsString() + "元");
        }
        if (value.compareTo(money(cash.get("cash_max_money").getAsString())) > 0) {
            return fail("0001", "提现金额不能多于" + cash.get("cash_max_money").getAsString() + "元");
        }
        synchronized (user) {
            BigDecimal balance = money(user.get("account_money"));
            if (value.compareTo(balance) > 0) {
                return fail("0001", "可提现余额不足");
            }
            if (!take) {
                return null;
            }
            user.put("account_money", text(balance.subtract(value)));
        }
        BigDecimal fee = value.multiply(money(cash.get("cash_fee_rate").getAsString()))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        Map<String, Object> row = new ConcurrentHashMap<>();
        row.put("id", s.newId());
        row.put("user_id", String.valueOf(user.get("user_id")));
        row.put("status", "0");
        row.put("cash_money", text(value));
        row.put("fee_money", text(fee));
        row.put("bank_name", bankName);
        row.put("bank_account", bankAccount);
        row.put("info", "提现至" + bankName + ",代扣个人所得税" + text(fee) + "元");
        row.put("create_time", now());
        s.table(WITHDRAWALS).add(row);
        logMoney(s, user, "cash", "-" + text(value), "提现");
        return BackendServer.answer("0000", "提现申请已提交,等待审核", null);
    }

    // ---- delivery addresses

    private static void registerAddresses(BackendServer s) {
        s.route("index/h5_areas.html", r -> ok(areas(s.data.getAsJsonArray("areas"))));
        s.route("address/items.html", r -> {
            List<Map<String, Object>> rows = rowsOf(s, ADDRESSES, s.user(r));
            rows.sort((a, b) -> String.valueOf(b.get("is_default")).compareTo(String.valueOf(a.get("is_default"))));
            return ok(pageOf(rows, r));
        });
        s.route("address/add.html", r -> saveAddress(s, r, null));
        s.route("address/edit.html", r -> {
            Map<String, Object> address = own(s, ADDRESSES, "address_id", r.get("address_id"), s.user(r));
            return address == null ? fail("0001", "地址不存在") : saveAddress(s, r, address);
        });
        s.route("address/del.html", r -> {
            Map<String, Object> address = own(s, ADDRESSES, "address_id", r.get("address_id"), s.user(r));
            if (address == null) {
                return fail("0001", "地址不存在");
            }
            s.table(ADDRESSES).remove(address);
            return BackendServer.answer("0000", "删除成功", null);
        });
    }

    private static Map<String, Object> saveAddress(BackendServer s, BackendServer.Request r, Map<String, Object> address)
            throws BackendServer.Expired {
        Map<String, Object> user = s.user(r);
        String[] names = MerchantApi.areaNames(s, r.get("province_id"), r.get("city_id"), r.get("country_id"));
        if (names == null) {
            return fail("0001", "请选择您的所在地区");
        }
        if (r.get("name").trim().isEmpty() || r.get("address").trim().isEmpty()) {
            return fail("0001", "请填写收货人和详细地址");
        }
        if (!r.get("telephone").matches("1\\d{10}")) {
            return fail("0001", "请输入正确的手机号码");
        }
        boolean added = address == null;
        if (added) {
            address = new ConcurrentHashMap<>();
            address.put("address_id", s.newId());
            address.put("user_id", String.valueOf(user.get("user_id")));
        }
        for (String field : new String[]{"type", "name", "telephone", "province_id", "city_id", "country_id", "address"}) {
            address.put(field, r.get(field).trim());
        }
        address.put("province", names[0]);
        address.put("city", names[1]);
        address.put("country", names[2]);
        if ("1".equals(r.get("is_default"))) {
            for (Map<String, Object> other : rowsOf(s, ADDRESSES, user)) {
                other.put("is_default", "0");
            }
        }
        address.put("is_default", "1".equals(r.get("is_default")) ? "1" : "0");
        if (added) {
            s.table(ADDRESSES).add(address);
        }
        return BackendServer.answer("0000", added ? "添加成功" : "修改成功", null);
    }

    /** The areas tree of data "areas" (children) as the app's ProvinceInfo reads it (sub). */
    private static List<Map<String, Object>> areas(JsonArray list) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (list != null) {
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                Map<String, Object> area = map("id", o.get("id").getAsString(), "name", o.get("name").getAsString());
                if (o.has("children")) {
                    area.put("sub", areas(o.getAsJsonArray("children")));
                }
                out.add(area);
            }
        }
        return out;
    }

    // ---- helpers

    /** The rows of a table that are the user's. */
    private static List<Map<String, Object>> rowsOf(BackendServer s, String table, Map<String, Object> user) {
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (s.table(table)) {
            for (Map<String, Object> row : s.table(table)) {
                if (String.valueOf(user.get("user_id")).equals(row.get("user_id"))) {
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /** The row of a table whose field is the value, if it is the user's; else null. */
    private static Map<String, Object> own(BackendServer s, String table, String field, String value, Map<String, Object> user) {
        for (Map<String, Object> row : rowsOf(s, table, user)) {
            if (value.equals(row.get(field))) {
                return row;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        List<Map<String, Object>> out = new ArrayList<>(rows);
        java.util.Collections.reverse(out);
        return out;
    }

    /** One page of rows as the app's lists read it: "page" the page count, "list" the rows. */
    private static Map<String, Object> pageOf(List<Map<String, Object>> rows, BackendServer.Request r) {
        int pages = Math.max(1, (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return map("page", String.valueOf(pages), "list", BackendServer.page(rows, r, PAGE_SIZE));
    }

    /** The user's default card, else its first card; null when it has none. */
    private static Map<String, Object> defaultCard(BackendServer s, Map<String, Object> user) {
        List<Map<String, Object>> cards = rowsOf(s, CARDS, user);
        for (Map<String, Object> card : cards) {
            if ("1".equals(card.get("is_default"))) {
                return card;
            }
        }
        return cards.isEmpty() ? null : cards.get(0);
    }

    private static String bankName(BackendServer s, String bankId) {
        for (JsonElement e : s.data.getAsJsonArray("wallet_banks")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(bankId)) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    private static boolean isMoney(String text) {
        return text != null && text.matches("\\d+(\\.\\d{1,2})?");
    }

    private static BigDecimal money(Object value) {
        String text = value == null ? "" : String.valueOf(value).trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    private static String text(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
