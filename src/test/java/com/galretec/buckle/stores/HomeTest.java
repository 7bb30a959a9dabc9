/*
 * Robolectric tests for choosing the home location: the city picker, the located area, and the
 * home screen's scan button. setUp resets the backend, logs a user in and turns location on
 * through Stores before every test. Tests tap rows of the picker's ExpandableListView by their
 * text, then read the stored choice through GalreTecApplication or the picker's result intent.
 * Results travel back to MainActivity through receiveResult paired with the intent that next
 * captured, so each request is answered in the order it was made.
 */
package com.galretec.buckle.stores;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.fragments.HomeFragment;
import com.galretec.buckle.ui.CityPickerActivity;
import com.galretec.buckle.ui.MainActivity;
import com.galretec.buckle.ui.Pay2SellerScanActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import static com.galretec.buckle.TestBackend.withText;
import static com.galretec.buckle.TestBackend.next;
import static com.galretec.buckle.stores.Stores.settle;
import static com.galretec.buckle.TestBackend.start;
import static com.galretec.buckle.TestBackend.text;
import static com.galretec.buckle.stores.Stores.texts;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home: choosing its district in the city picker or taking the located one, and scanning a shop's code (on a tall screen: the whole tree shows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class HomeTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        TestBackend.loggedInUser();
        Stores.locationOn();
    }

    /** Opens the province (a tap on its row), then taps the city, then the county. */
    private static void pick(CityPickerActivity picker, String province, String... cityThenCounty) {
        // getPositionForView needs a direct child of the list, so the tapped text view is walked
        // up to its row first. The province row gets an item click to expand it, and each later
        // name is clicked directly and then settled.
        ExpandableListView tree = picker.findViewById(R.id.expanded_city);
        waitForRunning(() -> withText(tree, province) != null);
        View row = withText(tree, province);
        while (row.getParent() != tree) {
            row = (View) row.getParent();
        }
        int position = tree.getPositionForView(row);
        tree.performItemClick(row, position, tree.getItemIdAtPosition(position));
        for (String name : cityThenCounty) {
            waitForRunning(() -> withText(tree, name) != null);
            withText(tree, name).performClick();
            settle();
        }
    }

    /**
     * Joins the stored city id and name with a space, for example "44,4401,440106 广东省,广州市,天河区".
     */
    private static String current() {
        return GalreTecApplication.getCurrentCityID(RuntimeEnvironment.getApplication()) + " "
                + GalreTecApplication.getCurrentCityName(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theDistrictPickedFromHomeIsShownThereWithItsStores() throws Exception {
        Stores.twelveRestaurantsInLuohu();
        MainActivity main = startHome();

        main.findViewById(R.id.tv_home_location).performClick();
        Intent toPicker = next(main);
        assertEquals(CityPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        CityPickerActivity picker = start(CityPickerActivity.class, toPicker);
        pick(picker, "广东省", "深圳市", "罗湖区");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The result extra is province, city and district, then the district code, joined by
        // full-width colons.
        assertEquals("广东省：深圳市：罗湖区：440303", result.getStringExtra("picker_city"));

        // The district's stores, the listed merchants' among them; none of 南山区 in the same city.
        shadowOf(main).receiveResult(toPicker, Activity.RESULT_OK, result);
        // "罗湖店0" comes from the twelve Luohu restaurants seeded above.
        waitForRunning(() -> texts(main, R.id.fr_main_container).contains("罗湖店0"));
        assertEquals("罗湖区", text(main, R.id.tv_home_location));
        // The Nanshan shop that startHome waited for must no longer be listed.
        assertTrue(!texts(main, R.id.fr_main_container).contains("湘味小馆"));
    }

    /** MainActivity as the launcher starts it, its home located in 南山区 and its stores in. */
    private static MainActivity startHome() throws Exception {
        // The activity goes through its full start-up, and the uniPayArea.prop file appearing
        // shows that start-up work is done before locating. The first fragment is taken to be the
        // home fragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForRunning(() -> main.getFileStreamPath("uniPayArea.prop").exists());
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        Stores.locateInNanshan(home);
        waitForRunning(() -> texts(main, R.id.fr_main_container).contains("湘味小馆"));
        settle();
        return main;
    }

    @Test
    public void scanningAShopsCodeOpensPayingThatShop() throws Exception {
        // The camera permission is granted beforehand so the scan button can open the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Map<String, Object> user = TestBackend.logIn();
        MainActivity main = startHome();

        Stores.click(main, "扫一扫");
        Intent toScan = next(main);
        assertEquals(CaptureActivity.class.getName(), toScan.getComponent().getClassName());
        // The scanner (a device) is a stand-in: the code's content is typed into it.
        CaptureActivity scanner = start(CaptureActivity.class, toScan);
        // The code is typed into the EditText at child index 1 of the scanner's form.
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("{\"type\":\"collect\",\"shoper_id\":\"5001\"}");
        Stores.click(scanner, "确定");
        // The scanner's result goes back to main, which is expected to open paying the shop whose
        // shoper_id is in the scanned JSON.
        shadowOf(main).receiveResult(toScan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent toPay = next(main);
        assertEquals(Pay2SellerScanActivity.class.getName(), toPay.getComponent().getClassName());
        assertEquals("5001", toPay.getStringExtra("shop-id"));
    }

    @Test
    public void aSecondCityTapStartsTheStoredDistrictAfresh() {
        CityPickerActivity picker = start(CityPickerActivity.class);
        // Shenzhen is tapped before Guangzhou; both the stored choice and the result must come
        // from the second city, Guangzhou's Tianhe.
        pick(picker, "广东省", "深圳市", "广州市", "天河区");
        assertEquals("44,4401,440106 广东省,广州市,天河区", current());
        assertEquals("广东省：广州市：天河区：440106", shadowOf(picker).getResultIntent().getStringExtra("picker_city"));

        CityPickerActivity again = start(CityPickerActivity.class);
        // A new picker shows the stored choice with its parts joined by tabs.
        assertEquals("广东省\t广州市\t天河区", text(again, R.id.tv_cityPicker_select));
    }

    @Test
    public void tappingTheLocatedAreaChoosesItsDistrict() throws Exception {
        CityPickerActivity picker = start(CityPickerActivity.class);
        waitForRunning(() -> withText(picker.findViewById(R.id.expanded_city), "广东省") != null);
        // Tapping the located area and then delivering a Nanshan location finishes the picker with
        // result code 41 rather than RESULT_OK.
        picker.findViewById(R.id.tv_cityPicker_position).performClick();
        Stores.locateInNanshan(picker);
        assertEquals(41, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertEquals("44,4403,440305 广东省,深圳市,南山区", current());
    }
}
