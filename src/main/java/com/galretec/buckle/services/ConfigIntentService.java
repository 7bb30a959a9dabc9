/*
 * Runs on the IntentService worker thread, so onHandleIntent can block on each request in turn:
 * seller config first, then merchant categories, both sent with the application's static token.
 * For each reply whose status is "0000", store re-serialises its info with Gson and writes it,
 * replacing the previous file. Any other status leaves the old file in place. The two requests sit
 * in separate try blocks, so a failure in the first still lets the second run.
 */
package com.galretec.buckle.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.beans.SellerStationConfigData;
import com.galretec.buckle.beans.UniPayCategoryData;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Fetches the configuration that the screens read from files: the store filters and industries
 * (sellerConfig.prop, key "sellerConfig") and the merchant categories (uniPayCategory.prop, key
 * "uniPayCategory"), each as JSON in an XML properties file.
 */
public class ConfigIntentService extends IntentService {

    public ConfigIntentService() {
        super("ConfigIntentService");
    }

    /**
     * Starts the service with a bare intent; onHandleIntent reads nothing from it.
     */
    public static void startActionBaz(Context context, String param1, String param2) {
        context.startService(new Intent(context, ConfigIntentService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        try {
            // toBlocking().first() waits for the first reply; an error or an empty stream comes
            // out as a RuntimeException, which the catch below only prints.
            SellerStationConfigData config = service.sellerConfig(params).toBlocking().first();
            if ("0000".equals(config.getStatus())) {
                store("sellerConfig", new Gson().toJson(config.getInfo()));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        }
        try {
            UniPayCategoryData category = service.uniPayShopCategory(params).toBlocking().first();
            if ("0000".equals(category.getStatus())) {
                store("uniPayCategory", new Gson().toJson(category.getInfo()));
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        }
    }

    private void store(String key, String json) throws IOException {
        try (FileOutputStream out = openFileOutput(key + ".prop", MODE_PRIVATE)) {
            Properties properties = new Properties();
            properties.setProperty(key, json);
            properties.storeToXML(out, key);
        }
    }
}
