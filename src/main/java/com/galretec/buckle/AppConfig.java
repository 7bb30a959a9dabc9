package com.galretec.buckle;

import android.os.Environment;

import java.io.File;

/** Where a multi-screen flow started, so that its last screen knows where to go back to. */
public class AppConfig {

    /** The screen that opened the pay-password flow (0 = settings). */
    public static int curSource = 0;

    /** The screen that opened the district pickers. */
    public static int curSourceDistrict = 0;

    /** The folder where posters and QR codes are saved. */
    public static String getDefaultSharePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Buckle");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
