/*
 * Tests the purchase screen for a store coupon, bought by a user from Coupons.logIn whose balance
 * and pay password are known. buy opens the screen with the coupon as the backend describes it,
 * and each test drives the count, the payment method and the password. held, lastOrder and money
 * then read the outcome back from the backend's user_coupons and orders tables and the user row.
 * tearDown destroys every started screen so nothing carries into the next test.
 */
package com.galretec.buckle.coupons;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.ui.BuyCouponActivity;
import com.galretec.buckle.ui.PaySuccessDisplayActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.coupons.Coupons.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Buying (or claiming) a store's coupon: an order, then the balance with the pay password; WeChat Pay and Alipay stay unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BuyCouponTest {

    @After
    public void tearDown() {
        // Destroys the screens Coupons.start recorded, so their timers and pending work stop
        // before the next test.
        finishAll();
    }

    /** BuyCouponActivity as the store's coupon list starts it: with the coupon on sale as its row holds it. */
    static BuyCouponActivity buy(String storeCouponId) {
        Map<String, Object> row = post("shop/coupon_info.html", "coupon_id", storeCouponId);
        // The answer is parsed into plain maps, so the info object is written back to JSON and
        // read again as MyCouponItem, the type the screen expects in its extra.
        Gson gson = new Gson();
        MyCouponItem item = gson.fromJson(gson.toJson(row.get("info")), MyCouponItem.class);
        return start(BuyCouponActivity.class, intent(BuyCouponActivity.class).putExtra(BuyCouponActivity.Key_Coupon_Item, item));
    }

    /**
     * Counts the user_coupons rows whose user_id matches the user's; 0 when the user holds none.
     */
    static int held(Map<String, Object> user) {
        int n = 0;
        for (Map<String, Object> c : server().table("user_coupons")) {
            n += user.get("user_id").equals(c.get("user_id")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Walks the whole orders table and keeps the last row for the user, so it returns the newest
     * order in table order, or null when there is none.
     */
    static Map<String, Object> lastOrder(Map<String, Object> user) {
        Map<String, Object> last = null;
        for (Map<String, Object> o : server().table("orders")) {
            last = user.get("user_id").equals(o.get("user_id")) ? o : last;
        }
        return last;
    }

    @Test
    public void buysTwoFromTheBalanceChosenInThePopup() throws Exception {
        Map<String, Object> user = logIn("100.00");
        BuyCouponActivity screen = buy("7001");
        // Coupon 7001 sells at 45 and the count starts at 1, so one tap on add gives a count of 2
        // and a sum of 90.
        assertEquals("售价:￥45", text(screen, R.id.tv_buyCoupon_salePrice));
        screen.findViewById(R.id.tv_buyCoupon_add).performClick();
        assertEquals("2", text(screen, R.id.tv_buyCoupon_count));
        assertEquals("￥90", text(screen, R.id.tv_buyCoupon_sum));

        screen.findViewById(R.id.lnr_buyCoupon_pay).performClick();
        // popWindow is private, so reflection fetches the popup the pay row opened in order to
        // click inside it.
        Field f = BuyCouponActivity.class.getDeclaredField("popWindow");
        f.setAccessible(true);
        PopupWindow popup = (PopupWindow) f.get(screen);
        assertTrue(popup.isShowing());
        ListView methods = popup.getContentView().findViewById(R.id.lv_popup_payChoice);
        // Row 0 of the method list is the balance, which the screen then shows as its chosen
        // method.
        methods.performItemClick(null, 0, 0);
        assertEquals("余额", text(screen, R.id.tv_buyCoupon_payMethod));
        popup.getContentView().findViewById(R.id.btn_popup_pay).performClick();
        // The password dialog appears only after the order is placed, so the test waits for a
        // showing dialog that holds the password box.
        waitForRunning(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.pv_input_pwd) != null);
        typePassword(R.id.pv_input_pwd, PAY_PASSWORD);
        waitForRunning(screen::isFinishing);

        Intent done = next(screen);
        assertEquals(PaySuccessDisplayActivity.class.getName(), done.getComponent().getClassName());
        // 100.00 less two coupons at 45 leaves 10.00; both coupons are held and the last order has
        // status "1".
        assertEquals("10.00", money(user));
        assertEquals(2, held(user));
        assertEquals("1", lastOrder(user).get("status"));
    }

    @Test
    public void theQuantityStopsAtWhatOneUserMayHold() {
        Map<String, Object> user = logIn("100.00");
        BuyCouponActivity screen = buy("7004");
        screen.findViewById(R.id.tv_buyCoupon_add).performClick();
        screen.findViewById(R.id.tv_buyCoupon_add).performClick();
        // The third tap is refused at a count of 3, with a toast naming the limit.
        screen.findViewById(R.id.tv_buyCoupon_add).performClick();
        assertEquals("3", text(screen, R.id.tv_buyCoupon_count));
        assertEquals("您最多只能获取3张优惠券", ShadowToast.getTextOfLatestToast());

        // Holding one already, three more are over the cap: the stand-in refuses the order.
        hold(user, "7004");
        // This button pays without the popup; after the refusal the user still holds only the one
        // coupon from hold.
        screen.findViewById(R.id.btn_buyCoupon_pay).performClick();
        waitForRunning(() -> "每人最多只能获取3张该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, held(user));
    }

    @Test
    public void aWrongPayPasswordPaysNothing() {
        Map<String, Object> user = logIn("100.00");
        BuyCouponActivity screen = buy("7001");
        screen.findViewById(R.id.btn_buyCoupon_pay).performClick();
        waitForRunning(() -> dialog() != null && dialog().findViewById(R.id.pv_input_pwd) != null);
        typePassword(R.id.pv_input_pwd, "000000");
        waitForRunning(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong password the box's inner text field is emptied for another try.
        assertEquals("", ((TextView) ((android.view.ViewGroup) dialog().findViewById(R.id.pv_input_pwd)).getChildAt(0)).getText().toString());
        assertEquals("100.00", money(user));
        assertEquals(0, held(user));
        // The order exists with status "0" although nothing was paid, so the order is created
        // before the password is checked.
        assertEquals("0", lastOrder(user).get("status"));
    }

    @Test
    public void weChatPayAndAlipayLeaveTheOrderUnpaid() {
        Map<String, Object> user = logIn("100.00");
        BuyCouponActivity screen = buy("7001");
        ((TextView) screen.findViewById(R.id.tv_buyCoupon_payMethod)).setText("微信");
        screen.findViewById(R.id.btn_buyCoupon_pay).performClick();
        waitForRunning(() -> lastOrder(user) != null && "weixin".equals(lastOrder(user).get("payment")));

        ((TextView) screen.findViewById(R.id.tv_buyCoupon_payMethod)).setText("支付宝");
        screen.findViewById(R.id.btn_buyCoupon_pay).performClick();
        // The Alipay attempt ends in an alert whose message is checked, while the order still
        // records "alipay".
        waitForRunning(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("失败", org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        assertEquals("alipay", lastOrder(user).get("payment"));

        // Every order of this user stays at status "0", and the balance, the coupons held and the
        // started screens are unchanged.
        for (Map<String, Object> o : server().table("orders")) {
            if (user.get("user_id").equals(o.get("user_id"))) {
                assertEquals("0", o.get("status"));
            }
        }
        assertEquals("100.00", money(user));
        assertEquals(0, held(user));
        assertNull(next(screen));
    }
}
