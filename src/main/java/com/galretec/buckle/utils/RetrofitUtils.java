package com.galretec.buckle.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.CountyInfo2;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.ProvinceInfo2;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit of the app's backend. Its address is the string resource base_url (set at start);
 * the system property "buckle.base.url" overrides it.
 */
public class RetrofitUtils {

    public static String baseUrl = "";

    private static RetrofitUtils instance;

    private final Retrofit retrofit;

    private RetrofitUtils(String url) {
        retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitUtils getInstance() {
        String url = System.getProperty("buckle.base.url", baseUrl);
        if (instance == null || !instance.retrofit.baseUrl().toString().equals(url)) {
            instance = new RetrofitUtils(url);
        }
        return instance;
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /** Only ordinary users ("00") and "02" users may scan, buy coupons and pay from the balance. */
    public static boolean checkIsCurRole(GalreTecApplication app, Context context) {
        PersonalInfo info = app.getDataManager(context).getUserInfo();
        String role = info == null ? null : info.getUser_type();
        return TextUtils.equals("00", role) || TextUtils.equals("02", role);
    }

    /**
     * Keeps the location fix as the current city: the ids and names of its province, city and
     * district, looked up by name in the area tree, and "latitude,longitude".
     */
    public static void setCurrentShareprer(Context context, List<ProvinceInfo2> list, AMapLocation location) {
        GalreTecApplication.setCurrentCityLocation(context, location.getLatitude() + "," + location.getLongitude());
        if (list == null) {
            return;
        }
        for (ProvinceInfo2 province : list) {
            if (!TextUtils.equals(province.getName(), location.getProvince()) || province.getChildren() == null) {
                continue;
            }
            for (CityInfo2 city : province.getChildren()) {
                if (!TextUtils.equals(city.getName(), location.getCity()) || city.getChildren() == null) {
                    continue;
                }
                for (CountyInfo2 county : city.getChildren()) {
                    if (TextUtils.equals(county.getName(), location.getDistrict())) {
                        GalreTecApplication.setCurrentCity(context,
                                province.getId() + "," + city.getId() + "," + county.getId(),
                                province.getName() + "," + city.getName() + "," + county.getName());
                        return;
                    }
                }
            }
        }
    }

    /** Keeps the logged-in user's profile in the local store. */
    public static void updateLoginLocalInfo(Context context, PersonalInfo personalInfo) {
        GalreTecApplication app = (GalreTecApplication) context.getApplicationContext();
        app.getDataManager(context).updateLocalUser("user_info", personalInfo);
    }
}
