/*
 * Robolectric tests for the seller centre's collection records and statistics, plus direct API
 * calls that check date filtering. setUp gives the merchant four paid collections: the regular
 * customer pays 10.00 yesterday and 20.00 today, the newcomer pays 10.00 today, and a third
 * customer pays 99.00 on 2024-05-01. Each test reads these through a different path: the day list
 * and its details, the month list with its picker dialog, the statistics screen and its date
 * selection, or calls through Seller.api. The expected counts and sums in every test follow from
 * those four rows.
 */
package com.galretec.buckle.sellercentre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.ui.ProfitStatisticActivity;
import com.galretec.buckle.ui.ProfitStatisticDateSelectActivity;
import com.galretec.buckle.ui.SellerCentreActivity;
import com.galretec.buckle.ui.SellerCentreProfitRecordActivity;
import com.galretec.buckle.ui.SellerCentreProfitRecordDayActivity;
import com.galretec.buckle.ui.SellerCentreProfitRecordDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.form;
import static com.galretec.buckle.TestBackend.idle;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.withText;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.sellercentre.Seller.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    /**
     * One day in milliseconds, 86,400,000, used to step back to yesterday.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Map<String, Object> merchant;
    private Map<String, Object> regular;
    private Map<String, Object> newcomer;

    /** A regular paid yesterday and today, a newcomer today, and someone in May 2024. */
    @Before
    public void setUp() {
        merchant = merchant("0.00");
        regular = customer("0.00", "0");
        newcomer = customer("0.00", "0");
        // Yesterday at the current clock time, formatted by Seller.time.
        paidCollection(regular, merchant, "10.00", time(System.currentTimeMillis() - DAY));
        // The two payments made today are fixed at 00:00:01 and 00:00:02, which gives them a known
        // order; the newcomer's is the later one.
        paidCollection(regular, merchant, "20.00", today() + " 00:00:01");
        paidCollection(newcomer, merchant, "10.00", today() + " 00:00:02");
        paidCollection(customer("0.00", "0"), merchant, "99.00", "2024-05-01 12:00:00");
    }

    @Test
    public void todaysCollectionsAndOneOfThem() {
        SellerCentreActivity centre = start(SellerCentreActivity.class);
        // "2笔" counts today's two collections, the regular's 20.00 and the newcomer's 10.00.
        waitForRunning(() -> text(centre, R.id.tv_sellerCentre_profitDay).equals("2笔"));
        click(centre, R.id.lnr_sellerCentre_profitDay);
        SellerCentreProfitRecordDayActivity day = start(SellerCentreProfitRecordDayActivity.class, next(centre));
        waitForRunning(() -> rows(day, R.id.recycler_profitRecord_day) == 2);
        // Row 0 is the newcomer's 10.00, the later of the two, so the day list shows the newest
        // payment first.
        assertEquals(newcomer.get("nickname"), rowText(day, R.id.recycler_profitRecord_day, 0, R.id.tv_item_collectMoney_name));
        assertEquals("+10.00", rowText(day, R.id.recycler_profitRecord_day, 0, R.id.tv_item_collectMoney_money));

        // Row 1 is the regular's 20.00; row lays out the RecyclerView first so the holder exists
        // before it is clicked.
        row(day, R.id.recycler_profitRecord_day, 1).performClick();
        SellerCentreProfitRecordDetailsActivity details = start(SellerCentreProfitRecordDetailsActivity.class, next(day));
        waitForRunning(() -> text(details, R.id.tv_collectMoney_details_money).equals("+20.00"));
        assertEquals(regular.get("nickname"), text(details, R.id.tv_collectMoney_details_title));
        assertEquals("交易成功", text(details, R.id.tv_collectMoney_details_transactionStatus));
        // The seeded payment "account" is shown as a balance payment.
        assertEquals("余额支付", text(details, R.id.tv_collectMoney_details_payMethod));
    }

    @Test
    public void collectionsByMonthKeepToThePickedMonth() {
        SellerCentreProfitRecordActivity month = start(SellerCentreProfitRecordActivity.class);
        StickyListHeadersListView list = month.findViewById(R.id.recycler_sellerCentre_profitMoney);
        // All four collections are listed; the header at position 3, the last one, is 2024-05 for
        // the oldest payment.
        waitForRunning(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("2024-05", ((TextView) list.getAdapter().getHeaderView(3, null, list).findViewById(
                R.id.tv_item_collectMoney_month)).getText().toString());

        // Calling the header-click callback directly on the first row's header opens the
        // month-picker dialog, which "确定" confirms.
        month.onHeaderClick(list, null, 0, 0, true);
        confirm(withText(dialog().getWindow().getDecorView(), "确定"));
        // Only the current month's collections remain: 3 (yesterday's and today's two), or 2 when
        // today is the 1st; for example, on 2024-06-01 yesterday falls in May.
        waitForRunning(() -> list.getAdapter().getCount() == 3 - (today().endsWith("-01") ? 1 : 0));
    }

    /**
     * idle runs the main looper's queued work, so the click's effects are done before the test
     * goes on.
     */
    private static void confirm(View button) {
        button.performClick();
        idle();
    }

    @Test
    public void statisticsCountTheTakingsAndTheCustomersOfThePickedDay() {
        SellerCentreProfitRecordDayActivity day = start(SellerCentreProfitRecordDayActivity.class);
        click(day, R.id.btn_toolbar_handle);
        ProfitStatisticActivity statistic = start(ProfitStatisticActivity.class, next(day));
        // Today's customers are the regular and the newcomer; the newcomer is new, and the regular
        // counts as old because of yesterday's payment.
        waitForRunning(() -> text(statistic, R.id.tv_customer_statistic_sum).equals("2人"));
        assertEquals("1人", text(statistic, R.id.tv_customer_statistic_new));
        assertEquals("1人", text(statistic, R.id.tv_customer_statistic_old));
        // All-time takings are 10.00 + 20.00 + 10.00 + 99.00 = 139.00 over 4 collections.
        waitForRunning(() -> text(statistic, R.id.tv_profitStatistic_all).startsWith("累计收款￥139.00  4笔"));
        assertTrue(text(statistic, R.id.tv_profitStatistic_month).startsWith("本月收款￥"));

        click(statistic, R.id.tv_profit_statistic_calendar);
        Intent pick = next(statistic);
        assertEquals("day", pick.getStringExtra("statistic-date-type"));
        ProfitStatisticDateSelectActivity select = start(ProfitStatisticDateSelectActivity.class, pick);
        ListView periods = select.findViewById(R.id.lv_statisticDate_list);
        // The period at position 1 is expected to return yesterday, formatted as yyyy.MM.dd.
        periods.performItemClick(null, 1, 1);
        String yesterday = new SimpleDateFormat("yyyy.MM.dd").format(new Date(System.currentTimeMillis() - DAY));
        assertEquals(yesterday, shadowOf(select).getResultIntent().getStringExtra("statistic-date-select"));
        // The picker's result intent is handed back to the statistics screen as the answer to its
        // original request.
        shadowOf(statistic).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // Yesterday only the regular paid, so one customer, counted as new since it was their
        // first payment.
        waitForRunning(() -> text(statistic, R.id.tv_customer_statistic_sum).equals("1人"));
        assertEquals(yesterday, text(statistic, R.id.tv_profit_statistic_display));
        assertEquals("1人", text(statistic, R.id.tv_customer_statistic_new));
    }

    @Test
    public void recordsAndStatisticsKeepToTheirDates() {
        // A range starting 2024-05-01 includes the 99.00 payment made that day, and one starting
        // 05-02 excludes it, so the start day is inclusive.
        assertEquals(1, api().sellerCollectMoneyRecord(form("start_date", "2024-05-01", "end_date", "2024-05-31"))
                .toBlocking().first().getInfo().getList().size());
        assertEquals(0, api().sellerCollectMoneyRecord(form("start_date", "2024-05-02", "end_date", "2024-05-31"))
                .toBlocking().first().getInfo().getList().size());
        // A week given as two comma-separated dates counts one member; the "2024.04.29-05.05" form
        // returns a list of 7 entries.
        assertEquals("1", api().statisticCustomer(form("type", "week", "time", "2024.04.29,2024.05.05"))
                .toBlocking().first().getInfo().getAll_member());
        assertEquals(7, api().statisticCustomer(form("type", "week", "time", "2024.04.29-05.05"))
                .toBlocking().first().getInfo().getList().size());
        // For 2024.05 the month's takings are 99.00; for 2024.06, the previous month's takings
        // (last_order_money) are the same 99.00.
        assertEquals("99.00", api().statisticTransaction(form("type", "month", "time", "2024.05"))
                .toBlocking().first().getInfo().getOrder_money());
        assertEquals("99.00", api().statisticTransaction(form("type", "month", "time", "2024.06"))
                .toBlocking().first().getInfo().getLast_order_money());
        // An invalid month (13) and an empty day both answer with status "0001".
        assertEquals("0001", api().statisticCustomer(form("type", "month", "time", "2024.13")).toBlocking().first().getStatus());
        assertEquals("0001", api().statisticCustomer(form("type", "day", "time", "")).toBlocking().first().getStatus());
    }
}
