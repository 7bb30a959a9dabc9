/*
 * Lets the user pick a region, either by tapping a county in a sticky-header list or by tapping
 * the device's located position, and returns the choice to the caller as an activity result. On
 * creation it sizes the status bar strip, wires the views and shows the previously saved region.
 * It then starts a network request for area data and a one-shot AMap location fix; the fix needs
 * the fine-location permission, which is requested through EasyPermissions if missing. Location
 * results, permission results and returns from the settings screens all lead back to initLocation
 * and startLocation. onDestroy cancels the request and frees the location client.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.CityPickerAdapter3;
import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.CityPickerData;
import com.galretec.buckle.beans.CountyInfo2;
import com.galretec.buckle.interfaces.OnCityPickerItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.TipsDialog;

import java.util.LinkedHashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The activity is its own click listener for the toolbar back button and the location text, and
 * its own EasyPermissions callback target.
 */
public class CityPickerActivity3 extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private StickyListHeadersListView expandableListView;
    private TextView locationTv;
    /**
     * Intent extra key under which a picked county is returned, as a full-width-colon-joined
     * string.
     */
    public static final String KEY_CITY_PICKER = "picker_city";
    private CityPickerAdapter3 cityPickerAdapter;
    private Subscription myMainInfoSubscribe;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Location state: longitude and latitude are stored as strings from the last successful fix,
     * and the dialog is built once in createGpsDialog.
     */
    private boolean mFirstFix = false;
    private String mLongitude = "";
    private String mLatitude = "";
    private TipsDialog gpsDialog;
    /**
     * Names gathered across list clicks; a county click reads all three, so the city click must
     * come first for curCityName to be current.
     */
    private String curProvinceName = "";
    private String curCityName = "";
    private String curCountyName = "";
    /**
     * Receives list item clicks: a city click only records its name, while a county click
     * completes the pick and closes the screen.
     */
    private OnCityPickerItemClickListener itemClickListener = new OnCityPickerItemClickListener() {

        @Override
        public void onCityItemClick(CityInfo2 cityInfo2) {
            curCityName = cityInfo2.getName();
        }

        @Override
        public void onCountyItemClick(CountyInfo2 countyInfo2) {
            // Joins province, city, county and county id with the full-width colon, e.g.
            // "P：C：D：15", and returns it under KEY_CITY_PICKER with RESULT_OK.
            curCountyName = countyInfo2.getName();

            CharSequence concat = TextUtils.concat(curProvinceName, "：",
                    curCityName, "：", curCountyName, "：", countyInfo2.getId());
            String string = concat.toString();

            Intent intent = new Intent();
            intent.putExtra(KEY_CITY_PICKER, string);

            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker3);

        // Order matters: the views must exist before location callbacks write into locationTv, and
        // gpsDialog is built here too, before any fix is likely to arrive.
        initStatusBar();
        iniWidgets();
        initMyLocation();
        createGpsDialog();
    }

    private void iniWidgets() {

        TextView tv_title = findViewById(R.id.tv_toolbar_title);
        tv_title.setText("地区选择");

        TextView btn_back = findViewById(R.id.btn_toolbar_back);
        btn_back.setOnClickListener(this);

        locationTv = findViewById(R.id.tv_cityPicker_position);
        locationTv.setOnClickListener(this);
        TextView select = findViewById(R.id.tv_cityPicker_select);
        expandableListView = findViewById(R.id.recycler_sellerCentre_profitMoney111);

        // The saved pick uses the same colon-joined form as the result string, so the first three
        // segments are province, city and county; a non-empty value is expected to hold at least
        // three segments.
        String cityPicker = GalreTecApplication.getCityPicker(this);

        if (!TextUtils.isEmpty(cityPicker)) {
            String[] split = TextUtils.split(cityPicker, "：");
            // For "P：C：D：15" this shows "P\tC\tD", dropping the id.
            CharSequence concat = TextUtils.concat(split[0], "\t", split[1], "\t", split[2]);
            select.setText(concat);
        }


        getMyMainInfo();
    }

    /**
     * Makes the status bar text dark and stretches the status_bar view to the system status bar
     * height, so the content starts below it.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout status_bar = findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) status_bar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        status_bar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back: {
                finish();
                break;
            }
            // Tapping the location text ends the screen with custom result code 38 and no data,
            // whatever the location text currently shows.
            case R.id.tv_cityPicker_position:
                setResult(38);
                finish();
                break;
        }
    }

    private void getMyMainInfo() {

        // The request is sent with an empty parameter map; it runs on the io scheduler and
        // delivers on the main thread so Toasts and dialogs can be shown.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);

        // The subscription is kept so onDestroy can cancel it if the activity closes before the
        // response arrives.
        myMainInfoSubscribe = service
                .uniPayArea(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CityPickerData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(CityPickerActivity3.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CityPickerData s) {

                        // Status "0000" is success, "0002" triggers the login-expired dialog, and
                        // any other status shows the server's message.
                        if ("0000".equals(s.getStatus())) {
                            s.getInfo();
                        } else if (TextUtils.equals("0002", s.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(CityPickerActivity3.this, s.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (122 == requestCode) {
            initLocation();
            startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (122 == requestCode) {
            Toast.makeText(CityPickerActivity3.this, "请允许获取您的位置的权限", Toast.LENGTH_SHORT).show();
        }

        // If the user chose never to ask again, only the system app settings screen can grant the
        // permission, and onActivityResult handles the return.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch to onPermissionsGranted, onPermissionsDenied
        // and the annotated locationTask.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(CityPickerActivity3.this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Handles each fix: success shows province, city and district separated by tabs with the dwtb
     * icon, and any failure shows the retry text with the lsddw icon.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {// 成功定位

                    double longitude = amapLocation.getLongitude();
                    double latitude = amapLocation.getLatitude();

                    mLongitude = String.valueOf(longitude);
                    mLatitude = String.valueOf(latitude);
                    String address = amapLocation.getAddress();
                    LatLng latLng = new LatLng(latitude, longitude);

                    CharSequence concat = TextUtils.concat(amapLocation.getProvince(), "\t", amapLocation.getCity(), "\t", amapLocation.getDistrict());
                    locationTv.setText(concat);
                    Drawable drawable = getResources().getDrawable(R.drawable.dwtb);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    locationTv.setCompoundDrawables(drawable, null, null, null);

                    String cityCode = amapLocation.getCityCode();

                    // A fresh fix clears the saved region, so the next visit shows no previous
                    // selection.
                    GalreTecApplication.setCityPicker(CityPickerActivity3.this, "");
                } else {
                    if (amapLocation.getErrorCode() == 4) {
                        locationTv.setText("定位失败,点击重试");
                    } else if (amapLocation.getErrorCode() == 12) {


                        locationTv.setText("定位失败,点击重试");
                        // 提示打开GPS,点击重试
                        if (gpsDialog!= null) {
                            gpsDialog.show();
                        }


                    }

                    Drawable drawable = getResources().getDrawable(R.drawable.lsddw);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    locationTv.setCompoundDrawables(drawable, null, null, null);
                }
            } else {
                locationTv.setText("定位失败,点击重试");
                Drawable drawable = getResources().getDrawable(R.drawable.lsddw);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                locationTv.setCompoundDrawables(drawable, null, null, null);
            }
        }
    };

    /**
     * Requires initLocation to have run first, since locationClient is only created there.
     */
    private void startLocation() {
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void initLocation() {

        // The null check makes repeated calls harmless, so only one client and listener are
        // created until destroyLocation resets the fields.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this.getApplicationContext());
            locationOption = getDefaultOption();
            locationClient.setLocationOption(locationOption);
            locationClient.setLocationListener(locationListener);
        }
    }

    /**
     * Builds the settings for a single high-accuracy fix with address lookup, a 30000 ms network
     * timeout and cached results allowed.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mOption.setGpsFirst(false);
        mOption.setHttpTimeOut(30000);
        mOption.setInterval(5000);
        mOption.setNeedAddress(true);
        mOption.setOnceLocation(true);
        mOption.setOnceLocationLatest(false);
        // setLocationProtocol is a static call, so it sets the protocol for the AMap location
        // client class as a whole, not just for mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        mOption.setSensorEnable(false);
        mOption.setWifiScan(true);
        mOption.setLocationCacheEnable(true);
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }


    /**
     * The dialog is built once and reused; the button held in btnCancel dismisses it and, only if
     * location services are off, opens system location settings with request code 79, while the
     * other button only dismisses.
     */
    private void createGpsDialog() {
        gpsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView clearHintText = gpsDialog.findViewById(R.id.tv_dialog_msg_info2);
        clearHintText.setText("请开启定位服务以便为您更好服务");
        Button btnCancel = gpsDialog.findViewById(R.id.btnConfirm_exit);
        Button btnConfirm = gpsDialog.findViewById(R.id.btnCancel_exit);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsDialog.dismiss();

                if (!isLocationEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 79);
                }
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsDialog.dismiss();
            }
        });
        gpsDialog.setCancelable(true);
        gpsDialog.create();
    }

    /**
     * Safe to call before any client exists because of the null check.
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    private void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            // Clearing the fields lets a later initLocation create a new client.
            locationClient = null;
            locationOption = null;
        }
    }

    private void initMyLocation() {
        locationTask();
    }

    /**
     * Entry point for locating: with the permission it starts a fix at once, and otherwise it asks
     * for it with request code 122.
     */
    @AfterPermissionGranted(122)
    public void locationTask() {
        if (hasLocationPermission()) {
            // Have permission, do the thing!
            initLocation();
            startLocation();

        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.perm_location), 122,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * From KitKat on it reads the LOCATION_MODE setting, treating a missing setting as off; before
     * that, any non-empty allowed-providers list counts as enabled.
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the app settings screen
        if (requestCode == 16061) {
            if (hasLocationPermission()) {
                // Have permission, do the thing!
                initLocation();
                startLocation();

            }
        } else if (requestCode == 79) {
            // location setting activity back
            startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops onNext or onError from showing Toasts or dialogs for a finished
        // activity.
        if (myMainInfoSubscribe != null && !myMainInfoSubscribe.isUnsubscribed()) {
            myMainInfoSubscribe.unsubscribe();
        }

        destroyLocation();
    }
}
