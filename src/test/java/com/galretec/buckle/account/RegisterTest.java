/*
 * Drives the register, user-agreement and forgotten-password screens under Robolectric against the
 * test backend held in server. The tests type into fields and click through TestBackend helpers,
 * then read the outcome from toasts, dialogs, started intents and the backend's users table. The
 * fill helper enters a phone, the code askCode returns for it and a password pair, leaving the
 * invite code and the agreement checkbox to each test. Several tests end only once the activity
 * reports isFinishing, which is how they see success.
 */
package com.galretec.buckle.account;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.ui.ForgetPassWordActivity;
import com.galretec.buckle.ui.RegisterActivity;
import com.galretec.buckle.ui.UserProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountTestBase {

    /**
     * Types the phone before asking for the code, then "abc12345" as the first password; password2
     * lets a test make the pair differ, as "abc123456" does against "abc12345".
     */
    private void fill(RegisterActivity a, String phone, String password2) {
        type(a, R.id.edt_register_phone, phone);
        type(a, R.id.edt_register_validateCode, askCode(a, R.id.tv_register_getValidateCode, phone));
        type(a, R.id.edt_register_password, "abc12345");
        type(a, R.id.edt_register_password2, password2);
    }

    @Test
    public void registersWithAnInviteCode() {
        Map<String, Object> inviter = server.newUser(TestBackend.newPhone(), "abc12345", "");
        String phone = TestBackend.newPhone();
        RegisterActivity a = start(RegisterActivity.class);
        fill(a, phone, "abc12345");
        type(a, R.id.edt_register_inviteCode, "no-such-code");
        click(a, R.id.chk_register_protocol);
        click(a, R.id.btn_register_exe);
        // The first submit carries an unknown invite code and must be refused with this toast; the
        // test waits because the answer comes from the backend.
        TestBackend.waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Corrected, with the same SMS code.
        type(a, R.id.edt_register_inviteCode, String.valueOf(inviter.get("invite_code")));
        click(a, R.id.btn_register_exe);

        TestBackend.waitFor(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> user = server.find("users", "telephone", phone);
        // The backend row keeps the password as entered, so the new user's row must hold
        // "abc12345" and the inviter's invite_code.
        assertEquals("abc12345", user.get("password"));
        assertEquals(inviter.get("invite_code"), user.get("inviter"));
    }

    @Test
    public void aRegisteredPhoneGetsNoCode() {
        String phone = TestBackend.newPhone();
        server.newUser(phone, "abc12345", "");
        RegisterActivity a = start(RegisterActivity.class);
        type(a, R.id.edt_register_phone, phone);
        click(a, R.id.tv_register_getValidateCode);

        // Asking for a code for a phone already in users must bring up this dialog, and no SMS may
        // be recorded for that number.
        TestBackend.waitFor(() -> "该手机号已注册".equals(dialogText()));
        assertNull(server.lastSms(phone));
    }

    @Test
    public void registeringChecksPasswordsAndTheAgreement() {
        String phone = TestBackend.newPhone();
        RegisterActivity a = start(RegisterActivity.class);
        fill(a, phone, "abc123456");
        // The assertions follow the clicks without waiting, so both checks must happen before any
        // request. The password mismatch is reported first, and the agreement box, never ticked
        // here, is reported only once the passwords agree; nothing reaches users.
        click(a, R.id.btn_register_exe);
        assertEquals("两次输入的密码不一致", dialogText());
        type(a, R.id.edt_register_password2, "abc12345");
        click(a, R.id.btn_register_exe);
        assertEquals("请您同意协议", dialogText());
        assertNull(server.find("users", "telephone", phone));
    }

    @Test
    public void theAgreementLinkShowsTheUserAgreement() {
        RegisterActivity a = start(RegisterActivity.class);
        click(a, R.id.tv_register_protocol);
        // The link only starts UserProtocolActivity; the test then starts that screen itself to
        // inspect its page.
        assertEquals(UserProtocolActivity.class.getName(), waitForStarted(a).getComponent().getClassName());

        UserProtocolActivity p = start(UserProtocolActivity.class);
        // The page is the WebView added as the first child of the container; Robolectric's shadow
        // records the last URL it loaded.
        WebView page = (WebView) ((FrameLayout) p.findViewById(R.id.fr_special_declare_container)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/agreement/user.html"));
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        String phone = TestBackend.newPhone();
        Map<String, Object> user = server.newUser(phone, "abc12345", "");
        ForgetPassWordActivity a = start(ForgetPassWordActivity.class);
        type(a, R.id.edt_register_phone, phone);
        type(a, R.id.edt_register_validateCode, askCode(a, R.id.tv_register_getValidateCode, phone));
        type(a, R.id.edt_register_password, "newpass99");
        type(a, R.id.edt_register_password2, "newpass99");
        click(a, R.id.btn_forgetPwd_fetch);

        TestBackend.waitFor(a::isFinishing);
        // user is the map newUser returned, read after the reset, so the test relies on it being
        // the same row the backend updates.
        assertEquals("newpass99", user.get("password"));
    }
}
