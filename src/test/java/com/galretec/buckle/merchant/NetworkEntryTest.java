/*
 * Exercises the merchant network-entry form, SellerStationed2Activity, from sending an application
 * through the staff's review. fill and submitApplication type every field and answer the list
 * pop-ups and date pickers with Merchant's helpers. They post area events in place of running the
 * area screens, and pick six photos. MerchantApi.review then rejects with a reason or accepts, and
 * reopened forms are checked against the stored application and user rows. One test instead walks
 * the form's checks in the order they stop it.
 */
package com.galretec.buckle.merchant;

import android.view.View;
import android.widget.ImageView;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.beans.DistrictRefreshEvent;
import com.galretec.buckle.beans.ETDistrictRefreshEvent;
import com.galretec.buckle.beans.SettleCardDistrictRefreshEvent;
import com.galretec.buckle.server.MerchantApi;
import com.galretec.buckle.ui.ETProvinceDistrictChoiceActivity;
import com.galretec.buckle.ui.SellerStationed2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.galretec.buckle.merchant.Merchant.areaChosen;
import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.merchant.Merchant.loaded;
import static com.galretec.buckle.TestBackend.message;
import static com.galretec.buckle.merchant.Merchant.pickPhoto;
import static com.galretec.buckle.merchant.Merchant.pickerConfirm;
import static com.galretec.buckle.merchant.Merchant.popupChoose;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant network-entry application (SellerStationed2Activity) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkEntryTest {

    /**
     * The labels of the settlement choices: row 0 of the settlement pop-up gives 对公 and row 1
     * gives 对私.
     */
    private static final String SETTLE_PUBLIC = "对公";
    private static final String SETTLE_PRIVATE = "对私";

    /**
     * The tests read is_shoper, user_type and shoper_id straight from this map after submitting
     * and reviewing.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        // Resets the backend, logs in and writes the seller config, the merchant categories and
        // the area file that the form reads.
        user = Merchant.userWithConfig();
    }

    @Test
    public void submittedApplicationShowsUnderReviewWhenReopened() throws Exception {
        submitApplication();
        Map<String, Object> application = server().find("merchant_applications", "user_id", user.get("user_id"));
        // A newly sent application has status "0", and the user's is_shoper reads "2" while it
        // waits.
        assertEquals("0", application.get("status"));
        assertEquals("6222020000000000", application.get("acct_no"));
        assertEquals("2", user.get("is_shoper"));

        // Reopened under review, the form shows the hint, hides the submit button and disables its
        // fields.
        SellerStationed2Activity again = start(SellerStationed2Activity.class);
        TestBackend.waitFor(() -> again.findViewById(R.id.tv_sellerStation2_hintStatus).getVisibility() == View.VISIBLE);
        assertEquals("商户资料审核中", text(again, R.id.tv_sellerStation2_hintStatus));
        assertEquals(View.GONE, again.findViewById(R.id.btn_perform_station_submit).getVisibility());
        assertFalse(again.findViewById(R.id.edt_sellerStation2_sellerName).isEnabled());
        assertEquals("深圳市南山区湘味餐饮店", text(again, R.id.edt_sellerStation2_sellerName));
        // The address is the province, city and county from fill's ETDistrictRefreshEvent,
        // separated by tabs.
        assertEquals("广东省\t深圳市\t南山区", text(again, R.id.tv_sellerStation2_sellerAddress));
        // 餐饮 and 2% are row 0 of the MCC and discount lists that fill picked, and 对私 is row 1,
        // passed by submitApplication.
        assertEquals("餐饮", text(again, R.id.tv_sellerStation2_mcc));
        assertEquals("2%", text(again, R.id.tv_sellerStation2_shopDiscount));
        assertEquals(SETTLE_PRIVATE, text(again, R.id.tv_sellerStation2_settleMethod));
    }

    @Test
    public void rejectedApplicationShowsTheReasonAndGoesBackUnderReviewWhenSentAgain() throws Exception {
        submitApplication();
        // A non-null reason makes the review a rejection.
        assertTrue(MerchantApi.review(server(), (String) user.get("user_id"), "营业执照照片不清晰"));

        SellerStationed2Activity again = start(SellerStationed2Activity.class);
        TestBackend.waitFor(() -> again.findViewById(R.id.tv_sellerStation2_hintStatus).getVisibility() == View.VISIBLE);
        assertEquals("驳回原因:营业执照照片不清晰", text(again, R.id.tv_sellerStation2_hintStatus));
        // Rejection sets is_shoper back to "0" and brings the submit button back.
        assertEquals("0", user.get("is_shoper"));

        // Sent again as loaded: the rate shown as "2%" goes back as "2", the capital as the server sent it.
        click(again, R.id.btn_perform_station_submit);
        TestBackend.waitFor(again::isFinishing);
        Map<String, Object> application = server().find("merchant_applications", "user_id", user.get("user_id"));
        assertEquals("0", application.get("status"));
        // Worked: the 2% shown is stored as 0.02, and the capital is 100, as typed in fill.
        assertEquals("0.02", application.get("mer_divide_rate"));
        assertEquals("100", application.get("reg_capital"));
    }

    @Test
    public void acceptedApplicationMakesTheUserAMerchantWithAStoreToSetUp() throws Exception {
        submitApplication();
        // A null reason makes the review an acceptance.
        assertTrue(MerchantApi.review(server(), (String) user.get("user_id"), null));

        Map<String, Object> shop = TestBackend.shopOf(user);
        assertEquals("1", user.get("is_shoper"));
        assertEquals("01", user.get("user_type"));
        assertEquals(shop.get("shoper_id"), user.get("shoper_id"));
        // Acceptance creates a shop linked to the user, with status "2" and the short name
        // 湘味餐饮南山分店 as its nickname.
        assertEquals("2", shop.get("status"));
        assertEquals("湘味餐饮南山分店", shop.get("shop_nickname"));

        SellerStationed2Activity again = start(SellerStationed2Activity.class);
        // The accepted form shows no hint, so the loaded name is what the test waits for.
        TestBackend.waitFor(() -> "深圳市南山区湘味餐饮店".equals(text(again, R.id.edt_sellerStation2_sellerName)));
        assertEquals(View.GONE, again.findViewById(R.id.tv_sellerStation2_hintStatus).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btn_perform_station_submit).getVisibility());
    }

    @Test
    public void formStopsAtTheFirstMissingOrMalformedFieldAndChecksTheAccountTypesOwnFields() throws Exception {
        SellerStationed2Activity form = start(SellerStationed2Activity.class);
        loaded();
        // On an empty form, the first check that stops sending is the merchant name.
        click(form, R.id.btn_perform_station_submit);
        assertEquals("请输入商户名称", message());
        type(form, R.id.edt_sellerStation2_sellerName, "湘味餐饮");
        click(form, R.id.btn_perform_station_submit);
        // "湘味餐饮" has 4 characters, short of the 8 to 20 the name needs.
        assertEquals("商户名称仅限8-20个中文", message());

        // Row 0, 对公, shows the public-account section and hides the private one.
        fill(form, 0);
        assertEquals(SETTLE_PUBLIC, text(form, R.id.tv_sellerStation2_settleMethod));
        assertEquals(View.VISIBLE, form.findViewById(R.id.lnr_sellerStation2_settlePublic).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.lnr_sellerStation2_settlePrivate).getVisibility());
        click(form, R.id.btn_perform_station_submit);
        // With a public account, the checks stop at the account permit photo.
        assertEquals("请选择开户许可证照片", message());

        // Switching to row 1, 对私, swaps the sections, so the private opener's name is asked next.
        click(form, R.id.lnr_sellerStation2_settleMethod);
        popupChoose(1);
        assertEquals(SETTLE_PRIVATE, text(form, R.id.tv_sellerStation2_settleMethod));
        assertEquals(View.VISIBLE, form.findViewById(R.id.lnr_sellerStation2_settlePrivate).getVisibility());
        click(form, R.id.btn_perform_station_submit);
        assertEquals("请输入开户人姓名", message());

        type(form, R.id.edt_sellerStation2_openerName, "王小明");
        type(form, R.id.edt_sellerStation2_openerID, "440305199001011234");
        type(form, R.id.edt_sellerStation2_openerMobile, "13800000000");
        click(form, R.id.btn_perform_station_submit);
        // With the opener's fields filled, the next stop is the business licence photo. The form
        // stays open, since nothing was sent.
        assertEquals("请选择营业执照照片", message());
        assertFalse(form.isFinishing());
    }

    /** Fills the whole form as a user does, sends it, and waits until the screen closes on success. */
    private void submitApplication() throws Exception {
        SellerStationed2Activity form = start(SellerStationed2Activity.class);
        loaded();
        fill(form, 1);
        type(form, R.id.edt_sellerStation2_openerName, "王小明");
        type(form, R.id.edt_sellerStation2_openerID, "440305199001011234");
        type(form, R.id.edt_sellerStation2_openerMobile, "13800000000");
        int[] photos = {R.id.iv_sellerStation2_licPic, R.id.iv_sellerStation2_idCardFront,
                R.id.iv_sellerStation2_idCardBack, R.id.iv_sellerStation2_shop1, R.id.iv_sellerStation2_shop2,
                R.id.iv_sellerStation2_shop3};
        // Each photo's view must get its tag_first before the next is picked, so the submit sees
        // all six.
        for (int photo : photos) {
            pickPhoto(form, photo);
            ImageView view = form.findViewById(photo);
            TestBackend.waitFor(() -> view.getTag(R.id.tag_first) != null);
        }
        click(form, R.id.btn_perform_station_submit);
        // Only a successful send closes the form.
        TestBackend.waitFor(form::isFinishing);
    }

    /** Every field before the photos, with the account type of that row (0 对公, 1 对私). */
    private static void fill(SellerStationed2Activity form, int settleRow) {
        type(form, R.id.edt_sellerStation2_sellerName, "深圳市南山区湘味餐饮店");
        type(form, R.id.edt_sellerStation2_sellerShortName, "湘味餐饮南山分店");
        type(form, R.id.edt_sellerStation2_sellerEnglishName, "Xiangwei Restaurant");
        click(form, R.id.lnr_sellerStation2_sellerAddress);
        // The address row starts ETProvinceDistrictChoiceActivity. Instead of running it,
        // areaChosen stores 南山区 and posts the event the form waits for.
        assertEquals(ETProvinceDistrictChoiceActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        areaChosen(new ETDistrictRefreshEvent(), "44", "广东省", "4403", "深圳市", "440305", "南山区");
        type(form, R.id.edt_sellerStation2_sellerAddressDetails, "科技园南路18号");
        type(form, R.id.edt_sellerStation2_licenseName, "深圳市南山区湘味餐饮店");
        type(form, R.id.edt_sellerStation2_licenseNumber, "91440300MA5F00001A");
        type(form, R.id.edt_sellerStation2_orgShortName, "湘味餐饮");
        type(form, R.id.edt_sellerStation2_orgCode, "MA5F00001");
        type(form, R.id.edt_sellerStation2_licenseAddress, "深圳市南山区科技园南路18号");
        type(form, R.id.edt_sellerStation2_incType, "个体工商户");
        type(form, R.id.edt_sellerStation2_registerCapital, "100");
        type(form, R.id.edt_sellerStation2_manageScope, "餐饮服务");
        click(form, R.id.lnr_sellerStation2_licStartDate);
        // Confirms the date the picker's wheels show by default.
        pickerConfirm();
        type(form, R.id.iv_sellerStation2_legalPersonName, "王小明");
        type(form, R.id.iv_sellerStation2_legalPersonID, "440305199001011234");
        click(form, R.id.lnr_sellerStation2_legalPersonIDStart);
        pickerConfirm();
        click(form, R.id.lnr_sellerStation2_legalPersonIDEnd);
        pickerConfirm();
        // The ID end date must read as 8 characters after confirming.
        assertEquals(8, text(form, R.id.tv_sellerStation2_legalPersonIDEnd).length());
        type(form, R.id.edt_sellerStation2_settleAccountName, "王小明");
        type(form, R.id.edt_sellerStation2_settleAccount, "6222020000000000");
        // The settlement card's area takes only a province and a city, with the county left null.
        areaChosen(new SettleCardDistrictRefreshEvent(), "44", "广东省", "4403", "深圳市", null, null);
        type(form, R.id.edt_sellerStation2_settleOpenBank, "中国工商银行深圳南山支行");
        type(form, R.id.edt_sellerStation2_settleLinkNum, "102584000013");
        click(form, R.id.lnr_sellerStation2_settleMethod);
        popupChoose(settleRow);
        type(form, R.id.edt_sellerStation2_shopContacts, "王小明");
        type(form, R.id.edt_sellerStation2_contactsPhone, "13800000000");
        type(form, R.id.edt_sellerStation2_shopZipCode, "518000");
        int[] lists = {R.id.lnr_sellerStation2_shopDiscount, R.id.lnr_sellerStation2_mcc,
                R.id.lnr_sellerStation2_wxManageColumn, R.id.lnr_sellerStation2_alipayManageColumn,
                R.id.lnr_sellerStation2_sellerCredentialsType, R.id.lnr_sellerStation2_sellerContactsType,
                R.id.lnr_sellerStation2_sellerContactsMark, R.id.lnr_sellerStation2_wxChanelType};
        // Each of the eight lists takes row 0, which includes the 2% discount and the 餐饮 MCC
        // checked later.
        for (int list : lists) {
            click(form, list);
            popupChoose(0);
        }
        // A third area event, this one for the scan area.
        areaChosen(new DistrictRefreshEvent(), "44", "广东省", "4403", "深圳市", "440305", "南山区");
        type(form, R.id.edt_sellerStation2_scanShortName, "湘味小馆");
        // A tag_third on the scan-area view shows that the DistrictRefreshEvent reached it.
        assertNotNull(form.findViewById(R.id.tv_sellerStation2_sellerScanArea).getTag(R.id.tag_third));
    }
}
