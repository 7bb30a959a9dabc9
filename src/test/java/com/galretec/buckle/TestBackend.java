package com.galretec.buckle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.server.BackendServer;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests' side of the app: the backend stand-in on a free port of this machine, and waiting for its answers. */
public final class TestBackend {

    private static BackendServer server;
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    private TestBackend() {
    }

    /** The one stand-in of this test run; RetrofitUtils is pointed at it. */
    public static synchronized BackendServer server() {
        if (server == null) {
            try {
                server = new BackendServer(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("buckle.base.url", server.baseUrl());
        }
        return server;
    }

    /**
     * Call first in each test (@Before): the app's process-wide state starts anew as in a new
     * process (the local user store is reopened for this test's files, flows start from nowhere,
     * the picture selector takes the first tap).
     */
    public static void reset() {
        try {
            java.lang.reflect.Field f = com.galretec.buckle.db.DataManagerImpl.class.getDeclaredField("mDataManager");
            f.setAccessible(true);
            f.set(null, null);
            // Bound to this test's files now, before a late background write of an earlier test can
            // bind it to that test's, which are gone.
            com.galretec.buckle.db.DataManagerImpl.getDataManagerInstance(RuntimeEnvironment.getApplication());
            // The picture selector ignores a tap that comes soon after the last one, in any test.
            f = Class.forName("com.luck.picture.lib.tools.DoubleUtils").getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.curSource = 0;
        AppConfig.curSourceDistrict = 0;
        System.setProperty("buckle.base.url", server().baseUrl());
    }

    /** From now until the next reset(), the app's requests fail as without a network (404 under this base). */
    public static void networkDown() {
        System.setProperty("buckle.base.url", server().baseUrl() + "down/");
    }

    /** A phone number no other test has used in this run. */
    public static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet());
    }

    /** A new user of the stand-in, logged in as the app keeps a login: its token in GalreTecApplication. */
    public static Map<String, Object> loggedInUser() {
        Map<String, Object> user = server().newUser(newPhone(), "abc12345", "");
        GalreTecApplication.setToken(RuntimeEnvironment.getApplication(), server().login(user));
        return user;
    }

    /** Runs the main looper (where the app's answers arrive) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        server();
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Like waitFor, but the main looper's clock goes on (animations, delayed work) 50 ms a round; fails after 15 s. */
    public static void waitForRunning(BooleanSupplier condition) {
        server();
        long end = System.currentTimeMillis() + 15000;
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

    /** Runs the main looper's due work, its clock standing. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new logged-in user with these fields changed ("paypass", "1", ...), kept on the device too. */
    public static Map<String, Object> logIn(String... fieldsAndValues) {
        Map<String, Object> user = loggedInUser();
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
            user.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        storeUser(user);
        return user;
    }

    /** Keeps the user row on the device as the app keeps its user (user_info). */
    public static void storeUser(Map<String, Object> user) {
        Gson gson = new Gson();
        GalreTecApplication app = (GalreTecApplication) RuntimeEnvironment.getApplication();
        app.getDataManager(app).updateLocalUser("user_info", gson.fromJson(gson.toJson(user), PersonalInfo.class));
    }

    /** The user as the device keeps it. */
    public static PersonalInfo localUser() {
        GalreTecApplication app = (GalreTecApplication) RuntimeEnvironment.getApplication();
        return app.getDataManager(app).getUserInfo();
    }

    /** The stand-in's merchant_shops row of the user's shop. */
    public static Map<String, Object> shopOf(Map<String, Object> user) {
        return server().find("merchant_shops", "user_id", user.get("user_id"));
    }

    /** A form as the app sends it: the app's token, then these fields. */
    public static Map<String, String> form(String... keysAndValues) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("token", GalreTecApplication.token);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return form;
    }

    /** Starts the screen with the intent the app builds for it. */
    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Starts the screen (created, started, resumed) with this intent. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * WeChat's answer (WeChat is not installed here): sent through the SDK's channel, as WeChat
     * sends it, to the app's entry activity, which runs it.
     */
    public static void weChatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        answer.targetClassName = entry.getName();
        answer.bundle = bundle;
        answer.launchMode = 0; // started as it is, not through a PendingIntent
        MMessageActV2.send(RuntimeEnvironment.getApplication(), answer);
        start(entry, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        idle();
    }

    /** The screen the activity started last. */
    public static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The text a TextView of the screen shows. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text a TextView under root shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sets the text of a TextView (an EditText) of the screen. */
    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Clicks a view of the screen, then runs the main looper's due work. */
    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** The visible texts under a view, in screen order. */
    public static List<String> texts(View view) {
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

    /** The first view under root showing this text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first list (RecyclerView) under root, or null. */
    public static RecyclerView findList(View root) {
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

    /** The message of the message dialog shown last ("" when none shows). */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView info = dialog == null ? null : dialog.findViewById(R.id.tv_dialog_msg_info);
        return info == null || !dialog.isShowing() ? "" : info.getText().toString();
    }

    /** A private field of an object (a screen's popups, its refresh layout). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
