package com.galretec.buckle.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.server.BackendServer;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What the wallet tests share: a logged-in user kept on the device, screens, texts and lists. */
final class Wallet {

    private Wallet() {
    }

    static BackendServer server() {
        return TestBackend.server();
    }

    /** A new logged-in user with these fields changed ("account_money", "88.00", ...), kept on the device too. */
    static Map<String, Object> logIn(String... fieldsAndValues) {
        Map<String, Object> user = TestBackend.loggedInUser();
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
            user.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        Gson gson = new Gson();
        PersonalInfo info = gson.fromJson(gson.toJson(user), PersonalInfo.class);
        GalreTecApplication app = (GalreTecApplication) RuntimeEnvironment.getApplication();
        app.getDataManager(app).updateLocalUser("user_info", info);
        return user;
    }

    /**
     * Runs the main looper, its clock going on (the lists' pull-to-refresh animates), until the
     * condition holds; fails after 10 s.
     */
    static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            org.junit.Assert.assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The text of a view of the latest dialog showing that view ("" when there is none). */
    static String dialogText(int id) {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
                return ((TextView) shown.get(i).findViewById(id)).getText().toString();
            }
        }
        return "";
    }

    /** The rows a list shows, laid out. */
    static int rows(Activity screen, int listId) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text of a view in row position of a list. */
    static String rowText(Activity screen, int listId, int position, int id) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    static void clickRow(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Clicks the view showing text (or its nearest clickable parent) under root, once it shows. */
    static boolean clickText(android.view.View root, String text) {
        waitFor(() -> find(root, text) != null);
        return clickShown(root, text);
    }

    /** Clicks the view showing text (or its nearest clickable parent) under root, as it is now. */
    static boolean clickShown(android.view.View root, String text) {
        android.view.View found = find(root, text);
        while (found != null && !found.isClickable()) {
            found = found.getParent() instanceof android.view.View ? (android.view.View) found.getParent() : null;
        }
        return found != null && found.performClick();
    }

    private static android.view.View find(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A private field of a screen (its popups are kept there). */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
