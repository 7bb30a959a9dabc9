/*
 * Drives the message list, the system notice list and the customer-service screen under
 * Robolectric against TestBackend's server, which setUp resets and logs one user into before each
 * test. Each test starts a screen and waits for its list to fill. It then taps rows or buttons and
 * checks the rows as Stores.rows binds them, the user's rows in the server's message_reads table,
 * and the intent each screen hands to next. Row taps wait for the pull-to-refresh layout to be
 * idle first, and the customer-service test idles the main looper before tapping its grid.
 */
package com.galretec.buckle.stores;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.server.BackendServer;
import com.galretec.buckle.ui.MessageItemDetailsActivity;
import com.galretec.buckle.ui.MessageListActivity;
import com.galretec.buckle.ui.OnlineCustomerServiceActivity;
import com.galretec.buckle.ui.SystemNoticeDetailsActivity;
import com.galretec.buckle.ui.SystemNoticeListActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.galretec.buckle.stores.Stores.firsts;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.stores.Stores.ready;
import static com.galretec.buckle.stores.Stores.rows;
import static com.galretec.buckle.stores.Stores.settle;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Messages and their read marks, system notices, and the customer-service contacts (on a tall screen: whole lists show). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class MessagesTest {

    /**
     * The logged-in user's row from the server; readMarks matches message_reads rows on its
     * user_id.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() {
        // Reset comes first, so the user below is logged into a freshly reset server.
        TestBackend.reset();
        user = TestBackend.loggedInUser();
    }

    /** The read marks the stand-in keeps for the user. */
    private int readMarks() {
        int n = 0;
        // The loop walks a copy of the table, so rows added while it counts do not change the list
        // it iterates.
        for (Map<String, Object> row : new java.util.ArrayList<>(TestBackend.server().table("message_reads"))) {
            // The user's id is the receiver of equals, so a row with no user_id simply does not
            // match.
            if (user.get("user_id").equals(row.get("user_id"))) {
                n++;
            }
        }
        return n;
    }

    /** The state words of the message rows ("未读" / "已读"), in the list's order. */
    private static List<String> states(MessageListActivity screen) {
        List<String> out = new java.util.ArrayList<>();
        // Column 1 of each bound row is the state word, and column 0 is the title that firsts
        // reads.
        for (List<String> row : rows(screen, R.id.recycler_myMessage)) {
            out.add(row.get(1));
        }
        return out;
    }

    @Test
    public void openingAnUnreadMessageMarksItReadAndShowsIt() {
        MessageListActivity list = start(MessageListActivity.class);
        waitForRunning(() -> rows(list, R.id.recycler_myMessage).size() == 3);
        // Newest first, all unread.
        assertEquals(Arrays.asList("优惠券上新", "实名认证提醒", "欢迎使用布扣"), firsts(list, R.id.recycler_myMessage));
        assertEquals(Arrays.asList("未读", "未读", "未读"), states(list));

        // Waits for the refresh layout to be idle, so the click lands on rows the first load has
        // finished binding.
        ready(list.findViewById(R.id.refreshLayout_myMessage));
        ((RecyclerView) list.findViewById(R.id.recycler_myMessage)).getChildAt(1).performClick();
        // Child 1 is the middle row, 实名认证提醒, so only that row turns to 已读 and exactly one read
        // mark is written.
        waitForRunning(() -> states(list).get(1).equals("已读"));
        assertEquals(1, readMarks());
        // The same tap that marks the message read also starts the details screen, and its intent
        // is passed straight to start.
        Intent toDetails = next(list);
        assertEquals(MessageItemDetailsActivity.class.getName(), toDetails.getComponent().getClassName());
        MessageItemDetailsActivity details = start(MessageItemDetailsActivity.class, toDetails);
        waitForRunning(() -> text(details, R.id.tv_msgDetails_content).equals("完成实名认证后即可提现与申请商家入驻。"));
    }

    @Test
    public void selectedMessagesAreMarkedReadTogether() {
        MessageListActivity list = start(MessageListActivity.class);
        waitForRunning(() -> rows(list, R.id.recycler_myMessage).size() == 3);
        ready(list.findViewById(R.id.refreshLayout_myMessage));

        // The toolbar button enters select mode, and its label reads 取消 while that mode is on.
        list.findViewById(R.id.btn_toolbar_handle).performClick();
        assertEquals("取消", text(list, R.id.btn_toolbar_handle));
        // Nothing selected marks nothing.
        list.findViewById(R.id.tv_myMessage_markRead).performClick();
        assertEquals("请先选中未读消息", ShadowToast.getTextOfLatestToast());
        ((CheckBox) list.findViewById(R.id.chk_myMessage_selectAll)).setChecked(true);
        list.findViewById(R.id.tv_myMessage_markRead).performClick();
        waitForRunning(() -> readMarks() == 3);
        waitForRunning(() -> states(list).equals(Arrays.asList("已读", "已读", "已读")));
        // The label is back to 标记已读, so select mode has ended, and no screen was started on the
        // way.
        assertEquals("标记已读", text(list, R.id.btn_toolbar_handle));
        assertEquals(null, next(list));
    }

    @Test
    public void messagesComeAPageAtATime() {
        BackendServer server = TestBackend.server();
        // Nine added to the three seeded messages make twelve: a full first page of ten and a
        // second page of two.
        for (int i = 0; i < 9; i++) {
            server.table("messages").add(BackendServer.map("id", server.newId(), "user_id", user.get("user_id"),
                    "title", "收款通知" + i, "content", "到账" + i, "time", "2026-12-2" + i / 5 + " 1" + i + ":00:00"));
        }
        MessageListActivity list = start(MessageListActivity.class);
        SmartRefreshLayout refresh = list.findViewById(R.id.refreshLayout_myMessage);
        waitForRunning(() -> rows(list, R.id.recycler_myMessage).size() == 10);
        ready(refresh);
        assertEquals("收款通知8", firsts(list, R.id.recycler_myMessage).get(0));
        // autoLoadMore starts the second page, and the two oldest messages, both seeded, land at
        // positions 10 and 11.
        assertTrue(refresh.autoLoadMore());
        waitForRunning(() -> rows(list, R.id.recycler_myMessage).size() == 12);
        ready(refresh);
        assertEquals(Arrays.asList("实名认证提醒", "欢迎使用布扣"), firsts(list, R.id.recycler_myMessage).subList(10, 12));
        // With all twelve loaded, no further auto load is expected to start.
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void noticesListAndOpenTheirText() {
        SystemNoticeListActivity list = start(SystemNoticeListActivity.class);
        waitForRunning(() -> rows(list, R.id.recycler_systemNotice_list).size() == 3);
        assertEquals(Arrays.asList("布扣平台上线公告", "商家入驻流程说明", "年终优惠券活动"), firsts(list, R.id.recycler_systemNotice_list));
        ready(list.findViewById(R.id.refreshLayout_systemNotice_list));
        ((RecyclerView) list.findViewById(R.id.recycler_systemNotice_list)).getChildAt(2).performClick();
        Intent toNotice = next(list);
        assertEquals("3", toNotice.getStringExtra("system-notice-item"));
        SystemNoticeDetailsActivity notice = start(SystemNoticeDetailsActivity.class, toNotice);
        waitForRunning(() -> text(notice, R.id.tv_systemNotice_details_des).equals("指定商家优惠券限时抢购。"));
    }

    @Test
    public void customerServiceOpensQqCopiesTheWechatIdAndCallsTheHotline() {
        OnlineCustomerServiceActivity screen = start(OnlineCustomerServiceActivity.class);
        RecyclerView grid = screen.findViewById(R.id.recycler_customer_service);
        waitForRunning(() -> rows(screen, R.id.recycler_customer_service).size() == 3);
        assertEquals(Arrays.asList(Arrays.asList("QQ客服", "800012345"), Arrays.asList("微信客服", "buckle_kefu"),
                Arrays.asList("客服热线", "400-800-1234")), rows(screen, R.id.recycler_customer_service));
        // Lets the main looper run two seconds, so the grid's children exist before they are
        // clicked.
        settle();

        // Item 1 copies its id to the system clipboard with no confirmation step.
        grid.getChildAt(1).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("buckle_kefu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The hotline item opens a bottom sheet, and its 呼叫 row, with the label and number split
        // by a tab, starts a tel: intent for the same number.
        grid.getChildAt(2).performClick();
        Stores.tapInSheet("呼叫\t400-800-1234");
        assertEquals("tel:400-800-1234", next(screen).getDataString());

        // Item 0 asks in a dialog first, and only its confirm button starts the chat URI, whose
        // uin is the number the row showed.
        grid.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", next(screen).getDataString());
    }
}
