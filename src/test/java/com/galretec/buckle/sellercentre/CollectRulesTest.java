/*
 * Checks the backend rules behind collecting by calling the app's API interface directly instead
 * of driving screens, blocking on each call's first emission. scan asks about a pay code and an
 * amount, collect creates the order and may charge at once, and orderStatus polls that order.
 * Tests pass order ids and status codes from one call to the next and read balances from the
 * fixture maps. Backend rows are edited mid-test to push pay codes or orders past their lifetime.
 */
package com.galretec.buckle.sellercentre;

import com.galretec.buckle.beans.SellerCentreCollectMoneyData;
import com.galretec.buckle.beans.SellerCentreDoCollectResultData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.galretec.buckle.TestBackend.form;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.sellercentre.Seller.*;
import static org.junit.Assert.assertEquals;

/** The rules collecting rests on, asked of the backend as the collect screen asks. */
@RunWith(RobolectricTestRunner.class)
public class CollectRulesTest {

    /**
     * Recreated before each test. A test may replace it with a newer merchant, and the assertions
     * then treat that newer one as the shop collecting.
     */
    private Map<String, Object> merchant;

    @Before
    public void setUp() {
        merchant = merchant("0.00");
    }

    /**
     * Keeps only the digits of the displayed pay code, e.g. "1234 5678" becomes "12345678", the
     * form the scan and collect calls are given.
     */
    private static String codeOf(String payCode) {
        return payCode.replaceAll("\\D", "");
    }

    /**
     * toBlocking().first() waits for the single response so status codes can be read
     * synchronously.
     */
    private static SellerCentreCollectMoneyData scan(String code, String money) {
        return api().sellerCentreScan(form("code", code, "money", money)).toBlocking().first();
    }

    private static SellerCentreDoCollectResultData collect(String code, String money, String couponId) {
        return api().sellerCentreDoCollect(form("code", code, "money", money, "coupon_id", couponId)).toBlocking().first();
    }

    private static String orderStatus(String orderId) {
        return api().collectOrderStatus(form("orderId", orderId)).toBlocking().first().getInfo().getStatus();
    }

    @Test
    public void amountAndPayCodeAreChecked() {
        Map<String, Object> customer = customer("100.00", "0");
        String code = codeOf(payCode(customer));
        // An amount of zero and one with three decimals (1.234) are both refused with 0001. An
        // unknown code (123) and an expired one give 8888, for scan and for collect alike.
        assertEquals("0001", scan(code, "0").getStatus());
        assertEquals("0001", scan(code, "1.234").getStatus());
        assertEquals("8888", scan("123", "10").getStatus());
        // Setting validity_time one second in the past expires the code without waiting.
        server().find("pay_codes", "code", code).put("validity_time", time(System.currentTimeMillis() - 1000));
        assertEquals("8888", scan(code, "10").getStatus());
        assertEquals("8888", collect(code, "10", "").getStatus());

        // The merchant's own pay code is refused with 0001.
        String own = codeOf(payCode(merchant));
        assertEquals("0001", scan(own, "10").getStatus());
    }

    @Test
    public void aCouponCountsOnlyFromItsThresholdAndOnlyAtItsShop() {
        // otherShop is created first and merchant is replaced afterwards, so coupons can be put on
        // two distinct shops.
        Map<String, Object> otherShop = merchant("0.00");
        merchant = merchant("0.00");
        Map<String, Object> customer = customer("100.00", "100.00");
        Map<String, Object> coupon = coupon(customer, merchant, "5.00", "30.00");
        coupon(customer, otherShop, "8.00", "0.00");
        // With status 2 this coupon is left out of the count, like the other shop's coupon,
        // leaving only the 5.00-off-30.00 one.
        coupon(customer, merchant, "3.00", "0.00").put("status", "2");
        String code = codeOf(payCode(customer));
        // 29.99 is under the 30.00 threshold, so no coupon counts and using one is refused. At
        // exactly 30 the coupon counts and the collection succeeds, charging 30 - 5 = 25 and
        // leaving 100.00 - 25 = 75.00.
        assertEquals("0", scan(code, "29.99").getInfo().getCoupon_num());
        assertEquals("0001", collect(code, "29.99", (String) coupon.get("id")).getStatus());
        assertEquals("1", scan(code, "30").getInfo().getCoupon_num());
        assertEquals("0000", collect(code, "30", (String) coupon.get("id")).getStatus());
        assertEquals("75.00", customer.get("account_money"));
    }

    @Test
    public void pollingTellsWaitingPaidAndClosed() {
        Map<String, Object> customer = customer("100.00", "0");
        // A password-free limit of 0 makes the collection wait for the customer, so the order
        // starts at status 0.
        String waiting = collect(codeOf(payCode(customer)), "20", "").getInfo().getOrderId();
        assertEquals("0", orderStatus(waiting));
        assertEquals("0000", customerPays(customer, waiting, "135790"));
        assertEquals("1", orderStatus(waiting));
        assertEquals("20.00", merchant.get("account_money"));

        String lapsed = collect(codeOf(payCode(customer)), "20", "").getInfo().getOrderId();
        // Backdating create_time by six minutes makes polling report the order closed (2). The
        // late payment is refused, so the balance stays at 100.00 - 20 = 80.00 from the first
        // order.
        server().find("orders", "order_id", lapsed).put("create_time", time(System.currentTimeMillis() - 6 * 60 * 1000));
        assertEquals("2", orderStatus(lapsed));
        assertEquals("0001", customerPays(customer, lapsed, "135790"));
        assertEquals("80.00", customer.get("account_money"));
    }

    @Test
    public void theCustomersBalanceMustCoverAPasswordFreeCollection() {
        // The 20.00 asked is within the 100.00 password-free limit but over the 10.00 balance. The
        // result is 9999, the order is left waiting and nothing is charged.
        Map<String, Object> customer = customer("10.00", "100.00");
        SellerCentreDoCollectResultData result = collect(codeOf(payCode(customer)), "20", "");
        assertEquals("9999", result.getStatus());
        assertEquals("0", orderStatus(result.getInfo().getOrderId()));
        assertEquals("10.00", customer.get("account_money"));
    }
}
