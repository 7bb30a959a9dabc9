package com.galretec.buckle.paypassword;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.beans.PersonalInfo;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** A logged-in user of the stand-in, kept on the device as the app keeps its user (user_info). */
public final class LocalUser {

    private LocalUser() {
    }

    /** A new logged-in user with these fields changed ("paypass", "1", ...), stored on the device too. */
    public static Map<String, Object> logIn(String... fieldsAndValues) {
        Map<String, Object> user = TestBackend.loggedInUser();
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
            user.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        Gson gson = new Gson();
        PersonalInfo info = gson.fromJson(gson.toJson(user), PersonalInfo.class);
        app().getDataManager(app()).updateLocalUser("user_info", info);
        return user;
    }

    /** The user as the device keeps it. */
    public static PersonalInfo local() {
        return app().getDataManager(app()).getUserInfo();
    }

    private static GalreTecApplication app() {
        return (GalreTecApplication) RuntimeEnvironment.getApplication();
    }
}
