/*
 * Helpers shared by the coupon tests. logIn resets the backend and logs in a user with a balance
 * and a pay password, and hold and post reach the backend over HTTP as that user. start records
 * each screen it sets up so that finishAll can destroy them after a test, and the remaining
 * helpers read dialogs, money and RecyclerView rows. The started list is static and shared by
 * every test in the process, so finishAll must run after each test. post uses whatever token
 * GalreTecApplication holds, so it acts as the user only after logIn.
 */
package com.galretec.buckle.coupons;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.TestBackend;
import com.google.gson.Gson;
import com.jungly.gridpasswordview.GridPasswordView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.galretec.buckle.TestBackend.server;
import static org.junit.Assert.assertEquals;

/** What the coupon and paying tests share: a user with a balance and a pay password, screens, and the stand-in. */
final class Coupons {

    /**
     * Six digits, the length typePassword enters into the grid box; logIn stores it for the user
     * and hold pays with it.
     */
    static final String PAY_PASSWORD = "135790";
    private static final Gson GSON = new Gson();
    /** The screens a test started, destroyed after it (their timers stop). */
    static final List<ActivityController<?>> started = new ArrayList<>();

    private Coupons() {
    }

    /** A new logged-in user with the balance and the pay password PAY_PASSWORD, kept on the device too. */
    static Map<String, Object> logIn(String balance, String... fieldsAndValues) {
        TestBackend.reset();
        // The defaults come first and the caller's pairs after them, all as field, value, field,
        // value.
        List<String> fields = new ArrayList<>(Arrays.asList("account_money", balance, "paypass", "1", "pay_password", PAY_PASSWORD));
        fields.addAll(Arrays.asList(fieldsAndValues));
        return TestBackend.logIn(fields.toArray(new String[0]));
    }

    /** The user gets a store coupon through the stand-in's own paths (ordered, paid from the balance); its user_coupons row. */
    static Map<String, Object> hold(Map<String, Object> user, String storeCouponId) {
        Map<String, Object> order = post("shop/coupon_get.html", "coupon_id", storeCouponId, "buy_num", "1");
        // The backend's success status is the string "0000"; the whole answer is the assertion
        // message, so a refusal shows why it failed.
        assertEquals(order.toString(), "0000", order.get("status"));
        // The coupon_get answer names the new order couponId; coupon_pay takes that id back and
        // user_coupons stores it as order_id.
        String orderId = (String) ((Map<?, ?>) order.get("info")).get("couponId");
        Map<String, Object> paid = post("unipay/coupon_pay.html", "couponId", orderId, "payment", "account", "password", PAY_PASSWORD);
        assertEquals(paid.toString(), "0000", paid.get("status"));
        return server().find("user_coupons", "order_id", orderId);
    }

    /** A form post to the stand-in as the app's user (its token); the JSON answer. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> post(String path, String... fieldsAndValues) {
        return postAs(GalreTecApplication.token, path, fieldsAndValues);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> postAs(String token, String path, String... fieldsAndValues) {
        try {
            // The token leads the body unencoded, and only values are URL-encoded while names go
            // in as given. For ("coupon_id", "7001") the body is token=<token>&coupon_id=7001. A
            // trailing name without a value is dropped by the i + 1 < length check.
            StringBuilder body = new StringBuilder("token=" + token);
            for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
                body.append('&').append(fieldsAndValues[i]).append('=').append(URLEncoder.encode(fieldsAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for an error status, which reaches the caller as
            // IllegalStateException. Gson reads the JSON object as a map whose numbers are
            // Doubles, so statuses are compared as the strings the backend sends.
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return GSON.fromJson(in, Map.class);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its views exist on return.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    static void finishAll() {
        for (ActivityController<?> c : started) {
            // Screens the test already destroyed are skipped, and the list is emptied so the next
            // test starts fresh.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        started.clear();
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText(int id) {
        Dialog d = dialog();
        // Returns "" rather than null when no dialog has been shown or it lacks the view, so the
        // result can be compared inside a wait.
        return d == null || d.findViewById(id) == null ? "" : ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Types the six digits into the pay-password box of the latest dialog; that dialog. */
    static Dialog typePassword(int boxId, String password) {
        Dialog d = dialog();
        GridPasswordView box = d.findViewById(boxId);
        ((EditText) box.getChildAt(0)).setText(password);
        return d;
    }

    static String money(Map<String, Object> user) {
        return String.valueOf(user.get("account_money"));
    }

    /** The list laid out; its row count. */
    static int rows(RecyclerView list) {
        // A RecyclerView creates view holders only on layout, so the list is measured and laid out
        // at 1080 by 5000 pixels before anything is read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    static View row(RecyclerView list, int position) {
        rows(list);
        // Lays the list out first; the holder is null, and this line throws, for a position
        // outside the laid-out area.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
