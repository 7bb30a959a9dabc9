package com.galretec.buckle.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The screens draw under a transparent status bar and pad their top by its height. Also the
 * \\uXXXX form of text, one escape per UTF-16 unit, and back.
 */
public class StatusUtils {

    public static String string2Unicode(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            sb.append(String.format("\\u%04x", (int) s.charAt(i)));
        }
        return sb.toString();
    }

    public static String unicode2String(String unicode) {
        StringBuilder sb = new StringBuilder();
        for (String hex : unicode.split("\\\\u")) {
            if (!hex.isEmpty()) {
                sb.append((char) Integer.parseInt(hex, 16));
            }
        }
        return sb.toString();
    }

    public static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Dark status bar text on light screens (isLight), light text otherwise. */
    public static void setStatusTextColor(boolean isLight, Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** Lays the screen under the status bar; fullScreen hides it, isLight darkens its text. */
    public static void setStatusBar(Activity activity, boolean fullScreen, boolean isLight) {
        if (fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setStatusTextColor(isLight, activity);
    }
}
