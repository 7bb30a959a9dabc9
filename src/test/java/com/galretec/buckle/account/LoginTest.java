/*
 * Tests the login screens against BackendServer: password and SMS login, input checks, WeChat and
 * QQ logins of unbound accounts, and profile loads that fail after a bind. AccountTestBase resets
 * state and clears the token before each test and destroys the started screens after it. The usual
 * flow is to create a user on the server, start a screen, type and click, then read the intent the
 * screen started. The test starts the next screen itself with that intent, following the app's
 * navigation step by step. WeChat answers enter through TestBackend.weChatAnswers into
 * WXEntryActivity, while QQ logins are entered directly through LoginAndBindActivity extras.
 */
package com.galretec.buckle.account;

import android.content.Intent;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.ui.ForgetPassWordActivity;
import com.galretec.buckle.ui.LoginActivity;
import com.galretec.buckle.ui.LoginAndBindActivity;
import com.galretec.buckle.ui.MainActivity;
import com.galretec.buckle.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.localUser;
import static com.galretec.buckle.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountTestBase {

    @Test
    public void logsInWithPasswordAndKeepsTheProfile() {
        // A number no other test of this run has used, so server rows never collide.
        String phone = TestBackend.newPhone();
        server.newUser(phone, "abc12345", "");
        LoginActivity a = start(LoginActivity.class);
        // The screen starts in SMS-code mode, as the input test's "code" messages show, so
        // password mode must be chosen first.
        click(a, R.id.rb_login_password);
        type(a, R.id.edt_login_phone, phone);
        type(a, R.id.edt_login_password, "abc12345");
        click(a, R.id.btn_perform_login);

        // waitForStarted runs the main looper until the login answer has started the next screen.
        assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        assertFalse(GalreTecApplication.token.isEmpty());
        // The profile is stored after the start, so it is waited for rather than asserted at once.
        TestBackend.waitFor(() -> phone.equals(localUser().getTelephone()));
    }

    @Test
    public void logsInWithSmsCode() {
        String phone = TestBackend.newPhone();
        server.newUser(phone, "abc12345", "");
        LoginActivity a = start(LoginActivity.class);
        type(a, R.id.edt_login_phone, phone);
        // askCode clicks, waits until the server recorded a code different from the phone's
        // previous one, and returns it.
        type(a, R.id.edt_login_validateCode, askCode(a, R.id.tv_login_getValidateCode, phone));
        click(a, R.id.btn_perform_login);

        assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
    }

    @Test
    public void checksTheInputAndShowsTheServersMessages() {
        String phone = TestBackend.newPhone();
        LoginActivity a = start(LoginActivity.class);
        // The checks run in order: empty phone, malformed phone, empty code, then a code never
        // requested; each step fills in only what the last message asked for.
        click(a, R.id.btn_perform_login);
        assertEquals("请输入手机号码", dialogText());
        type(a, R.id.edt_login_phone, "1234567");
        click(a, R.id.btn_perform_login);
        assertEquals("请输入正确的手机号码", dialogText());
        type(a, R.id.edt_login_phone, phone);
        click(a, R.id.btn_perform_login);
        assertEquals("请输入验证码", dialogText());
        type(a, R.id.edt_login_validateCode, "123456");
        click(a, R.id.btn_perform_login);
        assertEquals("请先获取验证码", dialogText());

        // Asking a code for a phone with no user row yields the server's error in the dialog.
        click(a, R.id.tv_login_getValidateCode);
        TestBackend.waitFor(() -> "该手机号未注册".equals(dialogText()));
        // The same phone is registered only now, so the password attempt reaches the server and is
        // refused there.
        server.newUser(phone, "abc12345", "");
        click(a, R.id.rb_login_password);
        type(a, R.id.edt_login_password, "wrong-password");
        click(a, R.id.btn_perform_login);
        // A wrong password is reported as a toast, not in the message dialog.
        TestBackend.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /**
     * A successful auth answer; the test below shows the server keeping the code as the account's
     * WeChat openid.
     */
    static SendAuth.Resp weChatAuth(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        resp.code = code;
        return resp;
    }

    @Test
    public void weChatLoginOfAnUnboundAccountIsBoundByLoggingIn() {
        String phone = TestBackend.newPhone();
        String openId = "wx-" + phone;
        Map<String, Object> user = server.newUser(phone, "abc12345", "");
        LoginActivity a = start(LoginActivity.class);
        TestBackend.weChatAnswers(WXEntryActivity.class, weChatAuth(openId));
        // The openid matches no user, so the app asks to log in and bind.
        Intent bind = waitForStarted(a);
        assertEquals(LoginAndBindActivity.class.getName(), bind.getComponent().getClassName());

        LoginAndBindActivity b = start(LoginAndBindActivity.class, bind);
        click(b, R.id.tv_loginBind_forgetPassword);
        // Popping this start leaves the next waitForStarted to read only the start that the login
        // causes.
        assertEquals(ForgetPassWordActivity.class.getName(), waitForStarted(b).getComponent().getClassName());
        type(b, R.id.edt_loginBind_phone, phone);
        type(b, R.id.edt_loginBind_password, "abc12345");
        click(b, R.id.btn_perform_loginBind);
        assertEquals(MainActivity.class.getName(), waitForStarted(b).getComponent().getClassName());
        // The map is the server's row, so it shows the bind the app requested.
        assertEquals(openId, user.get("wechat_openid"));
        TestBackend.waitFor(() -> openId.equals(localUser().getWechat_openid()));

        LoginActivity again = start(LoginActivity.class);
        TestBackend.weChatAnswers(WXEntryActivity.class, weChatAuth(openId));
        // Now bound, the same openid logs in straight to MainActivity.
        assertEquals(MainActivity.class.getName(), waitForStarted(again).getComponent().getClassName());
    }

    /** The screen a QQ login of an unbound account opens. */
    private static Intent qqBind(String phone) {
        // The extras make the screen act as after a QQ login whose openid no account holds yet.
        return new Intent(RuntimeEnvironment.getApplication(), LoginAndBindActivity.class)
                .putExtra(LoginAndBindActivity.Key_Login_Type, LoginAndBindActivity.Login_Type_QQ)
                .putExtra(LoginAndBindActivity.Key_Login_QQ_OpenID, "qq-" + phone);
    }

    /** That screen with its register form filled in for a new phone and the agreement ticked. */
    private LoginAndBindActivity qqRegisterForm(String phone) {
        LoginAndBindActivity b = start(LoginAndBindActivity.class, qqBind(phone));
        // The register tab is chosen before typing, and the code is asked before the passwords;
        // the agreement box is ticked last.
        click(b, R.id.rb_register_bind);
        type(b, R.id.edt_register_phone, phone);
        type(b, R.id.edt_register_validateCode, askCode(b, R.id.tv_register_getValidateCode, phone));
        type(b, R.id.edt_register_password, "abc12345");
        type(b, R.id.edt_register_password2, "abc12345");
        click(b, R.id.chk_registerbind_protocol);
        return b;
    }

    @Test
    public void qqLoginIsBoundToANewAccountByRegistering() {
        String phone = TestBackend.newPhone();
        LoginAndBindActivity b = qqRegisterForm(phone);
        click(b, R.id.btn_register_exeBind);

        assertEquals(MainActivity.class.getName(), waitForStarted(b).getComponent().getClassName());
        // The server row found by phone carries the QQ openid the register bound.
        assertEquals("qq-" + phone, server.find("users", "telephone", phone).get("qq_openid"));
    }

    /** Waits, the main looper and so the app's answers held back, until the stand-in has done what the screen asked. */
    private static void waitForServer(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Only sleeps and never runs the main looper, so the app's answers wait in the queue; 500
        // rounds of 20 ms give about 10 s.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aProfileThatFailsToLoadAfterBindingIsToldOf() throws InterruptedException {
        String phone = TestBackend.newPhone();
        LoginAndBindActivity b = qqRegisterForm(phone);
        // performClick rather than click, so no looper work runs and the register's answer stays
        // queued.
        b.findViewById(R.id.btn_register_exeBind).performClick();
        waitForServer(() -> server.find("users", "telephone", phone) != null);
        // Set while that answer is still queued, so requests the app sends after processing it
        // fail.
        TestBackend.networkDown();
        TestBackend.waitFor(() -> "网络异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));

        // Starts the second case afresh within the same test: base URL, local store and flows.
        TestBackend.reset();
        String other = TestBackend.newPhone();
        Map<String, Object> user = server.newUser(other, "abc12345", "");
        LoginAndBindActivity login = start(LoginAndBindActivity.class, qqBind(other));
        type(login, R.id.edt_loginBind_phone, other);
        type(login, R.id.edt_loginBind_password, "abc12345");
        // Clears the earlier network toast, otherwise the final wait would match it at once.
        ShadowToast.reset();
        login.findViewById(R.id.btn_perform_loginBind).performClick();
        // The login's answer sends the bind; the bind's answer, held back, asks for the profile.
        long end = System.currentTimeMillis() + 10000;
        // Runs the main looper one task at a time until the screen has stored its bind
        // subscription, so the bind's answer is not yet processed; bounded by 10 s.
        while (TestBackend.field(login, "bindSubscribe") == null) {
            assertTrue(System.currentTimeMillis() < end);
            if (!shadowOf(android.os.Looper.getMainLooper()).isIdle()) {
                shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            }
        }
        // The server has recorded the bind while its answer still waits on the looper.
        waitForServer(() -> ("qq-" + other).equals(user.get("qq_openid")));
        TestBackend.networkDown();
        TestBackend.waitFor(() -> "网络异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
