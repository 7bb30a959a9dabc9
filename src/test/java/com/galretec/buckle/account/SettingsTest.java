/*
 * Checks the settings screen and the pages and password change it leads to, for a user set up by
 * loggedInUser or for a token the backend does not know. Each test starts a screen, waits for text
 * that comes from the backend, and follows the confirm dialog to LoginActivity. Logging out and
 * changing the password must both leave GalreTecApplication.token empty. loadedUrl reads which
 * agreement page a WebView-based screen loaded.
 */
package com.galretec.buckle.account;

import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.ui.LoginActivity;
import com.galretec.buckle.ui.ModifyPassWordActivity;
import com.galretec.buckle.ui.PrivatePolicyActivity;
import com.galretec.buckle.ui.SettingActivity;
import com.galretec.buckle.ui.SpecialDeclareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AccountTestBase {

    /**
     * The privacy and specification screens both host their page as child 0 of
     * fr_special_declare_container, so one lookup serves both.
     */
    private static String loadedUrl(android.app.Activity a) {
        WebView page = (WebView) ((FrameLayout) a.findViewById(R.id.fr_special_declare_container)).getChildAt(0);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void showsTheRealNameStateAndLogsOut() {
        Map<String, Object> user = loggedInUser();
        // Set before the screen starts, so the state it fetches already reads as verified; the
        // version label is local and checked at once, the verified label only after waiting.
        user.put("realname_status", "1");
        SettingActivity a = start(SettingActivity.class);
        assertEquals("版本号:" + a.getString(R.string.version_name), text(a, R.id.tv_setting_versionName));
        TestBackend.waitFor(() -> "(已认证)".equals(text(a, R.id.tv_setting_validate)));

        click(a, R.id.btn_setting_exit);
        assertEquals("确定要退出吗?", dialogText());
        confirmDialog();
        // Confirming logout clears the token to an empty string, starts LoginActivity and finishes
        // the settings screen.
        assertEquals("", GalreTecApplication.token);
        assertEquals(LoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anExpiredLoginLeadsToTheLogin() {
        // An unknown token makes the backend reject the settings request, which the screen answers
        // with a dialog that leads to the login.
        GalreTecApplication.setToken(RuntimeEnvironment.getApplication(), "no-such-token");
        SettingActivity a = start(SettingActivity.class);
        TestBackend.waitFor(() -> "账号已失效,请重新登录".equals(dialogText()));
        confirmDialog();
        assertEquals(LoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
    }

    @Test
    public void thePolicyAndDeclarationPagesOpen() {
        loggedInUser();
        SettingActivity a = start(SettingActivity.class);
        click(a, R.id.tv_setting_policy);
        assertEquals(PrivatePolicyActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
        // Each page is started directly rather than from the recorded intent, and only the ending
        // of its URL is checked.
        assertTrue(loadedUrl(start(PrivatePolicyActivity.class)).endsWith("/agreement/privacy.html"));
        assertTrue(loadedUrl(start(SpecialDeclareActivity.class)).endsWith("/agreement/specification.html"));
    }

    @Test
    public void changesTheLoginPasswordWithAnSmsCodeThenAsksForALogin() {
        Map<String, Object> user = loggedInUser();
        String phone = String.valueOf(user.get("telephone"));
        ModifyPassWordActivity a = start(ModifyPassWordActivity.class);
        // The phone field arrives filled from the logged-in user, so only the code and the new
        // password are typed.
        assertEquals(phone, text(a, R.id.edt_register_phone));
        type(a, R.id.edt_register_validateCode, askCode(a, R.id.tv_register_getValidateCode, phone));
        type(a, R.id.edt_register_password, "newpass99");
        type(a, R.id.edt_register_password2, "newpass99");
        click(a, R.id.btn_forgetPwd_modify);

        TestBackend.waitFor(() -> "密码修改成功".equals(dialogText()));
        // The row is updated before the dialog is confirmed; confirming then logs out as in
        // showsTheRealNameStateAndLogsOut.
        assertEquals("newpass99", user.get("password"));
        confirmDialog();
        assertEquals("", GalreTecApplication.token);
        assertEquals(LoginActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
    }
}
