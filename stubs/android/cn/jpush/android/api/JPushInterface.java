// Stand-in for the JPush push-service SDK (not served by any registry). Plain: no push service is here; it keeps
// the alias the app sets, until the app deletes it.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static String alias;

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
    }
}
