/*
 * Exercises the pay-password screens with Robolectric against TestBackend: the menu's routing by
 * paypass and user_type, recovery by SMS code, changing after checking the current password, the
 * rules for a new password, back navigation by AppConfig.curSource, and the password-free limit.
 * Each test resets the backend, logs in a user built from key/value pairs, acts on widgets and
 * follows started intents with next() into the following screen. Results arrive asynchronously and
 * are awaited with waitFor before the backend user map and TestBackend.localUser() are checked.
 */
package com.galretec.buckle.paypassword;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galretec.buckle.AppConfig;
import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.ui.EscapePayPasswordSetActivity;
import com.galretec.buckle.ui.EscapePayPwdProtocolActivity;
import com.galretec.buckle.ui.ModifyPayPasswordActivity;
import com.galretec.buckle.ui.NoSecretSetActivity;
import com.galretec.buckle.ui.Pay2SellerActivity;
import com.galretec.buckle.ui.PayPasswordSettingActivity;
import com.galretec.buckle.ui.PayPasswordSettingNew2Activity;
import com.galretec.buckle.ui.PayPasswordSettingNewActivity;
import com.galretec.buckle.ui.PayPasswordSettingSmsNewActivity;
import com.galretec.buckle.ui.SettingActivity;
import com.jungly.gridpasswordview.GridPasswordView;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    @Before
    public void setUp() {
        // Each test then logs in with its own fields on top of this reset.
        TestBackend.reset();
    }

    /**
     * Puts all digits at once into the grid's first child EditText; the screens react as soon as
     * six digits are set, with no button pressed.
     */
    private static void type(Activity screen, int gridId, String digits) {
        GridPasswordView grid = screen.findViewById(gridId);
        ((EditText) grid.getChildAt(0)).setText(digits);
    }

    /**
     * Returns "" while no dialog has been shown, so waitFor conditions can poll it before a dialog
     * appears.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The confirmation step: the same six digits again go to the stand-in; its answer is shown in a dialog. */
    private static void confirm(Intent toConfirm, String password) {
        assertEquals(PayPasswordSettingNew2Activity.class.getName(), toConfirm.getComponent().getClassName());
        PayPasswordSettingNew2Activity confirmScreen = start(PayPasswordSettingNew2Activity.class, toConfirm);
        type(confirmScreen, R.id.pv_payPwd_setting_new, password);
        // Typing the matching six digits saves the password; the success text shows in a dialog.
        TestBackend.waitFor(() -> dialogText(R.id.tv_dialog_msg_info).equals("支付密码设置成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        // After the dialog's button is pressed, the locally held user's paypass turns "1" and the
        // screen finishes.
        TestBackend.waitFor(() -> "1".equals(TestBackend.localUser().getPaypass()));
        assertTrue(confirmScreen.isFinishing());
    }

    @Test
    public void menuOpensEachEntryByPayPasswordAndRole() {
        // logIn takes alternating keys and values; with paypass "0" the modify entry opens the set
        // flow, and with "1" it opens the change screen.
        TestBackend.logIn("paypass", "0", "user_type", "01");
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.tv_setting_payPwd).performClick();
        PayPasswordSettingActivity menu = start(PayPasswordSettingActivity.class, next(settings));

        menu.findViewById(R.id.tv_payPwd_modify).performClick();
        assertEquals(PayPasswordSettingNewActivity.class.getName(), next(menu).getComponent().getClassName());
        // Logging in again while the menu is open changes what the next click reads.
        TestBackend.logIn("paypass", "1", "user_type", "01");
        menu.findViewById(R.id.tv_payPwd_modify).performClick();
        assertEquals(ModifyPayPasswordActivity.class.getName(), next(menu).getComponent().getClassName());

        // Set to 5 before fetch is clicked; the click resets it to 0, the value that later sends
        // back from the SMS screen to this menu.
        AppConfig.curSource = 5;
        menu.findViewById(R.id.tv_payPwd_fetch).performClick();
        assertEquals(PayPasswordSettingSmsNewActivity.class.getName(), next(menu).getComponent().getClassName());
        assertEquals(0, AppConfig.curSource);

        // user_type "01" is refused with a dialog and no screen started; "02" opens the password
        // check for the free limit.
        menu.findViewById(R.id.tv_payPwd_exempt).performClick();
        assertNull(next(menu));
        assertEquals("当前角色不可设置小额免密", dialogText(R.id.tv_dialog_msg_info));
        TestBackend.logIn("paypass", "1", "user_type", "02");
        menu.findViewById(R.id.tv_payPwd_exempt).performClick();
        assertEquals(EscapePayPasswordSetActivity.class.getName(), next(menu).getComponent().getClassName());
    }

    @Test
    public void recoverBySmsSetsANewPasswordThatPaymentsCheck() {
        Map<String, Object> user = TestBackend.logIn("paypass", "1", "pay_password", "246810");
        PayPasswordSettingActivity menu = start(PayPasswordSettingActivity.class);
        menu.findViewById(R.id.tv_payPwd_fetch).performClick();
        PayPasswordSettingSmsNewActivity sms = start(PayPasswordSettingSmsNewActivity.class, next(menu));
        assertEquals("找回支付密码", text(sms, R.id.tv_toolbar_title));
        String phone = (String) user.get("telephone");
        assertEquals(phone, text(sms, R.id.tv_payPwdNew_phone));

        sms.findViewById(R.id.tv_payPwdNew_getValidateCode).performClick();
        TestBackend.waitFor(() -> TestBackend.server().lastSms(phone) != null);
        String code = TestBackend.server().lastSms(phone);
        ((EditText) sms.findViewById(R.id.edt_payPwdNew_checkCode)).setText(code.equals("000000") ? "000001" : "000000");
        sms.findViewById(R.id.btn_payPwdNew_check).performClick();
        TestBackend.waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A wrong code only shows a toast; no screen is started.
        assertNull(next(sms));

        ((EditText) sms.findViewById(R.id.edt_payPwdNew_checkCode)).setText(code);
        sms.findViewById(R.id.btn_payPwdNew_check).performClick();
        // The right code finishes the SMS screen and starts the new-password screen.
        TestBackend.waitFor(sms::isFinishing);
        PayPasswordSettingNewActivity newScreen = start(PayPasswordSettingNewActivity.class, next(sms));
        type(newScreen, R.id.pv_payPwd_setting_new, "135790");
        confirm(next(newScreen), "135790");
        // The backend user now holds the new digits in place of "246810".
        assertEquals("135790", user.get("pay_password"));
        assertEquals("1", user.get("paypass"));
    }

    @Test
    public void changeFirstVerifiesTheCurrentPasswordAndRefusesTheSameOne() {
        Map<String, Object> user = TestBackend.logIn("paypass", "1", "pay_password", "246810");
        ModifyPayPasswordActivity verify = start(ModifyPayPasswordActivity.class);
        // Wrong current digits show an inline error and start nothing.
        type(verify, R.id.pv_modifyPay_container, "246811");
        TestBackend.waitFor(() -> text(verify, R.id.tv_modifyPay_newErrorReason).equals("支付密码错误"));
        assertNull(next(verify));

        type(verify, R.id.pv_modifyPay_container, "246810");
        TestBackend.waitFor(verify::isFinishing);
        PayPasswordSettingNewActivity newScreen = start(PayPasswordSettingNewActivity.class, next(verify));
        // The current password typed as the new one is refused inline, so the change needs
        // different digits.
        type(newScreen, R.id.pv_payPwd_setting_new, "246810");
        assertEquals("您输入的新密码与原密码相同", text(newScreen, R.id.tv_payPwd_setting_new_newErrorReason));
        assertEquals(View.VISIBLE, newScreen.findViewById(R.id.tv_payPwd_setting_new_newErrorReason).getVisibility());
        assertNull(next(newScreen));

        type(newScreen, R.id.pv_payPwd_setting_new, "975310");
        confirm(next(newScreen), "975310");
        assertEquals("975310", user.get("pay_password"));
    }

    @Test
    public void newPasswordRulesRefuseRepeatedSequentialAndMismatchedEntries() {
        Map<String, Object> user = TestBackend.logIn();
        PayPasswordSettingNewActivity newScreen = start(PayPasswordSettingNewActivity.class);
        // Each row pairs a refused entry with its expected error; both ascending and descending
        // runs count as sequential.
        String[][] refused = {{"777777", "支付密码不能是重复的数字"}, {"345678", "支付密码不能是连续的数字"},
                {"876543", "支付密码不能是连续的数字"}};
        for (String[] entry : refused) {
            type(newScreen, R.id.pv_payPwd_setting_new, entry[0]);
            // The entry itself is the assertion message, naming the failing row.
            assertEquals(entry[0], entry[1], text(newScreen, R.id.tv_payPwd_setting_new_newErrorReason));
            assertEquals(View.VISIBLE, newScreen.findViewById(R.id.tv_payPwd_setting_new_newErrorReason).getVisibility());
            assertNull(next(newScreen));
        }
        // "121212" repeats a pattern but has neither one repeated digit nor a run, so it passes
        // and goes to confirmation carrying the first entry.
        type(newScreen, R.id.pv_payPwd_setting_new, "121212");
        Intent toConfirm = next(newScreen);
        assertEquals("121212", toConfirm.getStringExtra(PayPasswordSettingNew2Activity.Key_Pay_Pass_First));

        PayPasswordSettingNew2Activity confirmScreen = start(PayPasswordSettingNew2Activity.class, toConfirm);
        // A mismatch only shows an error: paypass stays "0" in both the backend and the local
        // user.
        type(confirmScreen, R.id.pv_payPwd_setting_new, "121213");
        assertEquals("两次输入的密码不一致", text(confirmScreen, R.id.tv_payPwd_setting_newErrorReason));
        assertEquals("0", user.get("paypass"));
        assertEquals("0", TestBackend.localUser().getPaypass());
        confirm(toConfirm, "121212");
        assertEquals("121212", user.get("pay_password"));
    }

    @Test
    public void backGoesWhereTheSetFlowWasOpenedFrom() {
        TestBackend.logIn();
        // With curSource 3, back leads to Pay2SellerActivity; with 0, back from the SMS screen
        // leads to the menu.
        AppConfig.curSource = 3;
        PayPasswordSettingNewActivity newScreen = start(PayPasswordSettingNewActivity.class);
        newScreen.findViewById(R.id.btn_toolbar_back).performClick();
        assertEquals(Pay2SellerActivity.class.getName(), next(newScreen).getComponent().getClassName());
        AppConfig.curSource = 0;
        PayPasswordSettingSmsNewActivity sms = start(PayPasswordSettingSmsNewActivity.class);
        sms.findViewById(R.id.btn_toolbar_back).performClick();
        assertEquals(PayPasswordSettingActivity.class.getName(), next(sms).getComponent().getClassName());
    }

    @Test
    public void passwordFreeLimitIsSetAfterThePayPasswordCheck() {
        // no_secret_money "0" makes the switch start off with the choices disabled.
        Map<String, Object> user = TestBackend.logIn("paypass", "1", "pay_password", "246810", "no_secret_money", "0");
        EscapePayPasswordSetActivity verify = start(EscapePayPasswordSetActivity.class);
        type(verify, R.id.pv_escape_pay_password, "111222");
        // A wrong password is reported by a toast and starts nothing.
        TestBackend.waitFor(() -> "支付密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(next(verify));
        type(verify, R.id.pv_escape_pay_password, "246810");
        // peek leaves the intent in place, so next() below still receives it.
        TestBackend.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);

        NoSecretSetActivity limit = start(NoSecretSetActivity.class, next(verify));
        RadioGroup choices = limit.findViewById(R.id.rg_no_secret_set);
        SwitchButton onOff = limit.findViewById(R.id.sb_no_secret_set);
        assertFalse(onOff.isChecked());
        assertFalse(choices.getChildAt(1).isEnabled());
        onOff.setChecked(true);
        // Turning the switch on enables the choices asynchronously; picking the second choice
        // saves "100" locally and in the backend, then returns to the menu.
        TestBackend.waitFor(() -> choices.getChildAt(1).isEnabled());
        choices.getChildAt(1).performClick();
        TestBackend.waitFor(() -> "100".equals(TestBackend.localUser().getNo_secret_money()));
        assertEquals("100", user.get("no_secret_money"));
        assertEquals(PayPasswordSettingActivity.class.getName(), next(limit).getComponent().getClassName());

        // Turning it off first asks for confirmation in a dialog; only after its button is pressed
        // is "0" saved.
        onOff.setChecked(false);
        TestBackend.waitFor(() -> "确定关闭小额免密支付吗?".equals(dialogText(R.id.tv_dialog_msg_info2)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        TestBackend.waitFor(() -> "0".equals(TestBackend.localUser().getNo_secret_money()));
        assertEquals("0", user.get("no_secret_money"));
        assertEquals(PayPasswordSettingActivity.class.getName(), next(limit).getComponent().getClassName());

        limit.findViewById(R.id.tv_no_secret_protocol).performClick();
        Intent protocol = next(limit);
        assertEquals(EscapePayPwdProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        EscapePayPwdProtocolActivity agreement = start(EscapePayPwdProtocolActivity.class, protocol);
        assertEquals("小额免密服务协议", text(agreement, R.id.tv_toolbar_title));
        // The agreement container holds exactly one child, the view that shows the page.
        assertEquals(1, ((ViewGroup) agreement.findViewById(R.id.fr_escape_protocol_container)).getChildCount());
    }
}
