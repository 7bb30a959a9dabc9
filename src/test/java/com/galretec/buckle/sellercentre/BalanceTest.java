/*
 * Robolectric tests drive the seller's balance and withdrawal screens against the test backend.
 * Each test starts from a merchant with a 0.00 balance and seeds or edits backend records through
 * the maps the fixtures return. It then starts an activity and follows each tap by starting the
 * next activity from the intent that tap fired. Screens load asynchronously, so each step waits on
 * a visible text before it asserts. The maps are read after each action as the backend's current
 * state, so balance changes show up in them directly.
 */
package com.galretec.buckle.sellercentre;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.galretec.buckle.R;
import com.galretec.buckle.ui.SellerCentreActivity;
import com.galretec.buckle.ui.SellerCentreBalanceActivity;
import com.galretec.buckle.ui.SellerCentreBalanceRecordActivity;
import com.galretec.buckle.ui.SellerCentreBalanceRecordDetailsActivity;
import com.galretec.buckle.ui.SellerCentreWithdrawActivity;
import com.galretec.buckle.ui.SellerCentreWithdrawRecordActivity;
import com.galretec.buckle.ui.SellerCentreWithdrawRecordDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.message;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.type;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.sellercentre.Seller.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BalanceTest {

    /**
     * The shop the app acts for in each test. It is recreated before every test so balances and
     * records do not carry over, and a test may overwrite its fields before opening a screen.
     */
    private Map<String, Object> merchant;

    @Before
    public void setUp() {
        merchant = merchant("0.00");
    }

    /** A paid collection not yet credited reaches the balance, its records and one record. */
    @Test
    public void aCollectionShowsInTheBalanceAndItsRecords() {
        // The merchant starts at 0.00, so the ￥45.00 the dashboard must show can only come from
        // this collection. It still counts towards the shown balance after its settled field is
        // removed.
        paidCollection(customer("0.00", "0"), merchant, "45.00", today() + " 08:00:00").remove("settled");
        SellerCentreActivity centre = start(SellerCentreActivity.class);
        // Waiting on the exact amount covers the asynchronous load; a plain assert right after
        // start could run before the data arrives.
        waitForRunning(() -> text(centre, R.id.tv_sellerCentre_withdraw).equals("￥45.00"));
        click(centre, R.id.lnr_sellerCentre_withdraw);
        // next(centre) hands over the intent the tap fired, so the balance screen opens exactly as
        // the dashboard asked.
        SellerCentreBalanceActivity balance = start(SellerCentreBalanceActivity.class, next(centre));
        waitForRunning(() -> text(balance, R.id.tv_myBalance_money).equals("￥45.00"));
        assertEquals(1, rows(balance, R.id.recycler_myBalance_list));
        assertEquals("扫码支付", rowText(balance, R.id.recycler_myBalance_list, 0, R.id.tv_item_myBill_sourceName));

        click(balance, R.id.tv_myBalance_billDetails);
        SellerCentreBalanceRecordActivity records = start(SellerCentreBalanceRecordActivity.class, next(balance));
        waitForRunning(() -> rows(records, R.id.recycler_balanceRecord_list) == 1);
        row(records, R.id.recycler_balanceRecord_list, 0).performClick();
        SellerCentreBalanceRecordDetailsActivity details = start(SellerCentreBalanceRecordDetailsActivity.class, next(records));
        waitForRunning(() -> text(details, R.id.tv_myBillItem_title).equals("扫码支付"));
        // Money and running balance both read 45.00 because this is the only entry on a 0.00
        // start; this screen puts a space after ￥.
        assertEquals("￥ 45.00", text(details, R.id.tv_myBillItem_money));
        assertEquals("￥ 45.00", text(details, R.id.tv_myBillItem_balance));
    }

    /**
     * Opens the withdraw screen from the balance screen. The first wait only checks that some ￥
     * amount has loaded, and the second that the payout card has loaded, since the amount checks
     * need both.
     */
    private static SellerCentreWithdrawActivity openWithdraw() {
        SellerCentreBalanceActivity balance = start(SellerCentreBalanceActivity.class);
        waitForRunning(() -> text(balance, R.id.tv_myBalance_money).startsWith("￥"));
        click(balance, R.id.btn_myBalance_withdraw);
        SellerCentreWithdrawActivity withdraw = start(SellerCentreWithdrawActivity.class, next(balance));
        waitForRunning(() -> text(withdraw, R.id.tv_withdraw_bankName).equals("招商银行(5678)"));
        return withdraw;
    }

    /** Types the pay password into the dialog's password grid. */
    private static void payPassword(String password) {
        // The whole password is set on the grid's first child, which the tests treat as the grid's
        // input.
        LinearLayout grid = dialog().findViewById(R.id.pv_input_pwd);
        ((EditText) grid.getChildAt(0)).setText(password);
    }

    @Test
    public void withdrawingWithThePayPasswordLeavesARecord() {
        // Setting the balance on the live map before the screen opens makes 100.00 the amount the
        // withdraw screen loads.
        merchant.put("account_money", "100.00");
        SellerCentreWithdrawActivity withdraw = openWithdraw();
        type(withdraw, R.id.edt_withdraw_money, "60");
        click(withdraw, R.id.btn_withdraw_exe);
        // A wrong password goes first. The dialog must show the failure text and the balance must
        // stay 100.00, and the same dialog then takes the right password.
        payPassword("111111");
        waitForRunning(() -> dialogText(R.id.tv_input_pwd_error).startsWith("申请失败"));
        assertEquals("100.00", merchant.get("account_money"));
        payPassword(PAY_PASSWORD);
        waitForRunning(() -> message().equals("提现成功"));
        // 100.00 - 60 = 40.00 is taken off at once, while the record still shows the withdrawal as
        // awaiting review.
        assertEquals("40.00", merchant.get("account_money"));

        click(withdraw, R.id.lnr_withdraw_record);
        SellerCentreWithdrawRecordActivity records = start(SellerCentreWithdrawRecordActivity.class, next(withdraw));
        waitForRunning(() -> rows(records, R.id.recycler_withdraw_record_list) == 1);
        row(records, R.id.recycler_withdraw_record_list, 0).performClick();
        SellerCentreWithdrawRecordDetailsActivity details = start(SellerCentreWithdrawRecordDetailsActivity.class, next(records));
        waitForRunning(() -> text(details, R.id.tv_withdraw_details_money).equals("￥60.00"));
        assertEquals("提现待审中", text(details, R.id.tv_withdraw_details_title));
        // For a 60.00 withdrawal the record shows 0.60 in this field, one percent of the amount.
        assertEquals("￥0.60", text(details, R.id.tv_withdraw_details_balance));
    }

    @Test
    public void theAmountMustBeWithinTheBalanceAndTheLimits() {
        // With a 100.00 balance the accepted range runs from 10 to 100.00. 100.01 exceeds the
        // balance and disables the button, 9.99 is under the minimum, and 10 enables the button.
        merchant.put("account_money", "100.00");
        SellerCentreWithdrawActivity withdraw = openWithdraw();
        type(withdraw, R.id.edt_withdraw_money, "100.01");
        assertEquals("输入金额超过可提现余额", text(withdraw, R.id.tv_withdraw_feeMoney));
        assertFalse(withdraw.findViewById(R.id.btn_withdraw_exe).isEnabled());
        type(withdraw, R.id.edt_withdraw_money, "9.99");
        assertEquals("输入金额不能少于最小提现金额", text(withdraw, R.id.tv_withdraw_feeMoney));
        type(withdraw, R.id.edt_withdraw_money, "10");
        assertTrue(withdraw.findViewById(R.id.btn_withdraw_exe).isEnabled());
        // The take-all control fills in the whole balance, written with two decimals.
        click(withdraw, R.id.tv_withdraw_allGo);
        assertEquals("100.00", text(withdraw, R.id.edt_withdraw_money));
    }
}
