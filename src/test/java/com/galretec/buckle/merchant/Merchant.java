package com.galretec.buckle.merchant;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galretec.buckle.R;
import com.galretec.buckle.TestBackend;
import com.galretec.buckle.beans.CityPickerData;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.server.MerchantApi;
import com.galretec.buckle.services.ConfigIntentService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import static com.galretec.buckle.TestBackend.click;
import static com.galretec.buckle.TestBackend.server;
import static com.galretec.buckle.TestBackend.withText;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the merchant tests share: the app's configuration files, a merchant, and working the forms as a user does. */
final class Merchant {

    private Merchant() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A logged-in user with the files the app's start leaves: ConfigIntentService's seller config
     * and merchant categories, and HomeFragment's area file (stored as HomeFragment stores it).
     */
    static Map<String, Object> userWithConfig() throws IOException {
        TestBackend.reset();
        Map<String, Object> user = TestBackend.loggedInUser();
        Robolectric.buildIntentService(ConfigIntentService.class, new Intent(app(), ConfigIntentService.class))
                .create().handleIntent();
        CityPickerData areas = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayArea(new LinkedHashMap<>()).toBlocking().first();
        Properties properties = new Properties();
        properties.setProperty("uniPayArea", new Gson().toJson(areas.getInfo()));
        try (OutputStream out = app().openFileOutput("uniPayArea.prop", Context.MODE_PRIVATE)) {
            properties.storeToXML(out, "uniPayArea");
        }
        return user;
    }

    /** A user whose application the staff accepted: a merchant whose store waits for its set-up. */
    static Map<String, Object> merchant() throws IOException {
        Map<String, Object> user = userWithConfig();
        Map<String, Object> application = new java.util.concurrent.ConcurrentHashMap<>();
        String[][] fields = {{"mer_name", "深圳市南山区湘味餐饮店"}, {"mer_sname", "湘味餐饮南山分店"},
                {"cont_mobile", "13800000000"}, {"mer_province", "44"}, {"mer_city", "4403"},
                {"mer_area", "440305"}, {"mer_addr", "科技园南路18号"}, {"status", "0"}};
        for (String[] f : fields) {
            application.put(f[0], f[1]);
        }
        application.put("user_id", user.get("user_id"));
        server().table("merchant_applications").add(application);
        MerchantApi.review(server(), (String) user.get("user_id"), null);
        return user;
    }

    /** Waits until the loading dialog the screen opened at its start has gone. */
    static void loaded() {
        Dialog loading = ShadowDialog.getLatestDialog();
        TestBackend.waitFor(() -> loading == null || !loading.isShowing());
    }

    /** In the list pop-up just shown: taps the row, then 确定. */
    static void popupChoose(int row) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(popup);
        View content = popup.getContentView();
        ListView list = content.findViewById(R.id.lv_popup_station_column);
        list.performItemClick(null, row, row);
        content.findViewById(R.id.tv_popup_station_certain).performClick();
    }

    /** In the picker dialog just shown (the pickerview stand-in): 确定, taking what its wheels show. */
    static void pickerConfirm() {
        Dialog picker = ShadowDialog.getLatestDialog();
        withText(picker.getWindow().getDecorView(), "确定").performClick();
    }

    /** The area pickers' last step: the chosen area kept in DistrictInfo, then the event the form waits for. */
    static void areaChosen(Object event, String provinceId, String provinceName, String cityId, String cityName,
                           String countyId, String countyName) {
        DistrictInfo district = DistrictInfo.getDistrictInstance();
        district.setProvinceId(provinceId);
        district.setProvinceName(provinceName);
        district.setCityId(cityId);
        district.setCityName(cityName);
        district.setCountyId(countyId);
        district.setCountyName(countyName);
        EventBus.getDefault().post(event);
    }

    /** Taps a photo, and hands the gallery's answer back: one picture, compressed as the screen asks. */
    static void pickPhoto(Activity screen, int id) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Field last = Class.forName("com.luck.picture.lib.tools.DoubleUtils").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        click(screen, id);
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("the gallery did not open", gallery);
        LocalMedia media = new LocalMedia();
        media.setPath(photo());
        media.setCompressed(true);
        media.setCompressPath(photo());
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new java.util.ArrayList<>(Collections.singletonList(media))));
    }

    /** A small picture file on the device. */
    static String photo() throws IOException {
        File file = new File(app().getCacheDir(), "photo.jpg");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xFF1E88E5);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        return file.getAbsolutePath();
    }
}
