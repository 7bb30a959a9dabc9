/* Part of the backend stand-in (see BackendServer): the paths of log in, register, passwords, profile, settings, real-name check. */
package com.galretec.buckle.server;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.galretec.buckle.server.BackendServer.answer;
import static com.galretec.buckle.server.BackendServer.fail;
import static com.galretec.buckle.server.BackendServer.map;
import static com.galretec.buckle.server.BackendServer.ok;

/*
 * Users are rows of table("users"); the login password is "password", the phone "telephone".
 * A login by WeChat or QQ finds the user whose "wechat_openid" / "qq_openid" is the id sent
 * ("8888" where none is bound yet). The phone change passes two SMS checks: the current phone's
 * ("phone_old_checked" on the row), then the new phone's. Uploaded images are kept in
 * table("uploads") under an address of this server.
 */
final class AccountApi {

    private AccountApi() {
    }

    /** Keeps an uploaded file and gives the address the app stores for it. */
    static String saveUpload(BackendServer s, String folder, byte[] bytes) {
        String name = s.newId() + ".jpg";
        String url = s.baseUrl() + "uploads/" + folder + "/" + name;
        s.table("uploads").add(map("url", url, "bytes", bytes));
        return url;
    }

    /** The user_info fields of a user row, as member/info.html answers them. */
    static Map<String, Object> profile(Map<String, Object> user) {
        Map<String, Object> info = new LinkedHashMap<>();
        for (String f : BackendServer.USER_FIELDS) {
            info.put(f, user.get(f));
        }
        return info;
    }

    private static boolean registered(BackendServer s, String phone) {
        return !phone.isEmpty() && s.find("users", "telephone", phone) != null;
    }

