/*
 * Opens a store's details screen the way the store lists do, with a bundle holding the store id
 * and the Nanshan position. From there it checks the details, the coupon tab, the call sheet, the
 * map screen, the store search with its saved words, and the hot-sale page. setUp resets the
 * server, logs a user in and turns location on before any screen starts. A screen started by a tap
 * is taken from next and started with that same intent, so each test follows one path through
 * several screens. Stores.settle idles the main looper between steps where a sheet, dialog or list
 * still has queued work.
 */
package com.galretec.buckle.stores;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.beans.MyCouponItem;
import com.galretec.buckle.db.DataManager;
import com.galretec.buckle.ui.BuyCouponActivity;
import com.galretec.buckle.ui.HotSaleProductActivity;
import com.galretec.buckle.ui.SearchStoreActivity;
import com.galretec.buckle.ui.SearchStoreResultListActivity;
import com.galretec.buckle.ui.StoreCouponItemDetailsActivity;
import com.galretec.buckle.ui.StoreDetailsActivity;
import com.galretec.buckle.ui.StoreDetailsNavActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.galretec.buckle.stores.Stores.firsts;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.stores.Stores.rows;
import static com.galretec.buckle.stores.Stores.settle;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.stores.Stores.texts;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store's details, its coupons on sale, its map; searching stores with the kept words; the hot-sale page (on a tall screen: the coupons show under the details). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class StoreDetailsTest {

    @Before
    public void setUp() {
        // Each test starts from a reset server, a logged-in user, fine location granted and
        // high-accuracy location mode set.
        TestBackend.reset();
        TestBackend.loggedInUser();
        Stores.locationOn();
    }

    /** StoreDetailsActivity as the store lists open it, for a store and the device's position. */
    private static StoreDetailsActivity openStore(String id) {
        // All three values go into the bundle as strings, the coordinates through String.valueOf,
        // and the bundle goes under key-store-item-bundle.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key-store-item-id", id);
        bundle.putString("key-store-item-longitude", String.valueOf(Stores.NANSHAN_LNG));
        bundle.putString("key-store-item-latitude", String.valueOf(Stores.NANSHAN_LAT));
        intent.putExtra("key-store-item-bundle", bundle);
        StoreDetailsActivity store = start(StoreDetailsActivity.class, intent);
        // The store has loaded once its name is non-empty, and settle then idles the main looper
        // two seconds so the rest of the screen can bind.
        waitForRunning(() -> text(store, R.id.tv_store_details_name).length() > 0);
        settle();
        return store;
    }

    @Test
    public void detailsShowTheStoreAndItsCouponsOnSaleWhichOpenAndSell() {
        // Store 5001 is 湘味小馆, and the position passed in is about 15 m from it, hence the 距离15m
        // shown below.
        StoreDetailsActivity store = openStore("5001");
        assertEquals("湘味小馆", text(store, R.id.tv_store_details_name));
        assertEquals("广东省深圳市南山区科技园南路18号", text(store, R.id.tv_store_details_address));
        assertEquals("返5%布兜币", text(store, R.id.tv_store_details_coin));
        assertEquals("距离15m", text(store, R.id.tv_store_details_distance));
        assertEquals("09:00-22:00", text(store, R.id.tv_store_details_time));
        assertTrue(texts(store, R.id.fr_storeDetails_container).contains("湘味小馆，欢迎光临。"));

        // The coupon tab loads the store's two coupons: one sold for money, whose row offers 立即购买,
        // and one given free for spends of 100, whose row offers 立即领取.
        store.findViewById(R.id.rb_storeDetails_coupon).performClick();
        waitForRunning(() -> rows(store, R.id.recycler_storeCoupon_list).size() == 2);
        List<List<String>> coupons = rows(store, R.id.recycler_storeCoupon_list);
        assertTrue(coupons.get(0).toString(), coupons.get(0).containsAll(Arrays.asList("湘味小馆50元代金券", "售价:￥45", "立即购买")));
        assertTrue(coupons.get(1).toString(), coupons.get(1).containsAll(Arrays.asList("湘味小馆满100减20", "满100使用", "立即领取")));
        // Good for validity_day days from today, as a bought one.
        String lastDay = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 30 * 86400000L));
        assertTrue(coupons.get(0).toString(), coupons.get(0).contains("有效期:\t" + lastDay));

        settle();
        // The row view is kept in first, so the same view's buy button can still be tapped after
        // the details screen has been checked.
        View first = ((RecyclerView) store.findViewById(R.id.recycler_storeCoupon_list)).getChildAt(0);
        first.performClick();
        // Tapping the row opens the coupon details with the coupon id 7001 as the string extra
        // key-coupon-store-details.
        Intent toCoupon = next(store);
        assertEquals(StoreCouponItemDetailsActivity.class.getName(), toCoupon.getComponent().getClassName());
        assertEquals("7001", toCoupon.getStringExtra("key-coupon-store-details"));
        StoreCouponItemDetailsActivity coupon = start(StoreCouponItemDetailsActivity.class, toCoupon);
        waitForRunning(() -> text(coupon, R.id.tv_coupon_details_title).equals("湘味小馆50元代金券"));
        assertEquals("售价:￥45", text(coupon, R.id.tv_coupon_details_salePrice));
        assertEquals("到店出示券码使用", text(coupon, R.id.tv_coupon_details_instruct));

        // The row's state text is the buy button. It starts BuyCouponActivity with the coupon as a
        // Parcelable MyCouponItem, and that screen shows the same last day.
        first.findViewById(R.id.tv_item_myCoupon_state).performClick();
        Intent toBuy = next(store);
        assertEquals(BuyCouponActivity.class.getName(), toBuy.getComponent().getClassName());
        assertEquals("7001", ((MyCouponItem) toBuy.getParcelableExtra("key-coupon-item")).getId());
        assertEquals("有效期:" + lastDay, text(start(BuyCouponActivity.class, toBuy), R.id.tv_buyCoupon_valid));
    }

    @Test
    public void theStoreIsCalledAndShownOnTheMapWhereNoNavigationAppIsInstalled() {
        StoreDetailsActivity store = openStore("5002");
        // The phone row opens a sheet whose 拨打 item starts ACTION_DIAL, which fills in the dialer
        // with the number and does not place the call.
        store.findViewById(R.id.lnr_store_details_phone).performClick();
        Stores.tapInSheet("拨打0755-86001002");
        Intent dial = next(store);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-86001002", dial.getDataString());

        store.findViewById(R.id.tv_store_details_map).performClick();
        Intent toMap = next(store);
        assertEquals(StoreDetailsNavActivity.class.getName(), toMap.getComponent().getClassName());
        // The map screen shows the store's name and address as soon as it starts, with no wait.
        StoreDetailsNavActivity map = start(StoreDetailsNavActivity.class, toMap);
        assertEquals("海底火锅", text(map, R.id.tv_storeDetails_shopName));
        assertEquals("广东省深圳市南山区海岸城三楼", text(map, R.id.tv_storeDetails_shopAddress));
        // No map app is installed here, so choosing 高德地图 in the navigate sheet shows a toast and
        // starts nothing.
        map.findViewById(R.id.btn_storeDetails_navigate).performClick();
        Stores.tapInSheet("高德地图");
        assertEquals("没有安装高德地图客户端", ShadowToast.getTextOfLatestToast());
        assertNull(next(map));
    }

    @Test
    public void searchingListsTheKeywordsStoresAndKeepsTheWordUntilCleared() {
        Stores.chooseNanshan();
        SearchStoreActivity search = start(SearchStoreActivity.class);
        // With the box empty, search shows a message dialog and opens no results screen.
        search.findViewById(R.id.btn_searchStores_search).performClick();
        assertEquals("请输入搜索内容", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_dialog_msg_info)).getText().toString());
        assertNull(next(search));

        DataManager local = ((GalreTecApplication) RuntimeEnvironment.getApplication()).getDataManager(search);
        // Each word is typed and searched in turn, and the wait ends once DataManager holds the
        // word, so both words are in the kept history.
        for (String word : new String[]{"咖啡", "火锅"}) {
            ((EditText) search.findViewById(R.id.edt_searchStores_content)).setText(word);
            search.findViewById(R.id.btn_searchStores_search).performClick();
            waitForRunning(() -> local.getSearchWordByName(word) != null);
            settle();
        }
        // The intent checked carries 火锅, the last word searched, under search-stores-word.
        Intent toResult = next(search);
        assertEquals("火锅", toResult.getStringExtra("search-stores-word"));
        SearchStoreResultListActivity result = start(SearchStoreResultListActivity.class, toResult);
        waitForRunning(() -> !firsts(result, R.id.recycler_searchStores_list_result).isEmpty());
        // Of the Nanshan stores, only 海底火锅 matches 火锅.
        assertEquals(Collections.singletonList("海底火锅"), firsts(result, R.id.recycler_searchStores_list_result));

        // Back from the results, the kept words show newest first.
        result.findViewById(R.id.tv_searchStores_content).performClick();
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(result).getResultCode());
        shadowOf(search).receiveResult(toResult, android.app.Activity.RESULT_OK, shadowOf(result).getResultIntent());
        settle();
        assertEquals(Arrays.asList("火锅", "咖啡"), firsts(search, R.id.recycler_searchStores_list_history));

        // Clearing asks first, and after confirm both the shown history and DataManager's stored
        // history are empty.
        search.findViewById(R.id.tv_searchStores_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        assertTrue(firsts(search, R.id.recycler_searchStores_list_history).isEmpty());
        assertTrue(local.getSearchHistory().isEmpty());

        // The second page of a search is of the same district and order as the first.
        Stores.twelveRestaurantsInLuohu();
        Stores.locatedInLuohu();
        SearchStoreResultListActivity paged = start(SearchStoreResultListActivity.class,
                new Intent(search, SearchStoreResultListActivity.class).putExtra("search-stores-word", "店"));
        // The first page holds ten stores. autoLoadMore then loads the second, which must hold
        // only 罗湖店10 and 罗湖店11, the two farthest north.
        waitForRunning(() -> firsts(paged, R.id.recycler_searchStores_list_result).size() == 10);
        com.scwang.smart.refresh.layout.SmartRefreshLayout refresh = paged.findViewById(R.id.refreshLayout_searchStores_list_result);
        Stores.ready(refresh);
        assertTrue(refresh.autoLoadMore());
        waitForRunning(() -> firsts(paged, R.id.recycler_searchStores_list_result).size() >= 12);
        List<String> shown = firsts(paged, R.id.recycler_searchStores_list_result);
        assertEquals(Arrays.asList("罗湖店10", "罗湖店11"), shown.subList(10, shown.size()));
    }

    @Test
    public void theHotSalePageOpensWithItsTitle() {
        // The hot-sale page shows its fixed title, and the toolbar back button finishes it.
        HotSaleProductActivity page = start(HotSaleProductActivity.class);
        assertEquals("热销商品", text(page, R.id.tv_toolbar_title));
        page.findViewById(R.id.btn_toolbar_back).performClick();
        assertTrue(page.isFinishing());
    }
}
