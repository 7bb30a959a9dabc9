package com.galretec.buckle.stores;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.fragments.HomeFragment;
import com.galretec.buckle.ui.CityPickerActivity;
import com.galretec.buckle.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.galretec.buckle.stores.Stores.find;
import static com.galretec.buckle.stores.Stores.next;
import static com.galretec.buckle.stores.Stores.settle;
import static com.galretec.buckle.stores.Stores.start;
import static com.galretec.buckle.stores.Stores.text;
import static com.galretec.buckle.stores.Stores.texts;
import static com.galretec.buckle.stores.Stores.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the home district in the city picker, or taking the located one (on a tall screen: the whole tree shows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class CityPickerTest {

    @Before
    public void setUp() {
        TestBackend.reset();
        TestBackend.loggedInUser();
        Stores.locationOn();
    }

    /** Opens the province (a tap on its row), then taps the city, then the county. */
    private static void pick(CityPickerActivity picker, String province, String... cityThenCounty) {
        ExpandableListView tree = picker.findViewById(R.id.expanded_city);
        waitFor(() -> find(tree, province) != null);
        View row = find(tree, province);
        while (row.getParent() != tree) {
            row = (View) row.getParent();
        }
        int position = tree.getPositionForView(row);
        tree.performItemClick(row, position, tree.getItemIdAtPosition(position));
        for (String name : cityThenCounty) {
            waitFor(() -> find(tree, name) != null);
            find(tree, name).performClick();
            settle();
        }
    }

    private static String current() {
        return GalreTecApplication.getCurrentCityID(RuntimeEnvironment.getApplication()) + " "
                + GalreTecApplication.getCurrentCityName(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theDistrictPickedFromHomeIsShownThereWithItsStores() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getFileStreamPath("uniPayArea.prop").exists());
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        Stores.locateInNanshan(home);
        waitFor(() -> texts(main, R.id.fr_main_container).contains("湘味小馆"));
        settle();

        main.findViewById(R.id.tv_home_location).performClick();
        Intent toPicker = next(main);
        assertEquals(CityPickerActivity.class.getName(), toPicker.getComponent().getClassName());
        CityPickerActivity picker = start(CityPickerActivity.class, toPicker);
        pick(picker, "广东省", "广州市", "天河区");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("广东省：广州市：天河区：440106", result.getStringExtra("picker_city"));

        shadowOf(main).receiveResult(toPicker, Activity.RESULT_OK, result);
        waitFor(() -> texts(main, R.id.fr_main_container).contains("天河烧腊"));
        assertEquals("天河区", text(main, R.id.tv_home_location));
        assertTrue(!texts(main, R.id.fr_main_container).contains("湘味小馆"));
    }

    @Test
    public void aSecondCityTapStartsTheStoredDistrictAfresh() {
        CityPickerActivity picker = start(CityPickerActivity.class);
        pick(picker, "广东省", "深圳市", "广州市", "天河区");
        assertEquals("44,4401,440106 广东省,广州市,天河区", current());
        assertEquals("广东省：广州市：天河区：440106", shadowOf(picker).getResultIntent().getStringExtra("picker_city"));

        CityPickerActivity again = start(CityPickerActivity.class);
        assertEquals("广东省\t广州市\t天河区", text(again, R.id.tv_cityPicker_select));
    }

    @Test
    public void tappingTheLocatedAreaChoosesItsDistrict() throws Exception {
        CityPickerActivity picker = start(CityPickerActivity.class);
        waitFor(() -> find(picker.findViewById(R.id.expanded_city), "广东省") != null);
        picker.findViewById(R.id.tv_cityPicker_position).performClick();
        Stores.locateInNanshan(picker);
        assertEquals(41, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        assertEquals("44,4403,440305 广东省,深圳市,南山区", current());
    }
}
