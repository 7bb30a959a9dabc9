/*
 * Robolectric tests for the materiel mall and the materiel item details screen, run against the
 * TestBackend server. Each test starts from a merchant that setUp creates and logs in, so rows the
 * test adds with that merchant's user_id belong to the app's own user. A test seeds server tables,
 * starts screens with start and the intent that next returns, and polls with waitForRunning until
 * the screen shows loaded data. It then checks the text on screen, the rows in a list, or the
 * orders the backend stored.
 */
package com.galretec.buckle.sellercentre;

import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.ui.MaterielHomeDetailsActivity;
import com.galretec.buckle.ui.MaterielMallActivity;
import com.galretec.buckle.ui.SellerCentreActivity;
import com.galretec.buckle.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.sellercentre.Seller.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterielTest {

    /**
     * The logged-in merchant's user map; its user_id ties the seeded orders and addresses, and the
     * orders a purchase creates, to the app's user.
     */
    private Map<String, Object> merchant;

    @Before
    public void setUp() {
        // Seller.merchant resets the backend before it creates the user, so every test begins with
        // empty tables and must seed its rows only after this runs.
        merchant = merchant("0.00");
    }

    /**
     * The mall swaps fragments, and a hidden one can still hold a view with the same id, so only
     * visible fragments that have a view are searched; the first match wins, and null means no
     * shown fragment has the id yet.
     */
    private static View fragmentView(MaterielMallActivity mall, int id) {
        for (Fragment f : mall.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /**
     * Gives -1 while the list is not yet shown, so polling conditions such as "> 0" or "== 1" stay
     * false instead of failing.
     */
    private static int fragmentRows(MaterielMallActivity mall, int id) {
        View list = fragmentView(mall, id);
        return list == null ? -1 : ((androidx.recyclerview.widget.RecyclerView) list).getAdapter().getItemCount();
    }

    /** The details screen of a materiel item, once it shows the item's name. */
    private static MaterielHomeDetailsActivity details(String id, String name) {
        // The item to show is passed as the "materiel-item-id" extra.
        MaterielHomeDetailsActivity details = start(MaterielHomeDetailsActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), MaterielHomeDetailsActivity.class)
                        .putExtra("materiel-item-id", id));
        // Waiting for the name means the item's details have loaded, so later clicks act on a
        // filled screen rather than an empty one.
        waitForRunning(() -> text(details, R.id.tv_materiel_home_details_name).equals(name));
        return details;
    }

    @Test
    public void theMallListsEquipmentAndThePaidOrders() {
        // A paid order (status "1", with a pay_time) for this merchant.
        server().table("materiel_orders").add(fields("order_id", server().newId(), "user_id", merchant.get("user_id"),
                "goods_id", "804", "goods_name", "扫码收款盒子", "goods_image", "", "goods_price", "199.00", "goods_num", "1",
                "total_money", "199.00", "realname", "张三", "province", "广东省", "city", "深圳市", "country", "南山区",
                "address", "科技园", "status", "1", "add_time", today() + " 08:00:00", "pay_time", today() + " 08:00:00"));
        // An unpaid order (status "0") for the same merchant; with both seeded, the order tab is
        // expected to list exactly one row.
        server().table("materiel_orders").add(fields("order_id", server().newId(), "user_id", merchant.get("user_id"),
                "goods_id", "801", "goods_name", "收款码立牌", "status", "0", "add_time", today() + " 09:00:00"));
        SellerCentreActivity centre = start(SellerCentreActivity.class);
        // The shop short name set by Seller.merchant shows only once the centre has loaded the
        // merchant, so the click below happens on a ready screen.
        waitForRunning(() -> text(centre, R.id.tv_sellerCentre_name).equals("湘味小馆"));
        click(centre, R.id.tv_sellerCentre_material);
        MaterielMallActivity mall = start(MaterielMallActivity.class, next(centre));

        click(mall, R.id.btn_materielMall_equipment);
        waitForRunning(() -> fragmentRows(mall, R.id.recycler_materiel_equip) > 0);
        // The expected row count is the number of materiel goods whose type is "2" in the server's
        // data.
        int equipment = 0;
        for (com.google.gson.JsonElement goods : server().data.getAsJsonArray("materiel")) {
            equipment += "2".equals(goods.getAsJsonObject().get("type").getAsString()) ? 1 : 0;
        }
        assertEquals(equipment, fragmentRows(mall, R.id.recycler_materiel_equip));

        click(mall, R.id.btn_materielMall_order);
        waitForRunning(() -> fragmentRows(mall, R.id.recycler_materiel_order) == 1);
    }

    @Test
    public void buyingMakesAnOrderForTheQuantityAndAddressThatWeChatLeavesUnpaid() {
        // A default address (is_default "1"), so the details screen fills the address line on its
        // own.
        server().table("addresses").add(fields("address_id", server().newId(), "user_id", merchant.get("user_id"),
                "type", "", "name", "张三", "telephone", "13800000000", "province_id", "44", "city_id", "4403",
                "country_id", "440305", "province", "广东省", "city", "深圳市", "country", "南山区",
                "address", "科技园南路18号", "is_default", "1"));
        MaterielHomeDetailsActivity details = details("801", "收款码立牌");
        // The address line is province, city, district and street joined with no separators.
        assertEquals("广东省深圳市南山区科技园南路18号", text(details, R.id.tv_materiel_home_details_address));
        // The count starts at 1, and two taps make it 3; the amount ￥29.70 for 3 means a unit
        // price of ￥9.90 for item 801.
        click(details, R.id.tv_materiel_home_details_plus);
        click(details, R.id.tv_materiel_home_details_plus);
        assertEquals("3", text(details, R.id.tv_materiel_home_details_cnt));
        assertEquals("￥29.70", text(details, R.id.tv_materiel_home_details_amount));

        click(details, R.id.tv_materiel_home_details_buy);
        // Buying opens a payment popup, and its pay button is what sends the order.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_popup_pay).performClick();
        // The order is created asynchronously, so the test waits until the merchant has one before
        // it reads it.
        waitForRunning(() -> server().table("materiel_orders").stream().anyMatch(o -> merchant.get("user_id").equals(o.get("user_id"))));
        Map<String, Object> order = server().table("materiel_orders").stream()
                .filter(o -> merchant.get("user_id").equals(o.get("user_id"))).findFirst().get();
        assertEquals("3", order.get("goods_num"));
        assertEquals("29.70", order.get("total_money"));
        assertEquals("张三", order.get("realname"));
        // Status "0" means the order stays unpaid, since no WeChat payment completes in this test.
        assertEquals("0", order.get("status"));
    }

    @Test
    public void aCancelledWeChatPayShowsThatThePaymentFailed() {
        MaterielHomeDetailsActivity details = details("801", "收款码立牌");
        // A WeChat pay response carrying the user-cancel code is delivered through
        // WXPayEntryActivity, and the app is expected to show a failure dialog.
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        TestBackend.weChatAnswers(WXPayEntryActivity.class, cancelled);
        assertEquals("支付失败!", dialogText(R.id.tv_dialog_msg_info));
    }

    @Test
    public void withoutAnAddressNothingIsBought() {
        MaterielHomeDetailsActivity details = details("804", "扫码收款盒子");
        // No address is seeded here, so the address line shows the prompt to set one.
        assertEquals("您还没有地址,请前去设置", text(details, R.id.tv_materiel_home_details_address));
        click(details, R.id.tv_materiel_home_details_buy);
        // The latest popup may be null, or an earlier one that has closed; either way no payment
        // popup is showing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == null
                || !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void afterAFailedLoadTheCountAndBuyButtonsDoNothing() {
        // The network is taken down before the screen starts, so loading the item fails with the
        // network-error toast.
        TestBackend.networkDown();
        MaterielHomeDetailsActivity details = start(MaterielHomeDetailsActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), MaterielHomeDetailsActivity.class)
                        .putExtra("materiel-item-id", "801"));
        waitForRunning(() -> "网络异常,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        click(details, R.id.tv_materiel_home_details_plus);
        click(details, R.id.tv_materiel_home_details_buy);
        // The count stays at its initial "1", showing the plus tap had no effect after the failed
        // load.
        assertEquals("1", text(details, R.id.tv_materiel_home_details_cnt));
    }
}
