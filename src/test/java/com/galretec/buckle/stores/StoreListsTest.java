/*
 * Checks the store list screens (nearby, recommended and an industry column's) after a district is
 * picked and a location fix is handed to the screen's AMap listener by Stores.locate. No screen
 * qualifier is set here, unlike the tall screen of the other store tests. Each test picks a
 * district, starts a screen, sends a Nanshan or Luohu fix and waits for the list. It then drives
 * the filter popups through pick, which reads a popup from the screen's private field and clicks
 * one of its rows. The two tests that use the industry popup run fetchConfig first.
 */
package com.galretec.buckle.stores;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.beans.HomeIndustry;
import com.galretec.buckle.services.ConfigIntentService;
import com.galretec.buckle.ui.HotStoresActivity;
import com.galretec.buckle.ui.IndustryStoresActivity;
import com.galretec.buckle.ui.NearbyStoresActivity;
import com.galretec.buckle.ui.StoreDetailsActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.galretec.buckle.stores.Stores.chooseDistrict;
import static com.galretec.buckle.stores.Stores.chooseNanshan;
import static com.galretec.buckle.TestBackend.field;
import static com.galretec.buckle.stores.Stores.locateInNanshan;
import static com.galretec.buckle.stores.Stores.firsts;
import static com.galretec.buckle.stores.Stores.ready;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The store lists (nearby, recommended, an industry's): the district's stores, their filters and orders, and paging. */
@RunWith(RobolectricTestRunner.class)
public class StoreListsTest {

    @Before
    public void setUp() {
        // Every test starts with a reset server, a logged-in user and fine location granted, and
        // the fix itself comes only from Stores.locate.
        TestBackend.reset();
        TestBackend.loggedInUser();
        Stores.locationOn();
    }

    /**
     * All three screens use the list id recycler_nearby_stores, so this one helper reads the first
     * text, the store name, of every bound row.
     */
    private static List<String> shown(android.app.Activity screen) {
        return firsts(screen, R.id.recycler_nearby_stores);
    }

    /** Picks a row of a filter popup of the screen (its field name), as a tap on it does. */
    private static void pick(android.app.Activity screen, String popup, int listId, int position) throws Exception {
        // Waits for the list to be idle first, so a click is not made while the previous filter's
        // reload is running.
        ready(screen.findViewById(R.id.refreshLayout));
        // The popup is read by reflection from the screen field named by popup, and its list is
        // found by listId in the popup's content view.
        ListView list = ((PopupWindow) field(screen, popup)).getContentView().findViewById(listId);
        // The adapter builds the row view for the position, and the position also serves as the
        // row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The store filters as ConfigIntentService fetches them at the app's start. */
    private static void fetchConfig() {
        // startCommand(0, 1) runs the service's work. The wait ends when uniPayCategory.prop
        // exists in the app's files directory.
        Robolectric.buildIntentService(ConfigIntentService.class).create().startCommand(0, 1);
        waitForRunning(() -> RuntimeEnvironment.getApplication().getFileStreamPath("uniPayCategory.prop").exists());
    }

    @Test
    public void nearbyListsTheDistrictsStoresNearestFirstThenByTheChosenOrder() throws Exception {
        chooseNanshan();
        NearbyStoresActivity screen = start(NearbyStoresActivity.class);
        // The fix is in Nanshan, the chosen district, so the four Nanshan stores load nearest
        // first, and 湘味小馆 is 15 m away.
        locateInNanshan(screen);
        waitForRunning(() -> shown(screen).size() == 4);
        // Stores of other districts are left out; the nearest to the fix comes first.
        assertEquals(Arrays.asList("湘味小馆", "优选便利店", "丝语美发", "海底火锅"), shown(screen));
        // Row 0 holds the name, address, coin return and distance, in that order.
        assertEquals(Arrays.asList("湘味小馆", "深圳市南山区科技园南路18号", "返5%布兜币", "15m"),
                Stores.rows(screen, R.id.recycler_nearby_stores).get(0));

        screen.findViewById(R.id.tv_nearBy_rate).performClick();
        // Rate popup row 2 sorts by rate from high to low, and the row's label becomes the
        // button's text.
        pick(screen, "popWindowRate", R.id.lv_popup_filter_shop, 2);
        waitForRunning(() -> shown(screen).get(0).equals("丝语美发"));
        assertEquals(Arrays.asList("丝语美发", "湘味小馆", "海底火锅", "优选便利店"), shown(screen));
        assertEquals("由高到低", text(screen, R.id.tv_nearBy_rate));

        screen.findViewById(R.id.tv_nearBy_rate).performClick();
        // Rate row 1 gives the exact reverse of that order.
        pick(screen, "popWindowRate", R.id.lv_popup_filter_shop, 1);
        waitForRunning(() -> shown(screen).get(0).equals("优选便利店"));
        assertEquals(Arrays.asList("优选便利店", "海底火锅", "湘味小馆", "丝语美发"), shown(screen));

        screen.findViewById(R.id.tv_nearBy_distance).performClick();
        // Distance row 1 brings back the nearest-first order of the first load.
        pick(screen, "popWindowDistance", R.id.lv_popup_filter_shop, 1);
        waitForRunning(() -> shown(screen).get(0).equals("湘味小馆"));
        assertEquals(Arrays.asList("湘味小馆", "优选便利店", "丝语美发", "海底火锅"), shown(screen));
    }

    @Test
    public void theIndustryFilterListsOnlyThatCategorysStores() throws Exception {
        fetchConfig();
        chooseNanshan();
        NearbyStoresActivity screen = start(NearbyStoresActivity.class);
        locateInNanshan(screen);
        waitForRunning(() -> shown(screen).size() == 4);

        screen.findViewById(R.id.tv_nearBy_industry).performClick();
        // The industry popup has two lists: row 0 of the big sort and then row 1 of its small sort
        // select 美食|火锅, which leaves only 海底火锅.
        pick(screen, "popWindowIndustry", R.id.lv_popup_bigSort_filter, 0);
        pick(screen, "popWindowIndustry", R.id.lv_popup_littleSort_filter, 1);
        waitForRunning(() -> shown(screen).equals(Arrays.asList("海底火锅")));
        assertEquals("美食|火锅", text(screen, R.id.tv_nearBy_industry));

        screen.findViewById(R.id.tv_nearBy_industry).performClick();
        // Big sort row 2 with small sort row 0 leaves only 丝语美发.
        pick(screen, "popWindowIndustry", R.id.lv_popup_bigSort_filter, 2);
        pick(screen, "popWindowIndustry", R.id.lv_popup_littleSort_filter, 0);
        waitForRunning(() -> shown(screen).equals(Arrays.asList("丝语美发")));
    }

    @Test
    public void pagesLoadOneAfterAnotherUntilTheLastOne() throws Exception {
        // The twelve stores sit at longitude 114.12, from latitude 22.54 northwards in steps of
        // 0.01, and the fix below is at 22.54, 114.12. Nearest first therefore lists 罗湖店0 to 罗湖店11
        // in order: ten on the first page and two on the second.
        Stores.twelveRestaurantsInLuohu();
        Stores.locatedInLuohu();
        HomeIndustry food = new HomeIndustry();
        food.setId("1");
        // Both screens get the same intent, and its industry-column id 1 equals the stores'
        // industry 1, so the industry screen lists the same twelve stores.
        for (Class<? extends android.app.Activity> list : Arrays.asList(NearbyStoresActivity.class, IndustryStoresActivity.class)) {
            android.app.Activity screen = start(list,
                    new Intent(RuntimeEnvironment.getApplication(), list).putExtra("industry-column", food));
            Stores.locate(screen, 22.54, 114.12, "广东省", "深圳市", "罗湖区");
            SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
            waitForRunning(() -> shown(screen).size() == 10);
            ready(refresh);
            assertEquals("罗湖店0", shown(screen).get(0));

            assertTrue(refresh.autoLoadMore());
            // The wait is for at least twelve rows, so a longer list fails the sublist check below
            // rather than timing out.
            waitForRunning(() -> shown(screen).size() >= 12);
            ready(refresh);
            // The second page holds the two farthest; after it there is no more to load.
            assertEquals(Arrays.asList("罗湖店10", "罗湖店11"), shown(screen).subList(10, shown(screen).size()));
            // The twelve stores end on the second page, so no further load is expected to start.
            assertFalse(refresh.autoLoadMore());
        }
    }

    @Test
    public void recommendedStoresComeMostSoldFirstAndOpenTheirDetails() throws Exception {
        chooseNanshan();
        HotStoresActivity screen = start(HotStoresActivity.class);
        locateInNanshan(screen);
        waitForRunning(() -> shown(screen).size() == 4);
        // The recommended list holds the same four Nanshan stores, with the most sold first.
        assertEquals(Arrays.asList("优选便利店", "海底火锅", "湘味小馆", "丝语美发"), shown(screen));

        ready(screen.findViewById(R.id.refreshLayout));
        ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recycler_nearby_stores))
                .getChildAt(0).performClick();
        // Tapping row 0 opens the details screen with 5006 in the key-store-item-bundle bundle,
        // the same shape of intent that openStore builds in StoreDetailsTest.
        Intent details = next(screen);
        assertEquals(StoreDetailsActivity.class.getName(), details.getComponent().getClassName());
        Bundle bundle = details.getBundleExtra("key-store-item-bundle");
        assertEquals("5006", bundle.getString("key-store-item-id"));
        StoreDetailsActivity store = start(StoreDetailsActivity.class, details);
        waitForRunning(() -> text(store, R.id.tv_store_details_name).equals("优选便利店"));
    }

    @Test
    public void anIndustrysStoresAreThoseOfItsColumnInTheDistrict() throws Exception {
        fetchConfig();
        chooseNanshan();
        // Only the id and name are set: the name becomes the toolbar title, and the id selects the
        // column's stores.
        HomeIndustry food = new HomeIndustry();
        food.setId("1");
        food.setName("美食");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndustryStoresActivity.class);
        intent.putExtra("industry-column", food);
        IndustryStoresActivity screen = start(IndustryStoresActivity.class, intent);
        assertEquals("美食", text(screen, R.id.tv_toolbar_title));
        locateInNanshan(screen);
        // Of the four Nanshan stores, only 湘味小馆 and 海底火锅 belong to column 1.
        waitForRunning(() -> shown(screen).size() == 2);
        assertEquals(Arrays.asList("湘味小馆", "海底火锅"), shown(screen));

        screen.findViewById(R.id.tv_nearBy_industry).performClick();
        // For a column, the industry popup is a single list, and its row 0, 中餐, narrows the list
        // to 湘味小馆.
        pick(screen, "popWindowIndustry", R.id.lv_popup_sort_filter_single, 0);
        waitForRunning(() -> shown(screen).equals(Arrays.asList("湘味小馆")));
        assertEquals("中餐", text(screen, R.id.tv_nearBy_industry));
    }

    @Test
    public void noStoresAreListedBeforeAFixAndOnlyThoseOfTheChosenDistrictAfter() throws Exception {
        // The picked district is 天河区 in 广州市, while the fix given below is in Nanshan.
        chooseDistrict("44,4401,440106", "广东省,广州市,天河区");
        NearbyStoresActivity screen = start(NearbyStoresActivity.class);
        // After two seconds of main-looper time with no fix, the list is still empty.
        Stores.settle();
        assertTrue(shown(screen).isEmpty());
        locateInNanshan(screen);
        waitForRunning(() -> !shown(screen).isEmpty());
        // The fix ends the wait, but the store listed belongs to the picked district, not to the
        // fix's district.
        assertEquals(Arrays.asList("天河烧腊"), shown(screen));
    }
}
