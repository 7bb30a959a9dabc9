/*
 * Tests the user's coupon list and coupon details against coupons the user got through
 * Coupons.hold, which orders and pays through the backend as a purchase would. page switches
 * MyCouponActivity's pager to one tab and waits for its fragment's list, and row and rows from
 * Coupons lay that list out before reading it. Tests change a held user_coupons row in place to
 * make a coupon used or expired. They then check what the list, the details screen and the refund,
 * cancel and scan-to-pay flows show and write back to the backend.
 */
package com.galretec.buckle.coupons;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galretec.buckle.R;
import com.galretec.buckle.ui.MyCouponActivity;
import com.galretec.buckle.ui.MyCouponItemDetailsActivity;
import com.galretec.buckle.ui.Pay2SellerScanActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.coupons.Coupons.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** My coupons by state, a coupon's details, refunding and cancelling it, and using it by scanning a shop. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponsTest {

    @After
    public void tearDown() {
        // finishAll destroys every screen this test started.
        finishAll();
    }

    /** The list of one page (0 usable, 1 used, 2 expired) of MyCouponActivity, once loaded. */
    static RecyclerView page(MyCouponActivity screen, int position) {
        ViewPager pager = screen.findViewById(R.id.viewPager_my_coupon);
        pager.setCurrentItem(position);
        // The fragment's view exists only once the pager has created it, so the test waits for it
        // before finding the list.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
        waitForRunning(() -> f.getView() != null);
        return f.getView().findViewById(R.id.recycler_myCoupon_list);
    }

    static String title(RecyclerView list, int position) {
        return text(row(list, position), R.id.tv_item_myCoupon_title);
    }

    @Test
    public void listsCouponsByStateAndOpensOne() {
        Map<String, Object> user = logIn("200.00");
        Map<String, Object> usable = hold(user, "7001");
        // hold returns the backend row, so changing its status here marks the coupon used, and the
        // past validity_time on the next one marks it expired, before the list loads.
        hold(user, "7004").put("status", "2");
        hold(user, "7002").put("validity_time", "2020-01-01");

        MyCouponActivity screen = start(MyCouponActivity.class, intent(MyCouponActivity.class));
        RecyclerView usableList = page(screen, 0);
        // Each tab loads from the backend, so the test waits until its list holds the one expected
        // row.
        waitForRunning(() -> rows(usableList) == 1);
        assertEquals("湘味小馆50元代金券", title(usableList, 0));
        assertEquals("售价:￥45.00", text(row(usableList, 0), R.id.tv_item_myCoupon_price));
        assertEquals("立即使用", text(row(usableList, 0), R.id.tv_item_myCoupon_state));
        RecyclerView used = page(screen, 1);
        waitForRunning(() -> rows(used) == 1);
        assertEquals("优选便利店无门槛5元券", title(used, 0));
        assertEquals("已使用", text(row(used, 0), R.id.tv_item_myCoupon_state));
        RecyclerView expired = page(screen, 2);
        waitForRunning(() -> rows(expired) == 1);
        assertEquals("湘味小馆满100减20", title(expired, 0));
        assertEquals("满100.00使用", text(row(expired, 0), R.id.tv_item_myCoupon_orderMoney));

        // Clicking a usable row starts the details screen; the test then starts that screen from
        // the recorded intent to check it.
        row(usableList, 0).performClick();
        Intent open = next(screen);
        assertEquals(MyCouponItemDetailsActivity.class.getName(), open.getComponent().getClassName());
        MyCouponItemDetailsActivity details = start(MyCouponItemDetailsActivity.class, open);
        // The QR block becomes visible only once the details arrive; it then holds the row's
        // use_code and a QR image.
        waitForRunning(() -> details.findViewById(R.id.lnr_myCoupon_details_qrInfo).getVisibility() == View.VISIBLE);
        assertEquals("湘味小馆50元代金券", text(details, R.id.tv_myCoupon_details_title));
        assertEquals("券码:" + usable.get("use_code"), text(details, R.id.tv_myCoupon_details_useCode));
        assertNotNull(((android.widget.ImageView) details.findViewById(R.id.iv_myCoupon_details_qrCode)).getDrawable());
        assertEquals("申请退款", text(details, R.id.btn_myCoupon_details_action));
    }

    @Test
    public void refundingABoughtCouponReturnsItsPriceAndLeavesTheList() {
        Map<String, Object> user = logIn("100.00");
        Map<String, Object> coupon = hold(user, "7001");
        // Coupon 7001 costs 45, so 100.00 falls to 55.00; refunding brings it back to 100.00 and
        // sets the row's status to "4".
        assertEquals("55.00", money(user));

        MyCouponActivity screen = start(MyCouponActivity.class, intent(MyCouponActivity.class));
        RecyclerView usable = page(screen, 0);
        waitForRunning(() -> rows(usable) == 1);
        row(usable, 0).performClick();
        MyCouponItemDetailsActivity details = start(MyCouponItemDetailsActivity.class, next(screen));
        waitForRunning(() -> details.findViewById(R.id.btn_myCoupon_details_action).isShown());
        details.findViewById(R.id.btn_myCoupon_details_action).performClick();
        // The action asks for confirmation first, and btnConfirm_exit is the dialog's confirm
        // button.
        dialog().findViewById(R.id.btnConfirm_exit).performClick();
        waitForRunning(details::isFinishing);

        assertEquals("100.00", money(user));
        assertEquals("4", coupon.get("status"));
        // The usable list reloads and drops the refunded coupon.
        waitForRunning(() -> rows(usable) == 0);
    }

    @Test
    public void cancellingAFreeCouponDropsIt() {
        Map<String, Object> user = logIn("10.00");
        Map<String, Object> coupon = hold(user, "7004");
        // The details screen is opened directly with the coupon id and "0.00" as extras, and with
        // these its action reads as cancelling rather than refunding.
        Intent open = intent(MyCouponItemDetailsActivity.class);
        open.putExtra("key-coupon-details", (String) coupon.get("id"));
        open.putExtra("key-coupon-is", "0.00");
        MyCouponItemDetailsActivity details = start(MyCouponItemDetailsActivity.class, open);
        waitForRunning(() -> details.findViewById(R.id.btn_myCoupon_details_action).isShown());
        assertEquals("取消优惠券", text(details, R.id.btn_myCoupon_details_action));
        details.findViewById(R.id.btn_myCoupon_details_action).performClick();
        dialog().findViewById(R.id.btnConfirm_exit).performClick();
        waitForRunning(details::isFinishing);
        // Cancelling sets status "5" and leaves the 10.00 balance as it was.
        assertEquals("5", coupon.get("status"));
        assertEquals("10.00", money(user));
    }

    @Test
    public void usingAFreeCouponScansTheShopToPayIt() {
        Map<String, Object> user = logIn("10.00");
        hold(user, "7004");
        // The camera permission is granted up front, before the tap on the usable label that leads
        // to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyCouponActivity screen = start(MyCouponActivity.class, intent(MyCouponActivity.class));
        RecyclerView usable = page(screen, 0);
        waitForRunning(() -> rows(usable) == 1);
        row(usable, 0).findViewById(R.id.tv_item_myCoupon_state).performClick();

        Intent scan = next(screen);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Intent scanned = new Intent().putExtra("codedContent", "https://pay.example/shop/?shoper_id=5006");
        // A scan result whose codedContent names shoper_id 5006 is fed back to the list screen,
        // which must then start the pay screen with "5006" as its shop-id extra.
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, scanned);
        Intent pay = next(screen);
        assertEquals(Pay2SellerScanActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("5006", pay.getStringExtra("shop-id"));
    }
}
