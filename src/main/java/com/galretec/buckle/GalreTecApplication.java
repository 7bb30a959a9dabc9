package com.galretec.buckle;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.galretec.buckle.db.DataManager;
import com.galretec.buckle.db.DataManagerImpl;
import com.galretec.buckle.utils.RetrofitUtils;

/**
 * The application: the login token (kept in preferences and loaded at start), the local user
 * store, and the current city that the home tab and the store lists use.
 */
public class GalreTecApplication extends Application {

    private static final String PREFS = "galretec";

    /** The login token every call sends; empty when nobody is logged in. */
    public static String token = "";

    @Override
    public void onCreate() {
        super.onCreate();
        token = prefs(this).getString("token", "");
        RetrofitUtils.baseUrl = getString(R.string.base_url);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setToken(Context context, String newToken) {
        token = newToken == null ? "" : newToken;
        prefs(context).edit().putString("token", token).apply();
    }

    public DataManager getDataManager(Context context) {
        return DataManagerImpl.getDataManagerInstance(context.getApplicationContext());
    }

    /** Ids of the current district as "province,city,county". */
    public static String getCurrentCityID(Context context) {
        return prefs(context).getString("current_city_id", "");
    }

    /** Names of the current district as "province,city,county". */
    public static String getCurrentCityName(Context context) {
        return prefs(context).getString("current_city_name", "");
    }

    /** The last location fix as "latitude,longitude". */
    public static String getCurrentCityLocation(Context context) {
        return prefs(context).getString("current_city_location", "");
    }

    public static void setCurrentCity(Context context, String ids, String names) {
        prefs(context).edit().putString("current_city_id", ids).putString("current_city_name", names).apply();
    }

    public static void setCurrentCityLocation(Context context, String location) {
        prefs(context).edit().putString("current_city_location", location).apply();
    }

    /** The district chosen in the city picker, as the picker returned it. */
    public static String getCityPicker(Context context) {
        return prefs(context).getString("city_picker", "");
    }

    public static void setCityPicker(Context context, String city) {
        prefs(context).edit().putString("city_picker", city).apply();
    }
}
