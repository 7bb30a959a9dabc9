/*
 * Drives two ways of paying a shop from the balance under Robolectric, and checks screens, dialogs
 * and backend rows. In the first way, showPayCode opens PaymentActivity and a second user, made by
 * merchant, posts a collection against the code on show. The app then either pays at once or opens
 * Pay2SellerActivity to ask for the pay password. In the second way, scanShop opens
 * Pay2SellerScanActivity for a shop id and types an amount, type idles the main looper past the
 * coupon query's quiet period, and pickCoupon hands the coupon screen's result back by hand.
 * tearDown closes the started screens after each test.
 */
package com.galretec.buckle.coupons;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.ui.Pay2SellerActivity;
import com.galretec.buckle.ui.Pay2SellerScanActivity;
import com.galretec.buckle.ui.PaymentActivity;
import com.galretec.buckle.ui.SellerCentreScanPayCouponSelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.coupons.Coupons.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Paying shops from the balance: a merchant collecting against my pay code, and paying a shop whose code I scanned. */
@RunWith(RobolectricTestRunner.class)
public class PayShopTest {

    @After
    public void tearDown() {
        finishAll();
    }

    /** A merchant of the stand-in (not the app's user) with a listed shop; its token. */
    static String merchant(Map<String, Object> shop) {
        // The merchant is a user separate from the logged-in payer, so the takings land on a
        // different account. The returned login token is what postAs signs the collection with.
        Map<String, Object> user = server().newUser(TestBackend.newPhone(), "abc12345", "");
        // Linking the shop row to this user's id is what lets the first test read the merchant's
        // balance through shop.get("user_id").
        shop.put("user_id", user.get("user_id"));
        server().table("merchant_shops").add(shop);
        return server().login(user);
    }

    /**
     * Status "1" and a return of 5 percent; at that rate a payment of 30.00 earns 1.50 points in
     * the first test.
     */
    static Map<String, Object> shop(String shoperId) {
        Map<String, Object> shop = new ConcurrentHashMap<>();
        shop.put("shoper_id", shoperId);
        shop.put("status", "1");
        shop.put("shop_nickname", "街角面馆");
        shop.put("shop_name", "街角面馆");
        shop.put("shop_logo", "");
        shop.put("return_percent", "5");
        return shop;
    }

    /** PaymentActivity as home starts it, once its pay code shows; the code. */
    static String showPayCode(Map<String, Object> user) {
        PaymentActivity screen = start(PaymentActivity.class, intent(PaymentActivity.class));
        // Waiting for the QR image before reading pay_codes keeps the lookup below from running
        // ahead of the screen.
        TestBackend.waitFor(() -> ((ImageView) screen.findViewById(R.id.iv_payment_qrCode)).getDrawable() != null);
        // The code is read from this user's pay_codes row, not from the image.
        return (String) server().find("pay_codes", "user_id", user.get("user_id")).get("code");
    }

    @Test
    public void aCollectedPayCodeOrderIsPaidWithThePayPassword() {
        Map<String, Object> user = logIn("100.00");
        Map<String, Object> shop = shop(server().newId());
        String merchantToken = merchant(shop);
        String code = showPayCode(user);
        // The only screen started so far is the PaymentActivity that showPayCode opened, and the
        // collection's next screen is awaited on it.
        PaymentActivity screen = (PaymentActivity) started.get(0).get();
        // The merchant asks for 30 with no coupon, and this user has no password-free limit.
        // "9999" is the status this path expects, after which the app opens a pay screen instead
        // of paying.
        assertEquals("9999", postAs(merchantToken, "shoper/do_collect_pay_code.html", "code", code, "money", "30", "coupon_id", "").get("status"));
        // peekNextStartedActivity leaves the intent queued, so next(screen) can still take it.
        TestBackend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent order = next(screen);
        assertEquals(Pay2SellerActivity.class.getName(), order.getComponent().getClassName());
        Pay2SellerActivity pay = start(Pay2SellerActivity.class, order);
        assertEquals("街角面馆", text(pay, R.id.tv_pay2Seller_name));
        assertEquals("实际支付:￥30.00", text(pay, R.id.tv_pay2Seller_realAmount));
        pay.findViewById(R.id.btn_pay2Seller_payCertain).performClick();
        typePassword(R.id.pv_input_user_pwd, PAY_PASSWORD);
        // The payment's outcome shows in a dialog, so the check waits for its instruction view
        // rather than reading at once.
        waitForRunning(() -> dialog().findViewById(R.id.tv_dialog_payScan_instruct) != null);
        assertEquals("成功付款￥30.00", dialogText(R.id.tv_dialog_payScan_instruct));

        // Worked: 100.00 − 30.00 leaves 70.00, and 5% of 30.00 gives 1.50 points. The code row
        // moves to status "3", and the merchant's account_money gets the full 30.00.
        assertEquals("70.00", money(user));
        assertEquals("1.50", user.get("points"));
        assertEquals("3", server().find("pay_codes", "code", code).get("status"));
        assertEquals("30.00", server().find("users", "user_id", shop.get("user_id")).get("account_money"));
    }

