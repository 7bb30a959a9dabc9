/*
 * Drives a cold start of MainActivity under Robolectric against a local BackendServer, and the
 * order of steps matters. The server URL property and a new user's login token are set before the
 * activity is built. The main looper is then pumped until uniPayArea.prop appears, a location fix
 * is pushed straight into HomeFragment's listener, and the looper is pumped again before the
 * visible text is printed.
 */
package com.galretec.buckle;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.galretec.buckle.fragments.HomeFragment;
import com.galretec.buckle.server.BackendServer;
import com.galretec.buckle.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: starts the backend stand-in on this machine,
 * launches the launcher activity for a logged-in user, hands it the device's location fix
 * (Shenzhen, Nanshan) once it asks, and prints the texts the first screen shows.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(0);
        System.setProperty("buckle.base.url", server.baseUrl());
        GalreTecApplication.setToken(RuntimeEnvironment.getApplication(),
                server.login(server.newUser("13800138000", "abc12345", "")));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Stops as soon as uniPayArea.prop exists; each round sleeps 50 ms, so at most about 10
        // seconds pass.
        for (int i = 0; i < 200 && !activity.getFileStreamPath("uniPayArea.prop").exists(); i++) {
            run(Duration.ZERO);
        }
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(22.5334);
        fix.setLongitude(113.9305);
        fix.setProvince("广东省");
        fix.setCity("深圳市");
        fix.setDistrict("南山区");
        // Assumes HomeFragment is the first attached fragment; otherwise this cast throws.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        Field listener = HomeFragment.class.getDeclaredField("locationListener");
        listener.setAccessible(true);
        ((AMapLocationListener) listener.get(home)).onLocationChanged(fix);
        // Thirty rounds of 200 ms give the app 6 seconds of looper time to act on the fix.
        for (int i = 0; i < 30; i++) {
            run(Duration.ofMillis(200));
        }
        System.out.println("== The first screen shows:");
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    /**
     * Runs the tasks due within time, sleeps so work on other threads can finish in real time,
     * then idles again to run what that work posted back.
     */
    private static void run(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth first; a view that is not visible is skipped with its whole subtree, and each
     * non-empty TextView, buttons included, prints one line.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
