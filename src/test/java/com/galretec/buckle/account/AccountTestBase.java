package com.galretec.buckle.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.galretec.buckle.TestBackend.click;
import static org.robolectric.Shadows.shadowOf;

/** What the account tests share: the stand-in, screens started as the app starts them, typing, clicking, the dialogs shown. */
abstract class AccountTestBase {

    protected BackendServer server;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startBackend() {
        TestBackend.reset();
        server = TestBackend.server();
        GalreTecApplication.setToken(RuntimeEnvironment.getApplication(), "");
    }

    /** Screens that register on EventBus are destroyed, so that no later test reaches them. */
    @After
    public void destroyScreens() {
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed by the app itself
            }
        }
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** A user of the stand-in who logged in, with the profile saved on the device as the login screen saves it. */
    protected Map<String, Object> loggedInUser() {
        Map<String, Object> user = TestBackend.loggedInUser();
        PersonalInfo info = new PersonalInfo();
        info.setTelephone(String.valueOf(user.get("telephone")));
        info.setNickname(String.valueOf(user.get("nickname")));
        info.setRealname("");
        info.setIdcard("");
        info.setWechat_openid(String.valueOf(user.get("wechat_openid")));
        info.setQq_openid(String.valueOf(user.get("qq_openid")));
        ((GalreTecApplication) RuntimeEnvironment.getApplication()).getDataManager(RuntimeEnvironment.getApplication())
                .updateLocalUser("user_info", info);
        return user;
    }

    /** The text of the message dialog shown last, or null. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        TextView tv = d.findViewById(R.id.tv_dialog_msg_info);
        if (tv == null) {
            tv = d.findViewById(R.id.tv_dialog_msg_info2);
        }
        return tv == null ? null : tv.getText().toString();
    }

    /** Presses the confirm button of the message dialog shown last. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm_exit).performClick();
        TestBackend.waitFor(() -> true);
    }

    /** Waits for the screen to start another one and gives its intent. */
    protected static Intent waitForStarted(Activity a) {
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Asks for an SMS code by clicking and waits until the stand-in sent one to the phone. */
    protected String askCode(Activity a, int id, String phone) {
        String before = server.lastSms(phone);
        click(a, id);
        TestBackend.waitFor(() -> server.lastSms(phone) != null && !server.lastSms(phone).equals(before));
        return server.lastSms(phone);
    }
}
