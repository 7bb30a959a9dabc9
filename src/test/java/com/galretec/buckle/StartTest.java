/*
 * Exercises MainActivity under Robolectric against the BackendServer that TestBackend runs,
 * covering the home tab with its lists, the other three tabs, the merchant-entry column, an
 * unknown token and a failed first area list. setUp resets the process-wide state. Each test then
 * logs in, sets a bad token or takes the network down before the activity is built, so the
 * requests made on start already see that state. startAtNanshan is the shared launch, and
 * assertions read visible texts through TestBackend.texts after waitFor has run the main looper.
 */
package com.galretec.buckle;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.galretec.buckle.fragments.HomeFragment;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.ui.LoginActivity;
import com.galretec.buckle.ui.MainActivity;
import com.galretec.buckle.ui.SellerCentreActivity;
import com.galretec.buckle.ui.SellerStationed2Activity;
import com.galretec.buckle.utils.RetrofitUtils;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import static com.galretec.buckle.TestBackend.texts;
import static com.galretec.buckle.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: MainActivity with its four tabs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // Must come before any activity is built: it rebinds the local user store to this test's
        // files and points the base URL back at the running server, undoing a networkDown left by
        // an earlier test.
        TestBackend.reset();
    }

    /** Starts the app as its launcher does; the device's location fix arrives once the area list is in. */
    static MainActivity startAtNanshan() throws Exception {
        // Granted before setup, so the permission is already held when the screens start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() runs create, start and resume, so the fragments exist on return; network answers
        // still arrive later on the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor runs the main looper until the app has stored the area list in this file; only
        // then is the fix handed over, keeping the order the method's comment describes.
        waitFor(() -> activity.getFileStreamPath("uniPayArea.prop").exists());
        // The first fragment of the manager is taken as the home tab; the cast fails if another
        // fragment comes first.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The listener is private, so it is read by reflection; renaming the field in HomeFragment
        // makes this throw NoSuchFieldException.
        Field f = HomeFragment.class.getDeclaredField("locationListener");
        f.setAccessible(true);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(22.5334);
        fix.setLongitude(113.9305);
        fix.setProvince("广东省");
        fix.setCity("深圳市");
        fix.setDistrict("南山区");
        // Error code 0 marks the fix as successful; the district set above is the text the home
        // test later finds on screen.
        fix.setErrorCode(0);
        ((AMapLocationListener) f.get(home)).onLocationChanged(fix);
        // idleFor also advances the looper clock one second, so delayed work posted after the fix
        // runs before the activity is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void homeShowsTheNearestStoresIndustriesAndNoticesAndEachTabItsContent() throws Exception {
        // Logged in before start so the first requests carry the token; the returned row is kept
        // to compare the invite code later.
        java.util.Map<String, Object> user = TestBackend.loggedInUser();
        MainActivity activity = startAtNanshan();
        View root = activity.findViewById(R.id.fr_main_container);
        // The first store's name showing means the nearby list answer has been bound.
        waitFor(() -> texts(root).contains("湘味小馆"));
        List<String> home = texts(root);
        // The list as the failure message prints every visible text when a check fails.
        assertTrue(home.toString(), home.contains("南山区") && home.contains("美食") && home.contains("商家入驻"));
        // The notice ticker shows the stand-in's notices in turn.
        assertTrue(home.toString(), home.contains("布扣平台上线公告") || home.contains("商家入驻流程说明")
                || home.contains("年终优惠券活动"));
        // Nearest first; a store of another city is not listed.
        assertTrue(home.indexOf("湘味小馆") < home.indexOf("海底火锅"));
        assertTrue(!home.contains("天河烧腊"));

        activity.findViewById(R.id.btn_menu_mall).performClick();
        waitFor(() -> texts(root).contains("收款码立牌"));
        activity.findViewById(R.id.btn_menu_friend).performClick();
        // The friend tab writes the invite code after an ASCII colon and the me tab after a
        // full-width one, so each wait uses its own format.
        waitFor(() -> texts(root).contains("邀请码:" + user.get("invite_code")));
        activity.findViewById(R.id.btn_menu_me).performClick();
        // Lets the me tab's delayed work run on the advanced clock before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> texts(root).contains("邀请码：" + user.get("invite_code")));
    }

    /** The home column of merchant entry follows the user's state: apply, then the seller centre. */
    @Test
    public void theMerchantColumnOpensTheApplicationAndAMerchantsTheSellerCentre() throws Exception {
        java.util.Map<String, Object> user = TestBackend.loggedInUser();
        // With an id card on the row, the click below is expected to open
        // SellerStationed2Activity.
        user.put("idcard", "440305199001011234");
        // The Gson round trip turns the map into PersonalInfo by matching field names, and the
        // result is saved as the device's logged-in user.
        RetrofitUtils.updateLoginLocalInfo(RuntimeEnvironment.getApplication(),
                new Gson().fromJson(new Gson().toJson(user), PersonalInfo.class));
        MainActivity activity = startAtNanshan();
        View root = activity.findViewById(R.id.fr_main_container);
        waitFor(() -> texts(root).contains("商家入驻"));
        // The helper clicks every TextView whose whole text matches, not just the first one.
        click(root, "商家入驻");
        // getNextStartedActivity pops the intent, so the later call sees only the seller-centre
        // start.
        assertEquals(SellerStationed2Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A refresh still ending would swallow the next one.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // refreshLayout is read by reflection; waiting until it has stopped refreshing lets the
        // next refresh take effect.
        waitFor(() -> !TestBackend.<SmartRefreshLayout>field(home, "refreshLayout").isRefreshing());
        // Changing the row returned by newUser changes what the server answers next, so the
        // refresh below finds the user marked as a merchant.
        user.put("is_shoper", "1");
        home.performRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> texts(root).contains("商户中心"));
        click(root, "商户中心");
        assertEquals(SellerCentreActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Walks depth first and compares the full text with equals; views that are neither a matching
     * TextView nor a group are passed over.
     */
    private static void click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void anExpiredLoginShowsTheDialogAndConfirmOpensLogin() throws Exception {
        // A token the server does not know, set before start so the first authenticated request is
        // rejected.
        GalreTecApplication.setToken(RuntimeEnvironment.getApplication(), "no-such-token");
        MainActivity activity = startAtNanshan();
        // getLatestDialog is null until a dialog has been created, hence both checks.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("账号已失效,请重新登录", ((TextView) dialog.findViewById(R.id.tv_dialog_msg_info)).getText().toString());
        dialog.findViewById(R.id.btnConfirm_exit).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Confirming clears the stored token to the empty string before LoginActivity opens.
        assertEquals("", GalreTecApplication.token);
    }

    @Test
    public void aFirstStartWhoseAreaListFailsSaysSo() {
        // Set before the activity is built, so the very first area list request gets a 404 under
        // the changed base URL.
        TestBackend.networkDown();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The constant is on the left of equals, so a null toast text before any toast simply
        // keeps the wait going.
        waitFor(() -> "网络异常,请稍后重试".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }
}
