/*
 * Drives the merchant store-profile form with Robolectric against TestBackend, checking what a
 * submit writes into the shop record and what the form and the store-details screen show
 * afterwards. Each test uses the merchant map from setUp, starts the form, waits for loaded(),
 * fills fields through click, type and picker confirmations, and submits. The map point comes
 * either from a location fix pushed into the screen's private locationListener field or from the
 * result of the map-picking screen. The validation test checks that a submit stops at the first
 * missing field and saves nothing.
 */
package com.galretec.buckle.merchant;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.adapters.WeekAdapter;
import com.galretec.buckle.beans.ETDistrictRefreshEvent;
import com.galretec.buckle.ui.ETProvinceDistrictChoiceActivity;
import com.galretec.buckle.ui.SellerDecorationMapActivity;
import com.galretec.buckle.ui.SellerShopDecorationActivity;
import com.galretec.buckle.ui.SellerStationProtocolActivity;
import com.galretec.buckle.ui.StoreDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import static com.galretec.buckle.merchant.Merchant.app;
import static com.galretec.buckle.merchant.Merchant.areaChosen;
import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.merchant.Merchant.loaded;
import static com.galretec.buckle.TestBackend.message;
import static com.galretec.buckle.merchant.Merchant.pickPhoto;
import static com.galretec.buckle.merchant.Merchant.pickerConfirm;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store profile (SellerShopDecorationActivity), its map point (SellerDecorationMapActivity) and the terms. */
@RunWith(RobolectricTestRunner.class)
public class StoreProfileTest {

