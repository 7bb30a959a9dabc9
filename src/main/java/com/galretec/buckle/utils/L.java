/*
 * Writes error-level messages to the Android log under the given tag.
 */
package com.galretec.buckle.utils;

import android.util.Log;

/** Log shorthand. */
public class L {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
