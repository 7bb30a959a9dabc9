package com.galretec.buckle;

import android.os.Looper;

import com.galretec.buckle.server.BackendServer;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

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
            // The picture selector ignores a tap that comes soon after the last one, in any test.
            f = Class.forName("com.luck.picture.lib.tools.DoubleUtils").getDeclaredField("lastClickTime");
            f.setAccessible(true);
            f.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppConfig.curSource = 0;
        AppConfig.curSourceDistrict = 0;
        server();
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
}
