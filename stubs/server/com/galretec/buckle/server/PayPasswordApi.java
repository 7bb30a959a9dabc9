/* Part of the backend stand-in (see BackendServer): the paths of the pay password and password-free payment. */
package com.galretec.buckle.server;

import java.util.Map;

import static com.galretec.buckle.server.BackendServer.answer;
import static com.galretec.buckle.server.BackendServer.fail;

/*
 * A user row keeps "paypass" ("0" none set, "1" set, as the app's user_info keeps it) and the pay
 * password itself in "pay_password". Setting a new one needs none set yet, or a check passed just
 * before it (the SMS code or the current password: "pay_password_checked").
 */
final class PayPasswordApi {

    private PayPasswordApi() {
    }

    /** True where the user has a pay password and it is this one: the check of every balance payment. */
    static boolean payPasswordMatches(Map<String, Object> user, String password) {
        return "1".equals(user.get("paypass")) && password != null && !password.isEmpty()
                && password.equals(user.get("pay_password"));
    }

    static void register(BackendServer s) {
        s.route("setting/modpaypasssms.html", r -> {
            Map<String, Object> user = s.user(r);
            s.sendSms(String.valueOf(user.get("telephone")));
            return answer("0000", "验证码已发送", null);
        });
        s.route("setting/modpaypasssmsverify.html", r -> {
            Map<String, Object> user = s.user(r);
            if (!s.checkSms(String.valueOf(user.get("telephone")), r.get("smsCode"))) {
                return fail("0001", "验证码错误");
            }
            user.put("pay_password_checked", "1");
            return answer("0000", "验证成功", null);
        });
        s.route("setting/oldpaypasssmsverify.html", r -> {
            Map<String, Object> user = s.user(r);
            if (!payPasswordMatches(user, r.get("password"))) {
                return fail("0001", "支付密码错误");
            }
            user.put("pay_password_checked", "1");
            return answer("0000", "验证成功", null);
        });
        s.route("setting/modpaypass.html", r -> {
            Map<String, Object> user = s.user(r);
            String password = r.get("password");
            if (!password.matches("\\d{6}")) {
                return fail("0001", "支付密码为6位数字");
            }
            if ("1".equals(user.get("paypass")) && user.remove("pay_password_checked") == null) {
                return fail("0001", "请先验证身份");
            }
            user.put("pay_password", password);
            user.put("paypass", "1");
            return answer("0000", "支付密码设置成功", null);
        });
        s.route("setting/no_secret_money.html", r -> {
            Map<String, Object> user = s.user(r);
            if (!payPasswordMatches(user, r.get("paypass"))) {
                return fail("0001", "支付密码错误");
            }
            String money = r.get("money");
            if (!money.matches("0|50|100|200|500")) {
                return fail("0001", "免密额度不正确");
            }
            user.put("no_secret_money", money);
            return answer("0000", "0".equals(money) ? "已关闭小额免密支付" : "设置成功", null);
        });
    }
}
