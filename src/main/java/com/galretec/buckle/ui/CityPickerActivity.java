/*
 * Lets the user pick a province, city and county from an area list fetched from the server, or use
 * the device location instead. onCreate requests the list through RxJava, asks for fine-location
 * permission, starts a single AMap fix and prepares a dialog that leads to the location settings.
 * Group and child clicks record the current province and city. The adapter's county callback
 * builds the result, saves ids and names through GalreTecApplication and finishes with RESULT_OK.
 * A fix the user asked for finishes with result code 41, and onDestroy releases the subscription
 * and the location client.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import com.galretec.buckle.adapters.CityPickerAdapter;
import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.CityPickerData;
import com.galretec.buckle.beans.CountyInfo2;
import com.galretec.buckle.beans.ProvinceInfo2;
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

public class CityPickerActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private TextView locationTv;
    //是否点击了定位,当true时会自动finish掉本页面,返回数据到上级就收的页面.
    private boolean isClick;

    /**
     * Area list from the last response whose status was "0000"; it is null until then. The
     * location listener passes it as it stands to RetrofitUtils.
     */
    private List<ProvinceInfo2> list;
    private CityPickerAdapter cityPickerAdapter;
    private TipsDialog gpsDialog;
    private Subscription myMainInfoSubscribe;
    private ExpandableListView expandableListView;

    /**
     * Set by the group-click listener. onCityItemClick reads its id and name, so a province group
     * must have been clicked before any city callback arrives.
     */
    private ProvinceInfo2 currentProvinceItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_picker);
        initStatusBar();
        iniWidgets();
        initMyLocation();
        createGpsDialog();
    }


    private void iniWidgets() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("地区选择");
        ((TextView) findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);

        locationTv = (TextView) findViewById(R.id.tv_cityPicker_position);
        locationTv.setOnClickListener(this);
        TextView selectTv = (TextView) findViewById(R.id.tv_cityPicker_select);
        expandableListView = (ExpandableListView) findViewById(R.id.expanded_city);
        expandableListView.setGroupIndicator(null);
        cityPickerAdapter = new CityPickerAdapter(this, itemClickListener);
        expandableListView.setAdapter(cityPickerAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Only remembers which province was touched; returning false leaves the usual
                // expand and collapse to the list.
                ProvinceInfo2 group = cityPickerAdapter.getGroup(groupPosition);
                currentProvinceItem = group;
                curProvinceName = group.getName();
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Records the city name used later in the result string; returning false lets the
                // list handle the click as usual.
                CityInfo2 city = cityPickerAdapter.getChild(groupPosition, childPosition);
                curCityName = city.getName();
                return false;
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one province open: expanding a group collapses every other group.
                int groupCount = cityPickerAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++) {
                    if (i != groupPosition) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
        //获取已经选择过的城市
        String currentCity = GalreTecApplication.getCurrentCityName(this);
        // The saved value is split on commas and its first three parts are shown tab-separated, so
        // "A,B,C" becomes "A\tB\tC". The code assumes at least three parts; fewer would throw
        // ArrayIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(currentCity)) {
            String[] strSplit = TextUtils.split(currentCity, ",");
            String curCityName = strSplit[0] + "\t" + strSplit[1] + "\t" + strSplit[2];
            selectTv.setText(curCityName);
        }
        //从服务器端获取地区列表
        getMyMainInfo();
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout linearStatusBar = (LinearLayout) findViewById(R.id.status_bar);
        //只能是LinearLayout。 RelativeLayout无效
        linearStatusBar.setVisibility(View.VISIBLE);
        int height = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) linearStatusBar.getLayoutParams();
        linearParams.height = height;
        linearStatusBar.setLayoutParams(linearParams);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.tv_cityPicker_position:
                // Marks the next fix as user-requested, so the location listener finishes this
                // screen on success. The fix started from onCreate leaves isClick false and only
                // updates the label.
                isClick = true;
                startLocation();
                break;
        }
    }

    private void getMyMainInfo() {
        // The request goes out with an empty parameter map. Results are observed on the main
        // thread, so onNext and onError can touch views and show toasts directly.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        myMainInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayArea(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CityPickerData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(CityPickerActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CityPickerData cityPickerData) {
                        // Status "0000" replaces the stored list and the adapter's data. "0002"
                        // shows the login-expired dialog, and any other status shows the server's
                        // message as a toast.
                        if ("0000".equals(cityPickerData.getStatus())) {
                            if (list != null) {
                                list.clear();
                            }
                            list = cityPickerData.getInfo();
                            cityPickerAdapter.addAndSetAllData(list);
                        } else {
                             if (TextUtils.equals("0002", cityPickerData.getStatus())) {
                                 showLoginExpireDialog();
                             } else {
                                 Toast.makeText(CityPickerActivity.this, cityPickerData.getMessage(), Toast.LENGTH_SHORT).show();
                             }
                        }
                    }
                });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 122, the code locationTask asks with, leads to starting location here.
        if (122 == requestCode) {
            initLocation();
            startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (122 == requestCode) {
            Toast.makeText(CityPickerActivity.this, "请允许获取您的位置的权限", Toast.LENGTH_SHORT).show();
        }
        // When some permission is permanently denied, the app-settings dialog is offered, because
        // a new system request would not be shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and any @AfterPermissionGranted method for that code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Calls initLocation itself, so it also works when the client was never built or was released
     * by destroyLocation. Each call reapplies the option and requests a fresh fix.
     */
    private void startLocation(){
        initLocation();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }
    private void stopLocation(){
        // 停止定位
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    private void destroyLocation(){
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            // Clearing both fields means a later initLocation would build a new client and option.
            locationClient = null;
            locationOption = null;
        }
    }

    private void initMyLocation() {
        locationTask();
    }

    /**
     * Entry point for the automatic fix: with permission it starts one, otherwise it asks under
     * code 122. The annotation makes EasyPermissions run this method again once code 122 is
     * granted.
     */
    @AfterPermissionGranted(122)
    public void locationTask() {
        if (hasLocationPermission()) {
            initLocation();
            startLocation();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.perm_location), 122, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    private boolean mFirstFix = false;
    private String mLongitude = "";
    private String mLatitude = "";
    private void initLocation() {
        // Builds the client only once; the option and listener attached here are reused by every
        // later start.
        if (null == locationClient) {
            locationClient = new AMapLocationClient(getApplicationContext());
            //初始化定位参数
            locationOption = getDefaultOption();
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
        }
    }

    /**
     * Names gathered from clicks; onCountyItemClick joins them into the picker result.
     */
    private String curProvinceName = "";
    private String curCityName = "";
    private String curCountyName = "";

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Error code 0 takes the success path. Coordinates are kept as strings, and the
                // label shows province, city and district separated by tabs, with the located
                // icon. The location and current area list are then saved through RetrofitUtils.
                if (amapLocation.getErrorCode() == 0) {
                    double longitude = amapLocation.getLongitude();
                    double latitude = amapLocation.getLatitude();

                    mLongitude = String.valueOf(longitude);
                    mLatitude = String.valueOf(latitude);

                    String address = amapLocation.getAddress();
                    LatLng mlatInit = new LatLng(latitude, longitude);

                    String locationStr = amapLocation.getProvince() + "\t" +
                            amapLocation.getCity() + "\t" + amapLocation.getDistrict();
                    locationTv.setText(locationStr);
                    Drawable drawable= getResources().getDrawable(R.drawable.dwtb);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    locationTv.setCompoundDrawables(drawable,null,null,null);

                    String cityCode = amapLocation.getCityCode();

                    RetrofitUtils.setCurrentShareprer(CityPickerActivity.this, list, amapLocation);

                    // Only a fix the user tapped for closes the screen, returning result code 41
                    // with no Intent data.
                    if (isClick) {
                        setResult(41);
                        finish();
                    }

                } else {
                    // Codes 4 and 12 both reset the label to the retry text, and only 12 also
                    // shows the location-settings dialog. Any other nonzero code keeps the old
                    // text, but every failure gets the second icon, and tapping the label starts
                    // another fix.
                    if (amapLocation.getErrorCode() == 4) {
                        locationTv.setText("定位失败,点击重试");
                    } else if (amapLocation.getErrorCode() == 12) {
                        locationTv.setText("定位失败,点击重试");
                        // gpsDialog is built in onCreate after location has started, so this check
                        // covers a result that arrives before the dialog exists.
                        if (null != gpsDialog) {
                            gpsDialog.show();
                        }
                    }
                    Drawable drawable= getResources().getDrawable(R.drawable.lsddw);
                    drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                    locationTv.setCompoundDrawables(drawable,null,null,null);
                }
            } else {
                locationTv.setText("定位失败,点击重试");
                Drawable drawable= getResources().getDrawable(R.drawable.lsddw);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                locationTv.setCompoundDrawables(drawable,null,null,null);
            }
        }
    };

    /**
     * Builds the option for a single high-accuracy fix with address lookup. setLocationProtocol is
     * static, so its HTTP choice applies to every client in the process, not only this option.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
        mOption.setInterval(5000);//可选，设置定位间隔
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言
        return mOption;
    }

    private void createGpsDialog() {
        gpsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView tv_msg = (TextView) gpsDialog.findViewById(R.id.tv_dialog_msg_info2);
        tv_msg.setText("请开启定位服务以便为您更好服务");
        Button btnConfirm_exit = (Button) gpsDialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel_exit = (Button) gpsDialog.findViewById(R.id.btnCancel_exit);
        btnConfirm_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsDialog.dismiss();
                // Opens the system location settings only when location is off, using request code
                // 79, so coming back from there retries the fix in onActivityResult.
                if (!isLocationEnabled()) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 79);
                }
            }
        });

        btnCancel_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsDialog.dismiss();
            }
        });
        gpsDialog.setCancelable(true);
        gpsDialog.create();
    }

    /**
     * On KitKat and later, any mode other than off counts as enabled, and a missing setting counts
     * as off. Before KitKat, any non-empty list of allowed providers counts as enabled.
     */
    public boolean isLocationEnabled() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                return Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(provider);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After request code 16061, location restarts only if permission is now held. After 79,
        // the settings screen opened by the dialog, it restarts without a check, and startLocation
        // builds the client if needed.
        if (requestCode == 16061) {
            if (hasLocationPermission()) {
                initLocation();
                startLocation();
            }
        } else if (requestCode == 79) {
            startLocation();
        }
    }

    public static final String KEY_CITY_PICKER = "picker_city";
    /**
     * Adapter callbacks for city and county picks. The two builders belong to this listener and
     * carry the province and city parts from the city pick to the county pick.
     */
    private OnCityPickerItemClickListener itemClickListener = new OnCityPickerItemClickListener() {
        private StringBuilder sb = new StringBuilder();
        private StringBuilder sb1 = new StringBuilder();

        @Override
        public void onCityItemClick(CityInfo2 cityItem) {
            // sb collects ids and sb1 names, comma-joined as province,city,county. For example,
            // ids become "11,1101,110101" once a county is chosen. A new city starts both afresh.
            sb.setLength(0);
            sb1.setLength(0);
            sb.append(currentProvinceItem.getId() + ",");
            sb1.append(currentProvinceItem.getName() + ",");
            curCityName = cityItem.getName();
            sb.append(cityItem.getId() + ",");
            sb1.append(cityItem.getName() + ",");
        }

        @Override
        public void onCountyItemClick(CountyInfo2 countyItem) {
            curCountyName = countyItem.getName();
            // The result extra joins province, city and county names and the county id with
            // full-width colons, so names P, C, X and id 7 give "P：C：X：7". curProvinceName comes
            // from the last group click.
            CharSequence stringBuilder=TextUtils.concat(curProvinceName,"：",curCityName,"：",curCountyName,"：",countyItem.getId());
            Intent intent=new Intent();
            intent.putExtra(KEY_CITY_PICKER,stringBuilder.toString());
            // Completes the id and name paths begun in onCityItemClick before both are saved as
            // the current city.
            sb.append(countyItem.getId());
            sb1.append(curCountyName);
            Log.e("ssb:"+sb,sb1 + "sb1");
            GalreTecApplication.setCurrentCity(CityPickerActivity.this, sb.toString(), sb1.toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing keeps the area request from reaching onNext or onError after the activity
        // is gone; destroyLocation then releases the location client.
        if (null != myMainInfoSubscribe && !myMainInfoSubscribe.isUnsubscribed()) {
            myMainInfoSubscribe.unsubscribe();
        }
        destroyLocation();
    }

}