    @Test
    public void withinThePasswordFreeLimitACollectionIsPaidAtOnce() {
        // With no_secret_money at 50, a collection of 20 is within the limit, so the post answers
        // "0000" and no password screen opens. 100.00 − 20.00 leaves 80.00.
        Map<String, Object> user = logIn("100.00", "no_secret_money", "50");
        String merchantToken = merchant(shop(server().newId()));
        String code = showPayCode(user);
        assertEquals("0000", postAs(merchantToken, "shoper/do_collect_pay_code.html", "code", code, "money", "20", "coupon_id", "").get("status"));
        TestBackend.waitFor(() -> dialog() != null && dialog().findViewById(R.id.tv_dialog_msg_payAmount) != null);
        assertEquals("成功付款￥20.00", dialogText(R.id.tv_dialog_msg_payAmount));
        assertEquals("80.00", money(user));
    }

    /** Pay2SellerScanActivity as a scan of the shop's code starts it, with the amount typed and the coupons asked after. */
    static Pay2SellerScanActivity scanShop(String shoperId, String amount) {
        // The shop id goes in as the "shop-id" extra, and typing waits until the shop's name has
        // shown.
        Pay2SellerScanActivity screen = start(Pay2SellerScanActivity.class,
                intent(Pay2SellerScanActivity.class).putExtra("shop-id", shoperId));
        waitForRunning(() -> !text(screen, R.id.tv_pay2Seller_name).isEmpty());
        type(screen, amount);
        return screen;
    }