    static void register(BackendServer s) {
        s.route("register/sms.html", r -> {
            String phone = r.get("phone");
            if (registered(s, phone)) {
                return fail("1002", "该手机号已注册");
            }
            s.sendSms(phone);
            return answer("0000", "验证码已发送", null);
        });
        s.route("register/sub.html", r -> {
            String phone = r.get("phone");
            String inviteCode = r.get("inviteCode");
            if (registered(s, phone)) {
                return fail("1002", "该手机号已注册");
            }
            if (!inviteCode.isEmpty() && s.find("users", "invite_code", inviteCode) == null) {
                return fail("0001", "邀请码不存在");
            }
            if (!s.checkSms(phone, r.get("code"))) {
                return fail("0001", "验证码错误");
            }
            Map<String, Object> user = s.newUser(phone, r.get("pass"), inviteCode);
            user.put("wechat_openid", r.get("wechat_openid"));
            user.put("qq_openid", r.get("qq_openid"));
            return answer("0000", "注册成功", map("token", s.login(user)));
        });
        s.route("login/sms.html", r -> {
            String phone = r.get("phone");
            if (!registered(s, phone)) {
                return fail("0001", "该手机号未注册");
            }
            s.sendSms(phone);
            return answer("0000", "验证码已发送", null);
        });
        s.route("login/sub.html", r -> {
            String type = r.get("type");
            String code = r.get("code");
            Map<String, Object> user;
            if ("wechat".equals(type) || "qq".equals(type)) {
                user = code.isEmpty() ? null : s.find("users", type + "_openid", code);
                if (user == null) {
                    return fail("8888", "该账号未绑定,请先绑定");
                }
            } else {
                String phone = r.get("phone");
                user = phone.isEmpty() ? null : s.find("users", "telephone", phone);
                if (user == null) {
                    return fail("0001", "该手机号未注册");
                }
                if ("sms".equals(type) ? !s.checkSms(phone, code) : !code.equals(user.get("password"))) {
                    return fail("0001", "sms".equals(type) ? "验证码错误" : "密码错误");
                }
            }
            return answer("0000", "登录成功", map("token", s.login(user)));
        });
        s.route("member/info.html", r -> ok(profile(s.user(r))));

        s.route("forget/sms.html", r -> {
            String phone = r.get("phone");
            if (!registered(s, phone)) {
                return fail("0001", "该手机号未注册");
            }
            s.sendSms(phone);
            return answer("0000", "验证码已发送", null);
        });
        s.route("forget/sub.html", r -> {
            String phone = r.get("phone");
            Map<String, Object> user = phone.isEmpty() ? null : s.find("users", "telephone", phone);
            if (user == null) {
                return fail("0001", "该手机号未注册");
            }
            if (!s.checkSms(phone, r.get("smsCode"))) {
                return fail("0001", "验证码错误");
            }
            user.put("password", r.get("password"));
            return answer("0000", "密码重置成功", null);
        });
        s.route("setting/modpasssms.html", r -> {
            s.sendSms(String.valueOf(s.user(r).get("telephone")));
            return answer("0000", "验证码已发送", null);
        });
        s.route("setting/modpass.html", r -> {
            Map<String, Object> user = s.user(r);
            if (!s.checkSms(String.valueOf(user.get("telephone")), r.get("smsCode"))) {
                return fail("0001", "验证码错误");
            }
            user.put("password", r.get("password"));
            s.logout(r.get("token"));
            return answer("0000", "密码修改成功", null);
        });

        s.route("setting/info.html", r -> {
            Map<String, Object> user = s.user(r);
            if (r.form.containsKey("nickname")) {
                user.put("nickname", r.get("nickname"));
            }
            return answer("0000", "保存成功", null);
        });
        s.route("setting/avatar.html", r -> {
            Map<String, Object> user = s.user(r);
            byte[] image = r.files.get("image");
            if (image == null || image.length == 0) {
                return fail("0001", "请选择图片");
            }
            user.put("userpic", saveUpload(s, "avatar", image));
            return answer("0000", "头像上传成功", null);
        });
        s.route("setting/idcard.html", r -> {
            s.user(r);
            byte[] image = r.files.get("image");
            if (image == null || image.length == 0) {
                return fail("0001", "请选择图片");
            }
            return answer("0000", "上传成功", saveUpload(s, "idcard", image));
        });
        s.route("setting/realname.html", r -> {
            Map<String, Object> user = s.user(r);
            if ("1".equals(user.get("realname_status"))) {
                return fail("0001", "您已完成实名认证");
            }
            if (r.get("realname").trim().isEmpty()) {
                return fail("0001", "请输入姓名");
            }
            if (!r.get("idcard").matches("\\d{17}[\\dXx]")) {
                return fail("0001", "身份证号码格式错误");
            }
            for (int i = 1; i <= 3; i++) {
                if (s.find("uploads", "url", r.get("image" + i)) == null) {
                    return fail("0001", "请上传身份证照片");
                }
            }
            user.put("realname", r.get("realname").trim());
            user.put("idcard", r.get("idcard"));
            for (int i = 1; i <= 3; i++) {
                user.put("idcard_image" + i, r.get("image" + i));
                user.put("idcard_image_val" + i, r.get("image" + i));
            }
            user.put("realname_status", "1");
            return answer("0000", "实名认证成功", null);
        });

        for (String kind : new String[]{"wechat", "qq"}) {
            String field = kind + "_openid";
            String name = "wechat".equals(kind) ? "微信" : "QQ";
            s.route("setting/" + kind + "bind.html", r -> {
                Map<String, Object> user = s.user(r);
                String openId = r.get("open_id");
                if (openId.isEmpty()) {
                    return fail("0001", name + "授权失败");
                }
                Map<String, Object> other = s.find("users", field, openId);
                if (other != null && other != user) {
                    return fail("0001", "该" + name + "已绑定其他账号");
                }
                user.put(field, openId);
                return answer("0000", name + "绑定成功", null);
            });
            s.route("setting/" + kind + "unbind.html", r -> {
                s.user(r).put(field, "");
                return answer("0000", name + "解绑成功", null);
            });
        }

        s.route("setting/oldsms.html", r -> {
            s.sendSms(String.valueOf(s.user(r).get("telephone")));
            return answer("0000", "验证码已发送", null);
        });
        s.route("setting/oldsmsverify.html", r -> {
            Map<String, Object> user = s.user(r);
            if (!s.checkSms(String.valueOf(user.get("telephone")), r.get("smsCode"))) {
                return fail("0001", "验证码错误");
            }
            user.put("phone_old_checked", "1");
            return answer("0000", "验证成功", null);
        });
        s.route("setting/newsms.html", r -> {
            s.user(r);
            String phone = r.get("phone");
            if (registered(s, phone)) {
                return fail("1002", "该手机号已注册");
            }
            s.sendSms(phone);
            return answer("0000", "验证码已发送", null);
        });
        s.route("setting/newsmsverify.html", r -> {
            Map<String, Object> user = s.user(r);
            String phone = r.get("phone");
            if (!"1".equals(user.get("phone_old_checked"))) {
                return fail("0001", "请先验证原手机号");
            }
            if (registered(s, phone)) {
                return fail("1002", "该手机号已注册");
            }
            if (!s.checkSms(phone, r.get("smsCode"))) {
                return fail("0001", "验证码错误");
            }
            user.remove("phone_old_checked");
            user.put("telephone", phone);
            user.put("username", phone);
            return answer("0000", "手机号修改成功", null);
        });
    }
}
