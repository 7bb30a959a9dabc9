package com.galretec.buckle.stores;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.server.BackendServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.galretec.buckle.TestBackend.findList;
import static com.galretec.buckle.TestBackend.waitForRunning;
import static com.galretec.buckle.TestBackend.withText;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stores tests' side of the app: screens, the chosen district, a location fix, what a screen shows. */
final class Stores {

    /** Near 湘味小馆 in 南山区, 深圳. */
    static final double NANSHAN_LAT = 22.5334, NANSHAN_LNG = 113.9305;

    private Stores() {
    }

    /** Location is on and allowed, as on a phone with its location service running. */
    static void locationOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /** The district the city picker stored: its ids and names "province,city,county" and its pick. */
    static void chooseDistrict(String ids, String names) {
        GalreTecApplication.setCurrentCity(RuntimeEnvironment.getApplication(), ids, names);
        String[] id = ids.split(","), name = names.split(",");
        GalreTecApplication.setCityPicker(RuntimeEnvironment.getApplication(),
                name[0] + "：" + name[1] + "：" + name[2] + "：" + id[2]);
    }

    /** Twelve listed merchants' restaurants "罗湖店0".."罗湖店11" in 罗湖区, northwards: two pages of ten. */
    static void twelveRestaurantsInLuohu() {
        BackendServer server = TestBackend.server();
        if (server.find("merchant_shops", "country_id", "440303") == null) {
            for (int i = 0; i < 12; i++) {
                server.table("merchant_shops").add(BackendServer.map("shoper_id", server.newId(),
                        "status", "1", "shop_nickname", "罗湖店" + i, "return_percent", "2", "industry", "1",
                        "province_id", "44", "city_id", "4403", "country_id", "440303",
                        "latitude", String.valueOf(22.54 + i * 0.01), "longitude", "114.12"));
            }
        }
    }

    /** Located in 罗湖区, no district picked (the picker never opened). */
    static void locatedInLuohu() {
        GalreTecApplication.setCurrentCity(RuntimeEnvironment.getApplication(), "44,4403,440303", "广东省,深圳市,罗湖区");
    }

    static void chooseNanshan() {
        chooseDistrict("44,4403,440305", "广东省,深圳市,南山区");
    }

    /** The device's location fix, handed to the screen's own AMap listener (no fix comes here otherwise). */
    static void locate(Object screen, double lat, double lng, String province, String city, String district) throws Exception {
        Field f = screen.getClass().getDeclaredField("locationListener");
        f.setAccessible(true);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setProvince(province);
        fix.setCity(city);
        fix.setDistrict(district);
        fix.setErrorCode(0);
        ((AMapLocationListener) f.get(screen)).onLocationChanged(fix);
    }

    static void locateInNanshan(Object screen) throws Exception {
        locate(screen, NANSHAN_LAT, NANSHAN_LNG, "广东省", "深圳市", "南山区");
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static List<String> texts(Activity screen, int id) {
        return TestBackend.texts(screen.findViewById(id));
    }

    /** The texts of each row of a list, bound as the list binds them, shown or scrolled off. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static List<List<String>> rows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(TestBackend.texts(holder.itemView));
        }
        return out;
    }

    /** The first text of each row of a list (a store's or a notice's name, ...). */
    static List<String> firsts(Activity screen, int listId) {
        List<String> out = new ArrayList<>();
        for (List<String> row : rows(screen, listId)) {
            out.add(row.isEmpty() ? "" : row.get(0));
        }
        return out;
    }

    /**
     * Taps the item of the latest bottom sheet that shows this text. The sheet lays itself out
     * by its behaviour's animation, which does not run here: its list is laid out directly.
     */
    static void tapInSheet(String item) {
        settle();
        RecyclerView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        View v = withText(list, item);
        assertTrue("no item " + item + " in " + TestBackend.texts(list), v != null);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    /** Waits until a pull-to-refresh list has finished its refresh or load. */
    static void ready(SmartRefreshLayout refresh) {
        waitForRunning(() -> refresh.getState() == RefreshState.None);
    }

    static void click(Activity screen, String text) {
        View v = withText(screen.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        v.performClick();
    }
}
