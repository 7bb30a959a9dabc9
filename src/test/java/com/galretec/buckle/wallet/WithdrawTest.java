/*
 * Drives the wallet's withdrawal screens under Robolectric against the server from TestBackend.
 * Each test logs a user in with chosen fields, seeds rows such as bank cards, merchant
 * applications or past withdrawals, and starts a screen. It then clicks, types and waits for the
 * app's background work. Results are checked on both sides: on the shown texts, dialogs and lists,
 * and on the user map and server tables that the app changed. Started screens are read from next()
 * and started by hand with that intent, and the one activity result the tests need is passed back
 * by hand.
 */
package com.galretec.buckle.wallet;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galretec.buckle.AppConfig;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.BankCardItem;
import com.galretec.buckle.ui.AccountBalanceActivity;
import com.galretec.buckle.ui.AddBankCardActivity;
import com.galretec.buckle.ui.PayPasswordSettingSmsNewActivity;
import com.galretec.buckle.ui.WithdrawForAgentActivity;
import com.galretec.buckle.ui.WithdrawForNormalActivity;
import com.galretec.buckle.ui.WithdrawForSellerActivity;
import com.galretec.buckle.ui.WithdrawRecordActivity;
import com.galretec.buckle.ui.WithdrawRecordDetailsActivity;
import com.jungly.gridpasswordview.GridPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.galretec.buckle.TestBackend.field;
import static com.galretec.buckle.TestBackend.logIn;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    /**
     * Runs before every test, so each test starts from the state that BankCardTest's own set-up
     * builds.
     */
    @Before
    public void setUp() throws Exception {
        // A fresh BankCardTest instance is used only for its set-up; nothing else of it is kept.
        new BankCardTest().setUp();
    }

    /** A bank card of the user in the stand-in, as one added through the app. */
    private static Map<String, Object> card(Map<String, Object> user, String phone) {
        // ConcurrentHashMap throws on a null value, so the logged-in user map must hold a user_id
        // here.
        Map<String, Object> card = new ConcurrentHashMap<>();
        // Each card gets its own id from the server, so two calls for the same user and phone
        // still give two rows.
        card.put("id", server().newId());
        card.put("user_id", user.get("user_id"));
        card.put("bank_name", "中国工商银行");
        // The screens show the last four digits of this number after the holder's or bank's name,
        // as "(3445)" in the tests below.
        card.put("bank_num", BankCardTest.CARD);
        card.put("bank_phone", phone);
        card.put("province_id", "44");
        card.put("city_id", "4403");
        card.put("bank_open_name", "中国工商银行深圳南山支行");
        card.put("bank_open_num", "102584000013");
        // Every card made here is marked default; a test that needs a second, non-default card
        // changes the returned map afterwards.
        card.put("is_default", "1");
        card.put("realname", "张三");
        // The map is also returned, so a test can read or change the card's fields after it is
        // added.
        server().table("bank_cards").add(card);
        return card;
    }

    /**
     * Sets the text directly, with no key events. The screen's text listeners still run at once,
     * which is why the fee line is asserted right after typing, with no wait.
     */
    private static void type(TextView field, String text) {
        field.setText(text);
    }

    /** Types the digits into the grid of the latest dialog showing it (a loading dialog may have come after it). */
    private static void typeCode(int gridId, String digits) {
        // Dialogs are searched newest first, so a loading dialog shown after the code dialog does
        // not hide the grid.
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            GridPasswordView grid = shown.get(i).findViewById(gridId);
            // A dialog that was shown and then closed is skipped even if it holds a grid with this
            // id.
            if (shown.get(i).isShowing() && grid != null) {
                ((EditText) grid.getChildAt(0)).setText(digits);
                return;
            }
        }
        // Failing loudly here keeps a missing dialog from passing as a wrong code.
        throw new AssertionError("no dialog shows the code grid");
    }

    /**
     * Waits until the app has the answer to its SMS request, not just until the stand-in sent the
     * SMS (it does so before it answers): only then does the app hold the request's mer_order_num
     * that the typed code goes with. The answer starts the resend countdown.
     */
    private static void waitForSmsAnswer() {
        waitForRunning(() -> dialogText(R.id.tv_input_getValidateCode).endsWith("秒后重新获取"));
    }

    @Test
    public void withdrawOpensTheScreenOfTheUsersType() {
        // With no pay password set, the withdraw button offers a dialog leading to the password
        // setting screen instead of any withdrawal screen.
        logIn("user_type", "00", "paypass", "0");
        AccountBalanceActivity balance = start(AccountBalanceActivity.class);
        balance.findViewById(R.id.btn_myBalance_withdraw).performClick();
        assertEquals("还没有设置支付密码", dialogText(R.id.tv_dialog_msg_info2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        // next(balance) gives the intent the click started; only its target class is checked.
        assertEquals(PayPasswordSettingSmsNewActivity.class.getName(), next(balance).getComponent().getClassName());
        assertEquals(6, AppConfig.curSource);

        // Each pair is a user_type and the withdrawal screen it must open, with the pay password
        // now set.
        String[][] screens = {{"02", WithdrawForNormalActivity.class.getName()}, {"01", WithdrawForSellerActivity.class.getName()},
                {"03", WithdrawForAgentActivity.class.getName()}};
        for (String[] screen : screens) {
            // The same balance screen is reused while the user changes, so each click is expected
            // to read the current user type.
            logIn("user_type", screen[0], "paypass", "1");
            balance.findViewById(R.id.btn_myBalance_withdraw).performClick();
            // The user_type is the assertion message, so a failure names the type that opened the
            // wrong screen.
            assertEquals(screen[0], screen[1], next(balance).getComponent().getClassName());
        }
    }

    @Test
    public void aWithdrawalWithThePayPasswordLowersTheBalanceAndShowsInTheHistory() {
        // The pay password is 123456 and the balance 100.00; the wrong code typed below is any
        // other six digits.
        Map<String, Object> user = logIn("user_type", "00", "paypass", "1", "pay_password", "123456",
                "account_money", "100.00", "realname", "张三");
        card(user, "13800138000");
        WithdrawForNormalActivity withdraw = start(WithdrawForNormalActivity.class);
        // The balance comes from a server answer, so the test waits for it rather than reading it
        // at start.
        waitForRunning(() -> text(withdraw, R.id.tv_withdraw_balance).equals("当前余额100.00元"));
        assertEquals("张三(3445)", text(withdraw, R.id.tv_withdraw_bankName));
        type(withdraw.findViewById(R.id.edt_withdraw_money), "50");
        // 50 gives a tax of 0.50, which is 1%; the tenth case of the limits test below gives 0.10
        // for 10.
        assertEquals("本次提现需缴纳个人所得税0.50元", text(withdraw, R.id.tv_withdraw_feeMoney));

        withdraw.findViewById(R.id.btn_withdraw_exe).performClick();
        // Filling all six digits is what submits; no confirm button is pressed.
        typeCode(R.id.pv_input_pwd, "654321");
        waitForRunning(() -> dialogText(R.id.tv_input_pwd_error).equals("支付密码错误"));
        // A wrong password must leave the balance as it was: 100.00 stays 100.00.
        assertEquals("100.00", user.get("account_money"));
        // The same grid is typed into again, so the password dialog is expected to stay open after
        // the error.
        typeCode(R.id.pv_input_pwd, "123456");
        waitForRunning(() -> dialogText(R.id.tv_dialog_msg_info).equals("提现申请已提交,等待审核"));
        // 100.00 minus 50 gives 50.00, written back into the user's account_money on the server
        // side.
        assertEquals("50.00", user.get("account_money"));
        waitForRunning(() -> text(withdraw, R.id.tv_withdraw_balance).equals("当前余额50.00元"));
        // The newest withdrawal is expected at row 0, shown as a negative amount with the pending
        // label.
        assertEquals("-50.00", rowText(withdraw, R.id.recycler_withdraw_list, 0, R.id.tv_item_myBill_amount));
        assertEquals("等待审核", rowText(withdraw, R.id.recycler_withdraw_list, 0, R.id.tv_item_myBill_sourceName));

        withdraw.findViewById(R.id.lnr_withdraw_record).performClick();
        // The record screen is started with the exact intent the click produced, so any extras it
        // carries reach the screen.
        WithdrawRecordActivity history = start(WithdrawRecordActivity.class, next(withdraw));
        waitForRunning(() -> rows(history, R.id.recycler_withdraw_record_list) == 1);
        clickRow(history, R.id.recycler_withdraw_record_list, 0);
        WithdrawRecordDetailsActivity details = start(WithdrawRecordDetailsActivity.class, next(history));
        waitForRunning(() -> text(details, R.id.tv_withdraw_details_title).equals("提现待审中"));
        assertEquals("￥50.00", text(details, R.id.tv_withdraw_details_money));
        // The field named balance is expected to show the 0.50 tax, not a balance.
        assertEquals("￥0.50", text(details, R.id.tv_withdraw_details_balance));
        assertEquals("****3445(中国工商银行)", text(details, R.id.tv_withdraw_details_freezeAccount));
    }

    @Test
    public void aWithdrawalGoesToTheCardPickedInTheList() {
        Map<String, Object> user = logIn("user_type", "00", "paypass", "1", "pay_password", "123456",
                "account_money", "100.00", "realname", "张三");
        card(user, "13800138000");
        Map<String, Object> other = card(user, "13800138000");
        // The second card gets its own number and stops being the default, so the screen starts on
        // the first card, ending 3445.
        other.put("bank_num", "6222020200112233");
        other.put("is_default", "0");
        WithdrawForNormalActivity withdraw = start(WithdrawForNormalActivity.class);
        waitForRunning(() -> text(withdraw, R.id.tv_withdraw_bankName).equals("张三(3445)"));
        withdraw.findViewById(R.id.lnr_withdraw_bankCard).performClick();
        ListView cards = ((PopupWindow) field(withdraw, "popWindow")).getContentView().findViewById(R.id.lv_popup_bankInChoice);
        waitForRunning(() -> cards.getAdapter().getCount() == 2);
        // The popup list's order is not assumed: the position holding the card ending 2233 is
        // looked up, and the other one is the first card.
        int position = ((BankCardItem) cards.getAdapter().getItem(0)).getBank_num().endsWith("2233") ? 0 : 1;
        // A null view is passed and the id is the same as the position; the screen's item listener
        // is expected to use only the position.
        cards.performItemClick(null, position, position);
        assertEquals("张三(2233)", text(withdraw, R.id.tv_withdraw_bankName));

        type(withdraw.findViewById(R.id.edt_withdraw_money), "50");
        withdraw.findViewById(R.id.btn_withdraw_exe).performClick();
        typeCode(R.id.pv_input_pwd, "123456");
        waitForRunning(() -> dialogText(R.id.tv_dialog_msg_info).equals("提现申请已提交,等待审核"));
        // The stored withdrawal must carry the picked card's full number, not the default card's.
        assertEquals("6222020200112233", server().find("withdrawals", "user_id", user.get("user_id")).get("bank_account"));
    }

    @Test
    public void theAmountMustLieBetweenTheLeastTheMostAndTheBalance() {
        Map<String, Object> user = logIn("user_type", "00", "paypass", "1", "account_money", "60000.00");
        card(user, "13800138000");
        WithdrawForNormalActivity withdraw = start(WithdrawForNormalActivity.class);
        waitForRunning(() -> text(withdraw, R.id.tv_withdraw_balance).equals("当前余额60000.00元"));
        // Balance 60000.00: 9.99 is under the least amount and 50000.01 over the most. 60000.01
        // exceeds both the most and the balance, yet the balance message is expected, so that
        // check wins. 10 passes and shows its tax.
        String[][] cases = {{"9.99", "输入金额不能少于最小提现金额"}, {"50000.01", "输入金额不能多于最大提现金额"},
                {"60000.01", "输入金额超过可提现余额"}, {"10", "本次提现需缴纳个人所得税0.10元"}};
        for (String[] c : cases) {
            type(withdraw.findViewById(R.id.edt_withdraw_money), c[0]);
            // The typed amount is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], text(withdraw, R.id.tv_withdraw_feeMoney));
            // The submit button must be enabled only for the one valid amount, "10".
            assertEquals(c[0], c[0].equals("10"), withdraw.findViewById(R.id.btn_withdraw_exe).isEnabled());
        }
    }

    @Test
    public void withNoCardTheUserAddsOneFirst() {
        // The user is given a real name, a real-name status and an ID number for the add-card form
        // that follows.
        logIn("user_type", "00", "paypass", "1", "account_money", "100.00", "realname", "张三",
                "realname_status", "1", "idcard", "440301199001011234");
        WithdrawForNormalActivity withdraw = start(WithdrawForNormalActivity.class);
        // With no card, the screen shows the add-card prompt and keeps the amount field disabled
        // until a card arrives.
        waitForRunning(() -> withdraw.findViewById(R.id.tv_withdraw_bankCardNo).isShown());
        assertFalse(withdraw.findViewById(R.id.edt_withdraw_money).isEnabled());

        withdraw.findViewById(R.id.tv_withdraw_bankCardNo).performClick();
        // Robolectric records the start-for-result but runs nothing, so the add-card screen is
        // started by hand from the recorded intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult forResult = shadowOf(withdraw).getNextStartedActivityForResult();
        Intent add = forResult.intent;
        AddBankCardActivity form = start(AddBankCardActivity.class, add);
        BankCardTest.fillCardForm(form, "13800138002");
        form.findViewById(R.id.btn_add_bankCard_handle).performClick();
        // The form finishes only after its server call, so the test waits for that before reading
        // its result.
        waitForRunning(form::isFinishing);
        Intent result = shadowOf(form).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        BankCardItem card = result.getParcelableExtra("bank-card-item");
        assertEquals("中国工商银行", card.getBank_name());
        assertEquals("张三", card.getRealname());

        // The result is delivered by hand with the recorded request code; a different code would
        // not reach the screen's card handling.
        shadowOf(withdraw).callOnActivityResult(forResult.requestCode, Activity.RESULT_OK, result);
        // Asserted without waiting: the screen is expected to take the card straight from the
        // returned parcel.
        assertEquals("张三(3445)", text(withdraw, R.id.tv_withdraw_bankName));
        assertTrue(withdraw.findViewById(R.id.edt_withdraw_money).isEnabled());
    }

    @Test
    public void anAgentWithdrawsWithTheSmsCodeSentToItsCardsPhone() {
        // An agent has no pay password here; the withdrawal is confirmed by an SMS code instead.
        Map<String, Object> user = logIn("user_type", "03", "account_money", "100.00");
        card(user, "13800138003");
        WithdrawForAgentActivity withdraw = start(WithdrawForAgentActivity.class);
        waitForRunning(() -> text(withdraw, R.id.tv_withdraw_balance).equals("当前余额100.00元,可提现金额100.00元"));
        assertEquals("中国工商银行(3445)", text(withdraw, R.id.tv_withdraw_bankName));
        type(withdraw.findViewById(R.id.edt_withdraw_money), "30");
        withdraw.findViewById(R.id.btn_withdraw_exe).performClick();
        // The tail 8003 is the last four digits of the card's phone, 13800138003, and is shown as
        // soon as the dialog opens.
        assertEquals("短信已发送至尾号'8003'的手机", dialogText(R.id.tv_input_pwdSms_mobile));
        waitForSmsAnswer();
        String code = server().lastSms("13800138003");

        // The wrong code is picked to differ from the real one: 000001 if the real one happens to
        // be 000000, else 000000.
        typeCode(R.id.pv_input_sms, code.equals("000000") ? "000001" : "000000");
        waitForRunning(() -> dialogText(R.id.tv_dialog_msg_info2).equals("申请失败,需重发短信:验证码错误"));
        assertEquals("100.00", user.get("account_money"));
        // Confirming the failure dialog is expected to reset the get-code button, so a new SMS can
        // be asked for.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        assertEquals("重新获取", dialogText(R.id.tv_input_getValidateCode));
        waitForSmsAnswer();
        // A resent SMS must carry a new code, so the first code can't be reused.
        assertFalse(code.equals(server().lastSms("13800138003")));
        typeCode(R.id.pv_input_sms, server().lastSms("13800138003"));
        waitForRunning(() -> dialogText(R.id.tv_dialog_msg_info).equals("提现申请已提交,等待审核"));
        // 100.00 minus 30 leaves 70.00, and the withdrawal row holds the 30.00 asked for.
        assertEquals("70.00", user.get("account_money"));
        assertEquals("30.00", server().find("withdrawals", "user_id", user.get("user_id")).get("cash_money"));
    }

    @Test
    public void anAgentWithNoCardIsAskedToBindOne() {
        logIn("user_type", "03", "account_money", "100.00");
        WithdrawForAgentActivity withdraw = start(WithdrawForAgentActivity.class);
        waitForRunning(() -> text(withdraw, R.id.tv_withdraw_balance).equals("当前余额100.00元,可提现金额100.00元"));
        assertTrue(withdraw.findViewById(R.id.tv_withdraw_bankCardNo).isShown());
        type(withdraw.findViewById(R.id.edt_withdraw_money), "30");
        withdraw.findViewById(R.id.btn_withdraw_exe).performClick();
        // The check happens on submit: the amount is typed and the button pressed, and only a
        // toast asks for a card.
        assertEquals("请先绑定银行卡", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSellerWithdrawsToItsSettlementAccount() {
        // A seller withdraws to the account of its merchant application row, not to a bank card,
        // and confirms with an SMS sent to that row's contact phone.
        Map<String, Object> user = logIn("user_type", "01", "account_money", "80.00");
        Map<String, Object> application = new ConcurrentHashMap<>();
        application.put("user_id", user.get("user_id"));
        application.put("acct_no", "6217000011112222");
        application.put("acct_name", "布扣小店");
        application.put("bank_name", "中国建设银行");
        application.put("cont_mobile", "13800138004");
        server().table("merchant_applications").add(application);
        WithdrawForSellerActivity withdraw = start(WithdrawForSellerActivity.class);
        // Shown as the application's bank name plus the last four digits of acct_no,
        // 6217000011112222, which gives 2222.
        waitForRunning(() -> text(withdraw, R.id.tv_withdraw_bankName).equals("中国建设银行(2222)"));
        assertTrue(withdraw.findViewById(R.id.lnr_withdraw_bankCard).isShown());
        // The seller always has its settlement account, so the no-card prompt stays hidden.
        assertFalse(withdraw.findViewById(R.id.tv_withdraw_bankCardNo).isShown());
        type(withdraw.findViewById(R.id.edt_withdraw_money), "80");
        withdraw.findViewById(R.id.btn_withdraw_exe).performClick();
        waitForSmsAnswer();
        typeCode(R.id.pv_input_sms, server().lastSms("13800138004"));
        // Checked right after the code is typed and before any wait, while the withdrawal request
        // is still running; the dialog is read from the screen's field by reflection.
        assertTrue("loading shows while the withdrawal is asked for", ((android.app.Dialog) field(withdraw, "tipDialog")).isShowing());
        waitForRunning(() -> dialogText(R.id.tv_dialog_msg_info).equals("提现申请已提交,等待审核"));
        // The full balance is withdrawn: 80.00 minus 80 leaves 0.00.
        assertEquals("0.00", user.get("account_money"));
        assertEquals("6217000011112222", server().find("withdrawals", "user_id", user.get("user_id")).get("bank_account"));
    }

    @Test
    public void withdrawalHistoryFiltersByDates() {
        Map<String, Object> user = logIn();
        // Two past withdrawals two months apart, 11.00 on the 15th of January and 33.00 on the
        // 15th of March, so a date range can keep just one.
        for (String day : new String[]{"2024-01-15", "2024-03-15"}) {
            Map<String, Object> row = new ConcurrentHashMap<>();
            row.put("id", server().newId());
            row.put("user_id", user.get("user_id"));
            // Status "1" is shown as the success label checked at the end.
            row.put("status", "1");
            row.put("cash_money", day.equals("2024-01-15") ? "11.00" : "33.00");
            row.put("create_time", day + " 09:00:00");
            server().table("withdrawals").add(row);
        }
        WithdrawRecordActivity history = start(WithdrawRecordActivity.class);
        waitForRunning(() -> rows(history, R.id.recycler_withdraw_record_list) == 2);
        // The toolbar button opens the date filter popup, read from the screen's popWindow field.
        history.findViewById(R.id.btn_toolbar_handle).performClick();
        PopupWindow popup = field(history, "popWindow");
        ((TextView) popup.getContentView().findViewById(R.id.tv_popup_cashStartDate)).setText("2024-03-01");
        ((TextView) popup.getContentView().findViewById(R.id.tv_popup_cashEndDate)).setText("2024-02-01");
        // The start date is later than the end date, so an error dialog is expected and the list
        // keeps both rows.
        popup.getContentView().findViewById(R.id.tv_popup_cashCertain).performClick();
        assertEquals("起始日期不能晚于结束日期", dialogText(R.id.tv_dialog_msg_info));
        ((TextView) popup.getContentView().findViewById(R.id.tv_popup_cashEndDate)).setText("2024-03-31");
        popup.getContentView().findViewById(R.id.tv_popup_cashCertain).performClick();
        // With the range 1 to 31 March, only the 33.00 row is left.
        waitForRunning(() -> rows(history, R.id.recycler_withdraw_record_list) == 1);
        assertEquals("-33.00", rowText(history, R.id.recycler_withdraw_record_list, 0, R.id.tv_item_myBill_amount));
        assertEquals("提现成功", rowText(history, R.id.recycler_withdraw_record_list, 0, R.id.tv_item_myBill_sourceName));
    }
}
