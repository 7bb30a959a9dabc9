/*
 * Covers the merchant's coupons from publishing to redemption. The publish form is filled field by
 * field and submitted, and the coupon list and details screens are checked against the backend's
 * shop_coupons table. The verification screen looks codes up either after typing or from a scan
 * result. One test publishes and buys through the API interface directly, then redeems on screen,
 * checks that a second redemption is refused and that the used count is 1. The last row of
 * shop_coupons is taken as the coupon just published.
 */
package com.galretec.buckle.sellercentre;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.ui.SellerCentreActivity;
import com.galretec.buckle.ui.SellerCentreCouponDetailsActivity;
import com.galretec.buckle.ui.SellerCentreCouponListActivity;
import com.galretec.buckle.ui.SellerCentreCouponPublishActivity;
import com.galretec.buckle.ui.VerificationCouponActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.message;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.type;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.sellercentre.Seller.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    private Map<String, Object> merchant;

    @Before
    public void setUp() {
        merchant = merchant("0.00");
    }

    /**
     * Fills every field of the publish form and returns the same activity so the call can wrap
     * start(). The title is built from the amounts, e.g. 5 and 30 give 满30减5; the price is 0, 100
     * are issued, at most 2 per customer, valid for 30 days.
     */
    private static SellerCentreCouponPublishActivity fill(SellerCentreCouponPublishActivity publish, String money,
                                                           String orderMoney) {
        type(publish, R.id.edt_couponPublish_title, "满" + orderMoney + "减" + money);
        type(publish, R.id.edt_couponPublish_deduction, money);
        type(publish, R.id.edt_couponPublish_lowestConsume, orderMoney);
        type(publish, R.id.edt_couponPublish_price, "0");
        type(publish, R.id.edt_couponPublish_publishCnt, "100");
        type(publish, R.id.edt_couponPublish_upperLimit, "2");
        type(publish, R.id.edt_couponPublish_dayCount, "30");
        type(publish, R.id.edt_couponPublish_guide, "到店出示券码");
        type(publish, R.id.edt_couponPublish_warn, "不找零");
        type(publish, R.id.edt_couponPublish_instruction, "每单限用一张");
        return publish;
    }

    @Test
    public void aPublishedCouponIsListedSwitchedOffAndOpened() {
        SellerCentreActivity centre = start(SellerCentreActivity.class);
        waitForRunning(() -> text(centre, R.id.tv_sellerCentre_name).equals("湘味小馆"));
        click(centre, R.id.tv_sellerCentre_coupon);
        SellerCentreCouponListActivity list = start(SellerCentreCouponListActivity.class, next(centre));
        // The no-data text becoming visible shows the empty list has loaded before publishing.
        waitForRunning(() -> list.findViewById(R.id.tv_sellerCentreCoupon_noData).getVisibility() == View.VISIBLE);

        click(list, R.id.btn_toolbar_handle);
        SellerCentreCouponPublishActivity publish = fill(start(SellerCentreCouponPublishActivity.class, next(list)), "5", "30");
        click(publish, R.id.btn_couponPublish_publish);
        // Publishing must both close the form and refresh the list to one row; waiting on both
        // avoids reading the list before it reloads.
        waitForRunning(() -> publish.isFinishing() && rows(list, R.id.recycler_sellerCentreCoupon_list) == 1);
        assertEquals("满30减5", rowText(list, R.id.recycler_sellerCentreCoupon_list, 0, R.id.tv_item_coupon_title));
        assertEquals("上架", rowText(list, R.id.recycler_sellerCentreCoupon_list, 0, R.id.tv_item_coupon_available));
        // The threshold typed as 30 is shown with two decimals.
        assertEquals("最低消费金额:30.00元", rowText(list, R.id.recycler_sellerCentreCoupon_list, 0, R.id.tv_item_coupon_lowest));

        // The row's toggle button switches the coupon's state: the label flips and the backend
        // status becomes 0.
        row(list, R.id.recycler_sellerCentreCoupon_list, 0).findViewById(R.id.btn_item_coupon_transform).performClick();
        waitForRunning(() -> rowText(list, R.id.recycler_sellerCentreCoupon_list, 0, R.id.tv_item_coupon_available).equals("下架"));
        // The last row of shop_coupons is the coupon published above, as nothing else adds to the
        // table in this test.
        Map<String, Object> coupon = server().table("shop_coupons").get(server().table("shop_coupons").size() - 1);
        assertEquals("0", coupon.get("status"));

        row(list, R.id.recycler_sellerCentreCoupon_list, 0).findViewById(R.id.lnr_item_coupon_main).performClick();
        Intent open = next(list);
        // The details screen receives the coupon's id as a string extra, not the whole item.
        assertEquals(coupon.get("id"), open.getStringExtra("sellerCentre-coupon-item"));
        SellerCentreCouponDetailsActivity details = start(SellerCentreCouponDetailsActivity.class, open);
        waitForRunning(() -> text(details, R.id.tv_couponPublish_title).equals("满30减5"));
        assertEquals("￥5.00", text(details, R.id.tv_couponPublish_deduction));
        // The per-customer limit of 2 set by fill() appears as 2张, and the status reflects the
        // switch made above.
        assertEquals("2张", text(details, R.id.tv_couponPublish_upperLimit));
        assertEquals("下架", text(details, R.id.tv_couponPublish_status));
    }

    @Test
    public void publishingChecksTheFormAndTheThreshold() {
        SellerCentreCouponPublishActivity publish = start(SellerCentreCouponPublishActivity.class);
        // Submitting an empty form stops at the title and shows its prompt as the message.
        click(publish, R.id.btn_couponPublish_publish);
        assertEquals("请输入标题", message());
        // A deduction of 40 on a 30 threshold is refused and reported as a toast, and no coupon is
        // stored for this shop.
        fill(publish, "40", "30");
        click(publish, R.id.btn_couponPublish_publish);
        waitForRunning(() -> latestToast().equals("抵扣金额不能大于最低消费金额"));
        assertTrue(server().table("shop_coupons").stream().noneMatch(c -> shoperId(merchant).equals(c.get("shoper_id"))));
    }

    private static String latestToast() {
        // Returns an empty string before any toast has been shown, so the equals() check polled by
        // waitForRunning does not fail on null.
        CharSequence text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text.toString();
    }

    /** A customer buys the coupon the merchant published; its typed code redeems it once. */
    @Test
    public void aPublishedCouponBoughtByACustomerIsRedeemedByItsCodeOnce() {
        // Request form for the API calls. The same map is reused for the verify and details calls,
        // so those requests carry the earlier fields along.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("token", GalreTecApplication.token);
        // Alternating name and value pairs describing a 5-off-30 coupon sold at 2 with status 1.
        String[] fields = {"title", "满30减5", "money", "5", "order_money", "30", "sale_money", "2", "grant_num", "0",
                "one_max_receive", "0", "validity_day", "30", "notice_info", "到店使用", "careful_info", "不找零",
                "use_info", "每单一张", "status", "1"};
        // Steps by two so fields[i] is a name and fields[i + 1] its value; an odd-length array
        // would make the last read go out of bounds.
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        assertEquals("0000", api().sellerCouponPublish(form).toBlocking().first().getStatus());
        Map<String, Object> published = server().table("shop_coupons").get(server().table("shop_coupons").size() - 1);
        Map<String, Object> customer = customer("10.00", "0");
        // Buying at the sale price of 2 takes the customer from 10.00 to 8.00, and the returned
        // map holds the customer's coupon with its use_code.
        Map<String, Object> coupon = buys(customer, (String) published.get("id"));
        assertEquals("8.00", customer.get("account_money"));

        SellerCentreActivity centre = start(SellerCentreActivity.class);
        waitForRunning(() -> text(centre, R.id.tv_sellerCentre_name).equals("湘味小馆"));
        click(centre, R.id.tv_sellerCentre_verify);
        VerificationCouponActivity verify = start(VerificationCouponActivity.class, next(centre));
        // Typing alone does not start the lookup; the keyboard's done action sent next does.
        type(verify, R.id.edt_verification_code, (String) coupon.get("use_code"));
        ((TextView) verify.findViewById(R.id.edt_verification_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForRunning(() -> text(verify, R.id.tv_couponVerify_title).equals("满30减5"));
        assertEquals(View.VISIBLE, verify.findViewById(R.id.tv_couponVerify_title).getVisibility());
        assertEquals("￥5.00", text(verify, R.id.tv_couponVerify_deduction));

        click(verify, R.id.btn_couponVerify_certain);
        // Confirming in the dialog submits the redemption, after which the coupon's status is 2.
        dialog().findViewById(R.id.btnConfirm_exit).performClick();
        waitForRunning(() -> message().equals("核销成功"));
        assertEquals("2", coupon.get("status"));

        form.put("use_code", (String) coupon.get("use_code"));
        // A second redemption of the same code is refused with the already-verified message, and
        // the published coupon's used count is 1.
        assertEquals("该优惠券已核销", api().sellerCouponVerify(form).toBlocking().first().getMessage());
        form.put("id", (String) published.get("id"));
        assertEquals("1", api().sellerCouponItemDetails(form).toBlocking().first().getInfo().getUsed_num());
    }

    /** A scanned coupon code is looked up at once; a code of another shop is unknown here. */
    @Test
    public void aScannedCouponIsLookedUpAndAnotherShopsIsRefused() {
        Map<String, Object> customer = customer("0.00", "0");
        // The foreign coupon belongs to a merchant created here, and merchant is then replaced by
        // a newer one. The screen under test acts for the shop that issued mine, not the one that
        // issued foreign.
        Map<String, Object> foreign = coupon(customer, merchant("0.00"), "8.00", "0.00");
        merchant = merchant("0.00");
        Map<String, Object> mine = coupon(customer, merchant, "5.00", "30.00");
        VerificationCouponActivity verify = start(VerificationCouponActivity.class);
        // Camera permission is granted before tapping scan. The scanner's result is delivered
        // directly as a JSON payload with type coupon and the code.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(verify, R.id.tv_verification_codeScan);
        Intent scanner = next(verify);
        shadowOf(verify).receiveResult(scanner, android.app.Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "{\"type\":\"coupon\",\"code\":\"" + mine.get("use_code") + "\"}"));
        // A scanned code is looked up at once, with no done action, and this title shows the
        // amounts with two decimals.
        waitForRunning(() -> text(verify, R.id.tv_couponVerify_title).equals("满30.00减5.00"));

        type(verify, R.id.edt_verification_code, (String) foreign.get("use_code"));
        // Typing a new code hides the earlier result panel straight away, before any new lookup.
        assertEquals(View.GONE, verify.findViewById(R.id.sv_verification_parent).getVisibility());
        ((TextView) verify.findViewById(R.id.edt_verification_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The other shop's code is reported as not existing.
        waitForRunning(() -> message().equals("券码不存在"));
    }
}