    /**
     * Merchant map returned by Merchant.merchant(); tests pass it to TestBackend.shopOf to reach
     * the shop record that a submit changes.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test works on the map returned by this call.
        user = Merchant.merchant();
    }

    @Test
    public void firstSetUpSavesTheProfileWhichShowsOnReopening() throws Exception {
        // Granted before the form starts; the second test starts the form without this grant and
        // its first submit stops with the map-point message instead.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SellerShopDecorationActivity form = start(SellerShopDecorationActivity.class);
        loaded();
        // The name is checked only after loaded(), and fill() never types it, so this value comes
        // from the merchant's existing data.
        assertEquals("湘味餐饮南山分店", text(form, R.id.edt_sellerStation_shopName));
        // Fed before fill(): 22.5405 and 113.9345 reach the shop record unchanged as the strings
        // "22.5405" and "113.9345" asserted below.
        locationFix(form, 22.5405, 113.9345);
        fill(form);
        click(form, R.id.chk_sellerStation_protocol);
        click(form, R.id.btn_sellerStation_submit);
        // Saving is asynchronous; waitFor polls until the form finishes, which is the sign that
        // the submit went through.
        TestBackend.waitFor(form::isFinishing);

        Map<String, Object> shop = TestBackend.shopOf(user);
        assertEquals("1", shop.get("status"));
        assertEquals("0755-86001234", shop.get("shop_phone"));
        // The first option confirmed in the profession picker is stored as "1_11" and comes back
        // on reopening as the label checked below.
        assertEquals("1_11", shop.get("shop_industry"));
        // Week grid positions 0 and 4, clicked in fill(), are stored as one comma-joined string.
        assertEquals("周一,周五", shop.get("business_week"));
        // country_id takes the last code passed to areaChosen, the district one.
        assertEquals("440304", shop.get("country_id"));
        assertEquals("22.5405", shop.get("latitude"));
        assertEquals("113.9345", shop.get("longitude"));

        SellerShopDecorationActivity again = start(SellerShopDecorationActivity.class);
        loaded();
        assertEquals("0755-86001234", text(again, R.id.edt_sellerStation_phone));
        assertEquals("美食-中餐", text(again, R.id.tv_sellerStation_profession));
        // The reopened form joins province, city and district with tab characters, while the
        // details screen below joins them with no separator and appends the street.
        assertEquals("广东省\t深圳市\t福田区", text(again, R.id.tv_sellerStation_district));
        assertEquals("福华路1号", text(again, R.id.edt_sellerStation_address));
        assertEquals("湘菜，欢迎光临", text(again, R.id.edt_sellerStation_details));
        assertEquals("2", text(again, R.id.tv_sellerStation_discount));
        // Hours come from confirming the time pickers' defaults, so no literal is asserted; the
        // stored value must equal start and end joined by "-".
        assertEquals(shop.get("business_hours"), text(again, R.id.tv_sellerStation_startTime) + "-"
                + text(again, R.id.tv_sellerStation_endTime));
        WeekAdapter week = (WeekAdapter) ((GridView) again.findViewById(R.id.gv_sellerStation_week)).getAdapter();
        assertEquals(2, week.getSelectedList().size());
        // The second selected entry is the day clicked at position 4 in fill().
        assertEquals("周五", week.getSelectedList().get(1).getWeekName());

        // The store's details, opened as the store lists open them.
        Bundle bundle = new Bundle();
        // The details screen gets the saved shop id plus a position, all inside a bundle stored
        // under key-store-item-bundle.
        bundle.putString("key-store-item-id", (String) shop.get("shoper_id"));
        bundle.putString("key-store-item-longitude", "113.93");
        bundle.putString("key-store-item-latitude", "22.54");
        StoreDetailsActivity details = Robolectric.buildActivity(StoreDetailsActivity.class,
                new Intent(app(), StoreDetailsActivity.class).putExtra("key-store-item-bundle", bundle)).setup().get();
        // The details load asynchronously, so the name is awaited before the address and hours are
        // read.
        TestBackend.waitFor(() -> "湘味餐饮南山分店".equals(text(details, R.id.tv_store_details_name)));
        assertEquals("广东省深圳市福田区福华路1号", text(details, R.id.tv_store_details_address));
        assertEquals(shop.get("business_hours"), text(details, R.id.tv_store_details_time));
    }

    @Test
    public void withoutALocationFixThePointChosenOnTheMapFillsTheForm() throws Exception {
        SellerShopDecorationActivity form = start(SellerShopDecorationActivity.class);
        loaded();
        fill(form);
        click(form, R.id.chk_sellerStation_protocol);
        click(form, R.id.btn_sellerStation_submit);
        // No location permission was granted and no fix was fed, so the submit stops here and asks
        // for a point on the map.
        assertEquals("请在地图上选点", message());

        // Calling the map-click callback directly starts the map picker for a result; the point
        // passed here is not what gets stored.
        form.onMapClick(new LatLng(22.5, 113.9));
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SellerDecorationMapActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SellerDecorationMapActivity map = Robolectric.buildActivity(SellerDecorationMapActivity.class, request.intent)
                .setup().get();
        // The fix fed to the map screen is the one that ends up in the shop record;
        // btn_toolbar_handle confirms it and finishes with RESULT_OK.
        locationFix(map, 22.5333, 113.9304);
        click(map, R.id.btn_toolbar_handle);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // Hands the map screen's result intent back to the form as onActivityResult would; the
        // next submit then saves the map screen's 22.5333, 113.9304 rather than the clicked 22.5,
        // 113.9.
        shadowOf(form).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());

        click(form, R.id.btn_sellerStation_submit);
        TestBackend.waitFor(form::isFinishing);
        assertEquals("22.5333", TestBackend.shopOf(user).get("latitude"));
        assertEquals("113.9304", TestBackend.shopOf(user).get("longitude"));
    }

    @Test
    public void editingSendsOnlyWhatChanged() throws Exception {
        // The record is edited before the form starts, so the form loads an existing profile whose
        // industry "1_12" shows as the label checked below.
        Map<String, Object> shop = TestBackend.shopOf(user);
        shop.put("status", "1");
        shop.put("shop_industry", "1_12");
        shop.put("business_hours", "09:00-21:00");
        shop.put("business_week", "周六,周日");
        shop.put("shop_info", "火锅");
        shop.put("shop_rate", "5");
        shop.put("latitude", "22.54");
        shop.put("longitude", "113.93");
        SellerShopDecorationActivity form = start(SellerShopDecorationActivity.class);
        loaded();
        assertEquals("美食-火锅", text(form, R.id.tv_sellerStation_profession));
        // Changed after the form loaded: had the submit resent every loaded field, this value
        // would be overwritten, but it survives and the hours keep their seeded value.
        shop.put("shop_info", "changed meanwhile");
        type(form, R.id.edt_sellerStation_phone, "0755-86009999");
        click(form, R.id.chk_sellerStation_protocol);
        click(form, R.id.btn_sellerStation_submit);
        TestBackend.waitFor(form::isFinishing);
        assertEquals("0755-86009999", shop.get("shop_phone"));
        assertEquals("changed meanwhile", shop.get("shop_info"));
        assertEquals("09:00-21:00", shop.get("business_hours"));
    }

    @Test
    public void aPickedLogoBecomesTheStoreLogo() throws Exception {
        SellerShopDecorationActivity form = start(SellerShopDecorationActivity.class);
        loaded();
        pickPhoto(form, R.id.iv_sellerStation_facade);
        // The upload is asynchronous; the form puts a value into the logo view's tag once it is
        // done, and that same value must be stored as shop_logo.
        TestBackend.waitFor(() -> form.findViewById(R.id.iv_sellerStation_facade).getTag() != null);
        assertEquals(form.findViewById(R.id.iv_sellerStation_facade).getTag(), TestBackend.shopOf(user).get("shop_logo"));
    }

    @Test
    public void formNeedsTheTermsAgreedAndStopsAtTheFirstMissingField() throws Exception {
        SellerShopDecorationActivity form = start(SellerShopDecorationActivity.class);
        loaded();
        click(form, R.id.btn_sellerStation_submit);
        // The terms check comes first and is reported by a toast, while the field errors below
        // arrive through message().
        assertEquals("请同意并阅读商户协议", ShadowToast.getTextOfLatestToast());
        click(form, R.id.chk_sellerStation_protocol);
        // Each fix moves the submit on to the next missing field: phone, then industry, then
        // business hours.
        type(form, R.id.edt_sellerStation_phone, "");
        click(form, R.id.btn_sellerStation_submit);
        assertEquals("请输入服务电话", message());
        type(form, R.id.edt_sellerStation_phone, "0755-86001234");
        click(form, R.id.btn_sellerStation_submit);
        assertEquals("请选择行业", message());
        click(form, R.id.tv_sellerStation_profession);
        pickerConfirm();
        // Unlike fill(), no week day is picked before the submit below.
        click(form, R.id.tv_sellerStation_startTime);
        pickerConfirm();
        click(form, R.id.tv_sellerStation_endTime);
        pickerConfirm();
        click(form, R.id.btn_sellerStation_submit);
        assertEquals("请选择营业时间", message());
        assertFalse(form.isFinishing());
        // Nothing was saved: the form is still open and the status is "2", not the "1" that a
        // successful submit writes.
        assertEquals("2", TestBackend.shopOf(user).get("status"));
    }

    @Test
    public void theTermsOpenFromTheForm() {
        SellerShopDecorationActivity form = start(SellerShopDecorationActivity.class);
        click(form, R.id.tv_sellerStation_protocol);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(SellerStationProtocolActivity.class.getName(), next.getComponent().getClassName());
        SellerStationProtocolActivity terms = Robolectric.buildActivity(SellerStationProtocolActivity.class, next)
                .setup().get();
        assertEquals("入驻协议", text(terms, R.id.tv_toolbar_title));
        WebView page = (WebView) ((FrameLayout) terms.findViewById(R.id.fr_seller_station_container)).getChildAt(0);
        // The terms page is a WebView placed as the container's first child; only the end of its
        // last loaded URL is checked.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/agreement/shoper.html"));
    }

    /** Every field but the map point, as a user fills it. */
    private static void fill(SellerShopDecorationActivity form) {
        type(form, R.id.edt_sellerStation_phone, "0755-86001234");
        click(form, R.id.tv_sellerStation_profession);
        pickerConfirm();
        click(form, R.id.tv_sellerStation_startTime);
        pickerConfirm();
        click(form, R.id.tv_sellerStation_endTime);
        pickerConfirm();
        GridView week = form.findViewById(R.id.gv_sellerStation_week);
        // Items are clicked with a null view; positions 0 and 4 select the first and fifth days.
        week.performItemClick(null, 0, 0);
        week.performItemClick(null, 4, 4);
        click(form, R.id.tv_sellerStation_district);
        // Clicking the district only starts the province/district chooser; the choice itself is
        // then delivered through areaChosen instead of through that screen.
        assertEquals(ETProvinceDistrictChoiceActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        // Province, city and district are passed as code/name pairs; the district code becomes
        // country_id and the three names make up the district label.
        areaChosen(new ETDistrictRefreshEvent(), "44", "广东省", "4403", "深圳市", "440304", "福田区");
        type(form, R.id.edt_sellerStation_address, "福华路1号");
        type(form, R.id.edt_sellerStation_details, "湘菜，欢迎光临");
        click(form, R.id.tv_sellerStation_discount);
        pickerConfirm();
    }

    /** A location fix as the location service hands it to the screen's listener (none arrives here). */
    private static void locationFix(Activity screen, double latitude, double longitude) throws Exception {
        // getDeclaredField looks only at the screen's own class, so this works only for screens
        // that declare a field named exactly locationListener and throws NoSuchFieldException
        // otherwise.
        Field field = screen.getClass().getDeclaredField("locationListener");
        field.setAccessible(true);
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // An error code of 0 marks the fix as successful, so the listener takes the coordinates.
        location.setErrorCode(0);
        ((AMapLocationListener) field.get(screen)).onLocationChanged(location);
    }
}
