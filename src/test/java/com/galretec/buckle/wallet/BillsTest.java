/*
 * Robolectric tests of the balance screen, the bill history with its filter and paging, and the
 * coin tabs with their detail screen. Data goes straight into the server through
 * WalletApi.logMoney and logPoints. bill() then overwrites the newest money_log row's create_time,
 * so each entry has a known date to filter and sort on. coinRows and coinText lay out each tab's
 * list by hand so its rows can be counted and read.
 */
package com.galretec.buckle.wallet;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.server.WalletApi;
import com.galretec.buckle.ui.AccountBalanceActivity;
import com.galretec.buckle.ui.BuckleCoinItemDetailsActivity;
import com.galretec.buckle.ui.MyBillRecordActivity;
import com.galretec.buckle.ui.MyBillRecordDetailsActivity;
import com.galretec.buckle.ui.MyBuckleCoinActivity;

import androidx.viewpager.widget.ViewPager;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static com.galretec.buckle.TestBackend.field;
import static com.galretec.buckle.TestBackend.logIn;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.wallet.Wallet.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    /** Logs a balance move of the user, dated day ("yyyy-MM-dd"). */
    private static void bill(Map<String, Object> user, String type, String amount, String day) {
        // The description is the type and amount, such as "invite 88.00".
        WalletApi.logMoney(server(), user, type, amount, type + " " + amount);
        List<Map<String, Object>> log = server().table("money_log");
        // The last row of money_log is taken to be the one just logged; its time becomes day plus
        // " 10:00:00", such as "2024-03-01 10:00:00".
        log.get(log.size() - 1).put("create_time", day + " 10:00:00");
    }

    @Test
    public void balanceShowsTheMoneyItsBillsAndOneBill() {
        Map<String, Object> user = logIn("account_money", "88.00");
        bill(user, "invite", "88.00", "2024-03-01");
        AccountBalanceActivity balance = start(AccountBalanceActivity.class);
        waitForRunning(() -> text(balance, R.id.tv_myBalance_money).equals("￥88.00"));
        assertEquals(1, rows(balance, R.id.recycler_myBalance_list));
        // Type "invite" is shown as "推广奖励", and positive amounts get a "+".
        assertEquals("推广奖励", rowText(balance, R.id.recycler_myBalance_list, 0, R.id.tv_item_myBill_sourceName));
        assertEquals("+88.00", rowText(balance, R.id.recycler_myBalance_list, 0, R.id.tv_item_myBill_amount));

        clickRow(balance, R.id.recycler_myBalance_list, 0);
        Intent open = next(balance);
        assertEquals(MyBillRecordDetailsActivity.class.getName(), open.getComponent().getClassName());
        MyBillRecordDetailsActivity details = start(MyBillRecordDetailsActivity.class, open);
        waitForRunning(() -> text(details, R.id.tv_myBillItem_title).equals("推广奖励"));
        assertEquals("￥ 88.00", text(details, R.id.tv_myBillItem_money));
        assertEquals("2024-03-01 10:00:00", text(details, R.id.tv_myBillItem_time));
    }

    @Test
    public void billHistoryFiltersByTypeAndDates() {
        Map<String, Object> user = logIn("account_money", "100.00");
        bill(user, "invite", "20.00", "2024-01-10");
        bill(user, "cash", "-10.00", "2024-02-10");
        bill(user, "invite", "5.00", "2024-03-10");
        MyBillRecordActivity history = start(MyBillRecordActivity.class);
        waitForRunning(() -> rows(history, R.id.recycler_billDetails_list) == 3);
        // The history lists the newest first, so row 0 is the March 5.00.
        assertEquals("+5.00", rowText(history, R.id.recycler_billDetails_list, 0, R.id.tv_item_myBill_amount));

        history.findViewById(R.id.btn_toolbar_handle).performClick();
        PopupWindow popup = field(history, "popWindow");
        View filter = popup.getContentView();
        GridView types = filter.findViewById(R.id.gv_popup_bill);
        // The filter is used only once all 11 bill types are in the grid.
        waitForRunning(() -> types.getAdapter().getCount() == 11);
        int invite = -1;
        // The position of "推广奖励" is looked up, not assumed; if it is missing, invite stays -1.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            View cell = types.getAdapter().getView(i, null, types);
            if ("推广奖励".equals(((TextView) cell.findViewById(R.id.tv_item_billSort_name)).getText().toString())) {
                invite = i;
            }
        }
        types.performItemClick(null, invite, invite);
        ((TextView) filter.findViewById(R.id.tv_popup_billStartDate)).setText("2024-01-01");
        ((TextView) filter.findViewById(R.id.tv_popup_billEndDate)).setText("2024-02-28");
        filter.findViewById(R.id.tv_popup_billCertain).performClick();
        // Only January's invite remains: the cash bill fails the type filter and March's bill
        // falls outside the dates.
        waitForRunning(() -> rows(history, R.id.recycler_billDetails_list) == 1);
        assertEquals("+20.00", rowText(history, R.id.recycler_billDetails_list, 0, R.id.tv_item_myBill_amount));
    }

    @Test
    public void billHistoryLoadsItsNextPageBelowTheFirst() {
        Map<String, Object> user = logIn();
        for (int i = 1; i <= 12; i++) {
            // Twelve bills, January 11 to 22, for -1.00 to -12.00, so the later date carries the
            // larger loss.
            bill(user, "order", "-" + i + ".00", "2024-01-" + (10 + i));
        }
        MyBillRecordActivity history = start(MyBillRecordActivity.class);
        // The first page holds 10 entries; loading more brings the total to 12.
        waitForRunning(() -> rows(history, R.id.recycler_billDetails_list) == 10);
        ((SmartRefreshLayout) history.findViewById(R.id.refreshLayout_billDetails_list)).autoLoadMore();
        waitForRunning(() -> rows(history, R.id.recycler_billDetails_list) == 12);
        // Row 0 is the newest (-12.00) and row 11 the oldest (-1.00), so the second page is
        // appended below the first.
        assertEquals("-12.00", rowText(history, R.id.recycler_billDetails_list, 0, R.id.tv_item_myBill_amount));
        assertEquals("-1.00", rowText(history, R.id.recycler_billDetails_list, 11, R.id.tv_item_myBill_amount));
    }

    @Test
    public void aStartDateAfterTheEndDateIsRefused() {
        Map<String, Object> user = logIn();
        bill(user, "invite", "20.00", "2024-01-10");
        MyBillRecordActivity history = start(MyBillRecordActivity.class);
        waitForRunning(() -> rows(history, R.id.recycler_billDetails_list) == 1);
        history.findViewById(R.id.btn_toolbar_handle).performClick();
        PopupWindow popup = field(history, "popWindow");
        ((TextView) popup.getContentView().findViewById(R.id.tv_popup_billStartDate)).setText("2024-02-01");
        ((TextView) popup.getContentView().findViewById(R.id.tv_popup_billEndDate)).setText("2024-01-01");
        popup.getContentView().findViewById(R.id.tv_popup_billCertain).performClick();
        assertEquals("起始日期不能晚于结束日期", dialogText(R.id.tv_dialog_msg_info));
        // The error dialog leaves the filter popup open, so the dates can be corrected.
        assertTrue(popup.isShowing());
    }

    @Test
    public void coinsListByTabAndAnEntryOpensItsDetails() {
        Map<String, Object> user = logIn("points", "30");
        WalletApi.logPoints(server(), user, "order", "50", "购物赠送");
        WalletApi.logPoints(server(), user, "system", "-20", "系统扣除");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MyBuckleCoinActivity.class);
        // The count shown at the top comes from this extra, "30", not from the logs.
        intent.putExtra(MyBuckleCoinActivity.Key_BuckleCoin_Count, "30");
        MyBuckleCoinActivity coins = start(MyBuckleCoinActivity.class, intent);
        assertEquals("30", text(coins, R.id.tv_myCoin_count));
        ViewPager pager = coins.findViewById(R.id.viewPager_my_coin);
        // Tab 0 lists both coin entries; tab 2 lists only the -20 expense.
        waitForRunning(() -> coinRows(coins, 0) == 2);

        pager.setCurrentItem(2);
        waitForRunning(() -> coinRows(coins, 2) == 1);
        View expense = coins.getSupportFragmentManager().getFragments().get(2).getView();
        // The sign and amount are separated by a tab: "-\t20".
        assertEquals("-\t20", coinText(expense, R.id.tv_item_myCoin_perCount));
        assertEquals("布兜币:\t30", coinText(expense, R.id.tv_item_myCoin_allCount));

        ((androidx.recyclerview.widget.RecyclerView) expense.findViewById(R.id.recycler_myCoin_list))
                .findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = next(coins);
        assertEquals(BuckleCoinItemDetailsActivity.class.getName(), open.getComponent().getClassName());
        BuckleCoinItemDetailsActivity details = start(BuckleCoinItemDetailsActivity.class, open);
        // Points type "system" is titled "系统调整", and its description is the text passed to
        // logPoints.
        waitForRunning(() -> text(details, R.id.tv_coinItem_title).equals("系统调整"));
        assertEquals("-20", text(details, R.id.tv_coinItem_points));
        assertEquals("30", text(details, R.id.tv_coinItem_balance));
        assertEquals("系统扣除", text(details, R.id.tv_coinItem_des));
    }

    private static int coinRows(MyBuckleCoinActivity coins, int tab) {
        List<androidx.fragment.app.Fragment> tabs = coins.getSupportFragmentManager().getFragments();
        // Returns -1 until the tab's fragment exists and has a view, so the polled condition stays
        // false instead of throwing.
        if (tabs.size() <= tab || tabs.get(tab).getView() == null) {
            return -1;
        }
        androidx.recyclerview.widget.RecyclerView list = tabs.get(tab).getView().findViewById(R.id.recycler_myCoin_list);
        // Measures with both specs unspecified, then lays the list out at 1080 by 5000 so its rows
        // get bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.getAdapter().getItemCount();
    }

    private static String coinText(View tab, int id) {
        androidx.recyclerview.widget.RecyclerView list = tab.findViewById(R.id.recycler_myCoin_list);
        // Relies on coinRows having laid the list out; otherwise the view holder at position 0 can
        // be null.
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }
}
