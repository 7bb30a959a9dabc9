package com.galretec.buckle.stores;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.server.BackendServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stores tests' side of the app: screens, the chosen district, a location fix, what a screen shows. */
final class Stores {

    /** Near 湘味小馆 in 南山区, 深圳. */
    static final double NANSHAN_LAT = 22.5334, NANSHAN_LNG = 113.9305;

    private Stores() {
    }

    static BackendServer server() {
        return TestBackend.server();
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

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the main looper, its clock going on (pull-to-refresh animates), until the condition
     * holds; fails after 10 s.
     */
    static void waitFor(BooleanSupplier condition) {
        server();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The visible texts under a view, in screen order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static List<String> texts(Activity screen, int id) {
        return texts(screen.findViewById(id));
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
            out.add(texts(holder.itemView));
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
        View v = find(list, item);
        assertTrue("no item " + item + " in " + texts(list), v != null);
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    private static RecyclerView findList(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a pull-to-refresh list has finished its refresh or load. */
    static void ready(SmartRefreshLayout refresh) {
        waitFor(() -> refresh.getState() == RefreshState.None);
    }

    /** The first view under root showing this text. */
    static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(Activity screen, String text) {
        View v = find(screen.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        v.performClick();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A private field of a screen (its popups, its refresh layout). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object screen, String name) throws Exception {
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(screen);
    }
}