    /**
     * Idling 70 steps of 50 ms moves the main looper 3.5 s, past the quiet period. The small steps
     * let callbacks posted during the wait run in turn.
     */
    static void type(Pay2SellerScanActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.edt_pay2Seller_money)).setText(amount);
        // The coupons are asked after 3 s without typing.
        for (int i = 0; i < 70; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Picks the first coupon in the coupon screen the pay screen opens, and comes back with it. */
    static void pickCoupon(Pay2SellerScanActivity screen) {
        // Tapping the coupon row starts the selection screen, and next(screen) takes the intent it
        // started.
        screen.findViewById(R.id.lnr_pay2Seller_coupon).performClick();
        Intent open = next(screen);
        SellerCentreScanPayCouponSelActivity sel = start(SellerCentreScanPayCouponSelActivity.class, open);
        row(sel.findViewById(R.id.recycler_scanPay_couponSel), 0).performClick();
        sel.findViewById(R.id.btn_scanPay_couponSelFinish).performClick();
        // Robolectric doesn't carry a finished screen's result back by itself, so the selection's
        // result code and intent are delivered to the pay screen here.
        shadowOf(screen).receiveResult(open, shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
    }

    @Test
    public void payingAScannedShopTakesTheCouponOffAndReturnsCoins() {
        Map<String, Object> user = logIn("200.00");
        Map<String, Object> coupon = hold(user, "7002");
        // The name 湘味小馆 and the 5% return are those of shop 5001 on the backend.
        Pay2SellerScanActivity screen = scanShop("5001", "120");
        assertEquals("湘味小馆", text(screen, R.id.tv_pay2Seller_name));
        assertEquals("返5%布兜币", text(screen, R.id.tv_pay2Seller_buckleCoinRate));
        // The coupon row becomes visible once the delayed coupon query has answered.
        waitForRunning(() -> screen.findViewById(R.id.lnr_pay2Seller_coupon).getVisibility() == View.VISIBLE);
        assertEquals("你有1张优惠券可用", text(screen, R.id.tv_pay2Seller_coupon));
        pickCoupon(screen);
        // Worked: 120 less the coupon's 20 leaves 100.00, and the coins are 5% of that discounted
        // 100.00, i.e. 5.00.
        assertEquals("实际支付:￥100.00", text(screen, R.id.tv_pay2Seller_realAmount));
        assertEquals("支付成功返布兜币:￥5.00", text(screen, R.id.tv_pay2Seller_buckleCoinCnt));

        screen.findViewById(R.id.btn_pay2Seller_payCertain).performClick();
        assertEquals("向[湘味小馆]支付￥100.00", dialogText(R.id.tv_dialog_inputPwd_title));
        typePassword(R.id.pv_input_pwd, PAY_PASSWORD);
        waitForRunning(() -> dialog().findViewById(R.id.tv_dialog_payScan_instruct) != null);
        assertEquals("成功付款￥100.00", dialogText(R.id.tv_dialog_payScan_instruct));
        // 200.00 − 100.00 leaves 100.00, the points equal the 5.00 coins, and the used coupon's
        // status turns from "1" to "2".
        assertEquals("100.00", money(user));
        assertEquals("5.00", user.get("points"));
        assertEquals("2", coupon.get("status"));
    }

    @Test
    public void aCouponIsOnlyGoodOnABillThatReachesItsThreshold() {
        Map<String, Object> user = logIn("200.00");
        Map<String, Object> coupon = hold(user, "7002");
        Pay2SellerScanActivity screen = scanShop("5001", "120");
        waitForRunning(() -> screen.findViewById(R.id.lnr_pay2Seller_coupon).getVisibility() == View.VISIBLE);
        pickCoupon(screen);
        ((EditText) screen.findViewById(R.id.edt_pay2Seller_money)).setText("130");
        assertEquals("实际支付:￥110.00", text(screen, R.id.tv_pay2Seller_realAmount));
        // One coupon query at a time: an earlier answer arriving late would undo a later one.
        type(screen, "90");
        // At 90 the bill falls below the coupon's threshold, which 120 and 130 reached, and the
        // coupon row is hidden. The payment below is refused with the coupon error.
        waitForRunning(() -> screen.findViewById(R.id.lnr_pay2Seller_coupon).getVisibility() == View.INVISIBLE);
        screen.findViewById(R.id.btn_pay2Seller_payCertain).performClick();
        View pwd = typePassword(R.id.pv_input_pwd, PAY_PASSWORD).getWindow().getDecorView();
        waitForRunning(() -> !text(pwd, R.id.tv_input_pwd_error).isEmpty());
        assertEquals("该优惠券不可用于本次支付", text(pwd, R.id.tv_input_pwd_error));
        // The refusal leaves the balance at 200.00 and the coupon at status "1".
        assertEquals("200.00", money(user));
        assertEquals("1", coupon.get("status"));
    }

    @Test
    public void thePayPasswordIsAskedAboveThePasswordFreeLimitOnly() {
        Map<String, Object> user = logIn("200.00", "no_secret_money", "50");
        // Shop 5003 with 80, above the limit of 50, so the password dialog checks "111111", which
        // is not the pay password.
        Pay2SellerScanActivity screen = scanShop("5003", "80");
        screen.findViewById(R.id.btn_pay2Seller_payCertain).performClick();
        View pwd = typePassword(R.id.pv_input_pwd, "111111").getWindow().getDecorView();
        waitForRunning(() -> !text(pwd, R.id.tv_input_pwd_error).isEmpty());
        assertEquals("支付密码错误", text(pwd, R.id.tv_input_pwd_error));
        assertEquals("200.00", money(user));

        pwd.findViewById(R.id.btn_dialog_inputPwd_close).performClick();
        // 30 falls within the limit, so the same wrong password no longer stops the payment.
        // 200.00 − 30.00 leaves 170.00, and 2.40 points on 30.00 is an 8% return for shop 5003.
        type(screen, "30");
        screen.findViewById(R.id.btn_pay2Seller_payCertain).performClick();
        typePassword(R.id.pv_input_pwd, "111111");
        waitForRunning(() -> dialog().findViewById(R.id.tv_dialog_payScan_instruct) != null);
        assertEquals("170.00", money(user));
        assertEquals("2.40", user.get("points"));
    }
}
