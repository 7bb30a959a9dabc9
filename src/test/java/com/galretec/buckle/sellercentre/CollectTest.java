/*
 * Drives the collect flow on screen, from the dashboard to the collect screen. The amount is typed
 * and the scanned pay code is fed back as the capture activity's result, so no camera is used. An
 * accepted code switches the button to collect, and the coupon picker's result is returned to the
 * collect screen by hand. The collection then ends in a success dialog, or in a waiting dialog
 * that finishes once the customer pays. Balances and coupon status are read back from the backend
 * maps afterwards.
 */
package com.galretec.buckle.sellercentre;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galretec.buckle.R;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.ui.SellerCentreActivity;
import com.galretec.buckle.ui.SellerCentreScanActivity;
import com.galretec.buckle.ui.SellerCentreScanPayCouponSelActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.type;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.sellercentre.Seller.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    private Map<String, Object> merchant;

    @Before
    public void setUp() {
        merchant = merchant("0.00");
        // Camera permission is granted before any screen starts, since each scan step expects the
        // tap to start the capture activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The dashboard's 扫码收款 opens the collect screen with the shop's name. */
    private SellerCentreScanActivity openScan() {
        SellerCentreActivity centre = start(SellerCentreActivity.class);
        // Waiting for the shop's name ensures the dashboard has loaded before the scan entry is
        // tapped.
        waitForRunning(() -> text(centre, R.id.tv_sellerCentre_name).equals("湘味小馆"));
        click(centre, R.id.tv_sellerCentre_scan);
        Intent open = next(centre);
        assertEquals(SellerCentreScanActivity.class.getName(), open.getComponent().getClassName());
        SellerCentreScanActivity scan = start(SellerCentreScanActivity.class, open);
        assertEquals("湘味小馆", text(scan, R.id.tv_sellerCentreScan_name));
        return scan;
    }

    /** Types the amount, taps 扫一扫 and holds the pay code in front of the scanner. */
    private static void scan(SellerCentreScanActivity scan, String money, String payCode) {
        type(scan, R.id.edt_sellerCentreScan_money, money);
        click(scan, R.id.btn_sellerCentreScan_scan);
        // The tap must start the library's capture activity. Its result is then delivered with the
        // pay code under codedContent, the extra the collect screen reads.
        Intent scanner = next(scan);
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(scan).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", payCode));
        // The button's label changing to the collect text shows the scanned code was accepted, so
        // callers can tap the same button again to collect.
        waitForRunning(() -> text(scan, R.id.btn_sellerCentreScan_scan).equals("立即收款"));
    }

    @Test
    public void collectsWithTheCustomersCouponWithinThePasswordFreeLimit() {
        // A password-free limit of 200.00 covers the 50 collected, so the charge goes through
        // without the customer confirming.
        Map<String, Object> customer = customer("100.00", "200.00");
        Map<String, Object> coupon = coupon(customer, merchant, "5.00", "30.00");
        // This coupon needs 80.00 spent, so at 50 only the 5.00-off-30.00 coupon is offered: one
        // coupon available and one item in the picker's list.
        coupon(customer, merchant, "10.00", "80.00");
        SellerCentreScanActivity scan = openScan();
        scan(scan, "50", payCode(customer));
        assertEquals(customer.get("nickname"), text(scan, R.id.tv_sellerCentreScan_name));
        assertEquals("你有1张优惠券可用", text(scan, R.id.tv_sellerCentreScan_coupon));
        assertEquals("￥50.00", text(scan, R.id.tv_sellerCentreScan_realMoney));

        click(scan, R.id.lnr_sellerCentreScan_coupon);
        Intent pick = next(scan);
        ArrayList<MyCouponItem> offered = pick.getParcelableArrayListExtra("scan-pay-coupon-list");
        assertEquals(1, offered.size());
        SellerCentreScanPayCouponSelActivity select = start(SellerCentreScanPayCouponSelActivity.class, pick);
        // Selecting the row shows the selected-coupon panel. The finish button sets the picker's
        // result, which the test hands back to the collect screen itself because it started the
        // picker as a separate activity.
        row(select, R.id.recycler_scanPay_couponSel, 0).performClick();
        assertEquals(View.VISIBLE, select.findViewById(R.id.lnr_scanPay_couponSelShow).getVisibility());
        click(select, R.id.btn_scanPay_couponSelFinish);
        shadowOf(scan).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // 50.00 - 5.00 = 45.00 is what the customer pays.
        assertEquals("￥45.00", text(scan, R.id.tv_sellerCentreScan_realMoney));

        click(scan, R.id.btn_sellerCentreScan_scan);
        // The dialog shows the gross 50. The customer goes from 100.00 to 100.00 - 45.00 = 55.00,
        // the merchant receives 45.00 and the coupon is marked used (status 2).
        waitForRunning(() -> dialogText(R.id.tv_dialog_msg_collectMoneyAmount).equals("成功收款￥50"));
        assertEquals("55.00", customer.get("account_money"));
        assertEquals("45.00", merchant.get("account_money"));
        assertEquals("2", coupon.get("status"));
    }

    @Test
    public void aPayCodeThatExpiredBeforeTheCollectionIsScannedAgain() {
        Map<String, Object> customer = customer("100.00", "200.00");
        SellerCentreScanActivity scan = openScan();
        scan(scan, "30", payCode(customer));
        // The code expires after the scan was accepted but before collecting, so validity is
        // checked again at collect time.
        server().find("pay_codes", "user_id", customer.get("user_id")).put("validity_time", "2000-01-01 00:00:00");
        click(scan, R.id.btn_sellerCentreScan_scan);
        waitForRunning(() -> dialog() != null && "付款码已过期，请重新扫描".equals(dialogText(R.id.tv_dialog_msg_info)));
        // The refused collection leaves the balance untouched. payCode is asked again for a fresh
        // code, and the second attempt charges 30, leaving 70.00.
        assertEquals("100.00", customer.get("account_money"));

        scan(scan, "30", payCode(customer));
        click(scan, R.id.btn_sellerCentreScan_scan);
        waitForRunning(() -> dialogText(R.id.tv_dialog_msg_collectMoneyAmount).equals("成功收款￥30"));
        assertEquals("70.00", customer.get("account_money"));
    }

    @Test
    public void aCollectionBeyondTheLimitWaitsForTheCustomerToPay() {
        // A limit of 0 means no collection is password free.
        Map<String, Object> customer = customer("100.00", "0");
        SellerCentreScanActivity scan = openScan();
        scan(scan, "30", payCode(customer));
        click(scan, R.id.btn_sellerCentreScan_scan);
        // The loading dialog with its wait-for-payment button marks the waiting state; an order
        // row exists but nothing is charged yet.
        waitForRunning(() -> dialog() != null && dialog().findViewById(R.id.btn_dialog_loading_waitPay) != null);
        Map<String, Object> order = server().find("orders", "user_id", customer.get("user_id"));
        assertNotNull(order);
        assertEquals("100.00", customer.get("account_money"));

        // The customer confirms on their pay-code screen with the pay password.
        assertEquals("0000", customerPays(customer, (String) order.get("order_id"), "135790"));
        // Once the customer pays, the waiting dialog gives way to the success dialog without
        // another tap, and 30 moves from the customer's 100.00 to the merchant's 0.00.
        waitForRunning(() -> dialogText(R.id.tv_dialog_msg_collectMoneyAmount).equals("成功收款￥30"));
        assertEquals("70.00", customer.get("account_money"));
        assertEquals("30.00", merchant.get("account_money"));
    }
}
