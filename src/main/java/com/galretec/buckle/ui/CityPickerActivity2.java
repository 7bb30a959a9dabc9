/*
 * Lets the user choose a province, city and county and hands the choice back to the caller. A
 * Retrofit request loads the region tree into an expandable list, and a single AMap location fix
 * fills a header line with the current province, city and district. Group and child clicks record
 * the province and city names, and the adapter's county callback builds the result string, sets
 * RESULT_OK and finishes. Location starts only once fine-location permission is held, either at
 * once or through the EasyPermissions callbacks for request code 122. The location client is
 * created lazily, and it is released in onDestroy together with the pending network subscription.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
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
import com.galretec.buckle.adapters.CityPickerAdapter2;
import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.CityPickerData;
import com.galretec.buckle.beans.CountyInfo2;
import com.galretec.buckle.beans.ProvinceInfo2;
import com.galretec.buckle.interfaces.OnCityPickerItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.IphoneTreeView;
import com.galretec.buckle.widgets.TipsDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Acts as click listener for the back and location views, and as PermissionCallbacks so
 * EasyPermissions can report the outcome of the request made in locationTask.
 */
public class CityPickerActivity2 extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks
{
    private TextView locationTv;
    private TipsDialog gpsDialog;
    private IphoneTreeView expandableListView;
    private CityPickerAdapter2 cityPickerAdapter;
    /**
     * Kept so onDestroy can unsubscribe if the screen closes before the region request answers.
     */
    private Subscription myMainInfoSubscribe;

    /**
     * Intent extra key for the returned choice, formatted as province：city：county：id and joined
     * with full-width colons.
     */
    public static final String KEY_CITY_PICKER = "picker_city";//城市选择

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    private boolean mFirstFix = false;
    /**
     * Filled with the string form of the coordinates on each successful fix; they stay empty until
     * then.
     */
    private String mLongitude = "", mLatitude = "";

    /**
     * Written by the list clicks and never cleared, so a later county pick reuses whatever names
     * earlier clicks left behind.
     */
    private String curProvinceName = "", curCityName = "", curCountyName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initStatusBar and iniWidgets look up their views.
        setContentView(R.layout.activity_city_picker2);
        initStatusBar();
        iniWidgets();
        initMyLocation();
        createGpsDialog();
    }

    private void iniWidgets()
    {
        TextView titleTV = findViewById(R.id.tv_toolbar_title);
        titleTV.setText("地区选择");

        TextView backTV = findViewById(R.id.btn_toolbar_back);
        backTV.setOnClickListener(this);

        locationTv = findViewById(R.id.tv_cityPicker_position);
        locationTv.setOnClickListener(this);

        TextView selectTv = findViewById(R.id.tv_cityPicker_select);

        expandableListView = findViewById(R.id.expanded_city);
        expandableListView.setGroupIndicator(null); //去掉自带的列表前的箭头
        // The header is inflated against the list for its layout params but is not attached,
        // because setHeaderView takes ownership of it.
        expandableListView.setHeaderView(getLayoutInflater().inflate(R.layout.item_city_picker_parent, this.expandableListView, false));

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Groups exist only after a successful region response has created
                // cityPickerAdapter. Returning false keeps the default expand and collapse
                // behaviour.
                ProvinceInfo2 provinceInfo = cityPickerAdapter.getGroup(groupPosition);
                curProvinceName = provinceInfo.getName();
                return false;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                CityInfo2 cityInfo = cityPickerAdapter.getChild(groupPosition, childPosition);
                curCityName = cityInfo.getName();
                return false;
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
        {
            @Override
            public void onGroupExpand(int groupPosition)
            {
                // Keeps at most one province open: expanding group 2 of 5 collapses groups 0, 1, 3
                // and 4.
                int groupCount = cityPickerAdapter.getGroupCount();
                for (int i = 0; i < groupCount; i++)
                {
                    if (i != groupPosition)
                        expandableListView.collapseGroup(i);
                }
            }
        });

        // The stored choice is split on the full-width colon, the same separator used when the
        // result is built, and its first three segments are shown as province, city and county.
        String cityPicker = GalreTecApplication.getCityPicker(this);
        if (!TextUtils.isEmpty(cityPicker))
        {
            String[] cities = TextUtils.split(cityPicker, "：");
            selectTv.setText(TextUtils.concat(cities[0], "\t", cities[1], "\t", cities[2]));
        }
        // The request is asynchronous, so the list stays empty until onNext attaches an adapter.
        getMyMainInfo();
    }

    private void initStatusBar()
    {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout LinearLayout_statusBar = findViewById(R.id.status_bar);
        LinearLayout_statusBar.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams para;
        // Sizes the spacer view to the system status bar height so the toolbar starts below it.
        int v = StatusUtils.getStatusBarHeight(this);
        para = (LinearLayout.LayoutParams) LinearLayout_statusBar.getLayoutParams();
        para.height = v;
        LinearLayout_statusBar.setLayoutParams(para);
    }

    @Override
    public void onClick(View view)
    {
        int viewId = view.getId();
        switch (viewId)
        {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.tv_cityPicker_position:
                // Returns result code 38 without an Intent, leaving the caller to act on that
                // code.
                setResult(38);
                finish();
                break;
        }
    }

    /**
     * 获取地区信息
     */
    private void getMyMainInfo()
    {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // Sends an empty parameter map. The work runs on the io scheduler and results arrive on
        // the main thread, so onNext can touch views.
        myMainInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).uniPayArea(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CityPickerData>()
                {
                    @Override
                    public void onStart()
                    {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Any network or parsing failure ends here with a toast, and the list
                        // stays empty.
                        Toast.makeText(CityPickerActivity2.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CityPickerData cityPickerData)
                    {
                        // Only status "0000" carries data. Each such response builds a new adapter
                        // from the province list and replaces the previous one.
                        if ("0000".equals(cityPickerData.getStatus()))
                        {
                            ArrayList<ProvinceInfo2> info = cityPickerData.getInfo();
                            cityPickerAdapter = new CityPickerAdapter2(CityPickerActivity2.this, itemClickListener, expandableListView, info);
                            expandableListView.setAdapter(cityPickerAdapter);
                        }
                        else if (TextUtils.equals("0002", cityPickerData.getStatus()))
                        {
                            // Status "0002" is handed to showLoginExpireDialog, and any other
                            // status shows the server's message.
                            showLoginExpireDialog();
                        }
                        else
                        {
                            Toast.makeText(CityPickerActivity2.this, cityPickerData.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Passed to the adapter, which calls back here when a city or county row inside the list is
     * tapped.
     */
    private OnCityPickerItemClickListener itemClickListener = new OnCityPickerItemClickListener()
    {
        @Override
        public void onCityItemClick(CityInfo2 cityInfo)
        {
            curCityName = cityInfo.getName();
        }

        @Override
        public void onCountyItemClick(CountyInfo2 countyInfo)
        {
            curCountyName = countyInfo.getName();
            // Province A, city B, county C and id 110 give "A：B：C：110", the form iniWidgets later
            // splits apart.
            String _codeFix = TextUtils.concat(curProvinceName, "：", curCityName, "：", curCountyName, "：", countyInfo.getId()).toString();
            Intent intent = new Intent();
            intent.putExtra(KEY_CITY_PICKER, _codeFix);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        // 122 is the request code locationTask uses; initLocation's null check stops a second
        // grant path from creating another client.
        if (122 == requestCode)
        {
            initLocation();
            startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        if (122 == requestCode)
        {
            Toast.makeText(this, "请允许获取您的位置的权限", Toast.LENGTH_SHORT).show();
        }
        // This check runs for any request code; a permanent denial opens the system app settings
        // screen.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
        {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied and
        // rerun methods annotated with @AfterPermissionGranted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private boolean hasLocationPermission()
    {
        return EasyPermissions.hasPermissions(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 开始定位
     */
    private void startLocation()
    {
        // Needs initLocation to have run first, since locationClient starts out null; the option
        // is applied again on every start.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 初始化定位
     */
    private void initLocation()
    {
        // The client is created once and reused; destroyLocation resets it to null so a later call
        // would build a fresh one.
        if (null == locationClient)
        {
            //初始化client
            locationClient = new AMapLocationClient(this.getApplicationContext());
            locationOption = getDefaultOption();
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
        }
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption()
    {
        // Address lookup is enabled because the listener reads province, city and district.
        // One-shot mode means each start delivers a single fix.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(5000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        return mOption;
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener()
    {
        @Override
        public void onLocationChanged(AMapLocation loc)
        {
            // A null location is treated the same as a failed fix in the final else branch.
            if (null != loc)
            {
                //解析定位结果
                if (loc.getErrorCode() == 0)//定位成功
                {
                    double dLongitude = loc.getLongitude();
                    double dLatitude = loc.getLatitude();
                    mLongitude = String.valueOf(dLongitude);
                    mLatitude = String.valueOf(dLatitude);

                    String addr = loc.getAddress();
                    final LatLng locationSave = new LatLng(dLatitude, dLongitude);
                    // Shows province, city and district separated by tabs and switches the left
                    // icon to the located one.
                    locationTv.setText(TextUtils.concat(loc.getProvince(), "\t", loc.getCity(), "\t", loc.getDistrict()));
                    Drawable drawableLeft = CityPickerActivity2.this.getResources().getDrawable(R.drawable.dwtb);
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    locationTv.setCompoundDrawables(drawableLeft, null, null, null);

                    String cityCode = loc.getCityCode();
                    String city = "";
                    if (!TextUtils.isEmpty(city))
                        GalreTecApplication.setCityPicker(CityPickerActivity2.this, city);
                }
                else
                {
                    // Error codes 4 and 12 set the retry text, and 12 also opens the GPS dialog.
                    // Other codes keep the current text, and every failure gets the failure icon.
                    if (loc.getErrorCode() == 4)
                    {
                        locationTv.setText("定位失败,点击重试");
                    }
                    else if (loc.getErrorCode() == 12)
                    {//LOCATION_PETMISSION_DENINED
                        locationTv.setText("定位失败,点击重试");
                        if (gpsDialog != null)
                            gpsDialog.show();
                    }
                    Drawable drawableLeft = CityPickerActivity2.this.getResources().getDrawable(R.drawable.lsddw);
                    drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                    locationTv.setCompoundDrawables(drawableLeft, null, null, null);
                }
            }
            else
            {

                locationTv.setText("定位失败,点击重试");
                Drawable drawableLeft = CityPickerActivity2.this.getResources().getDrawable(R.drawable.lsddw);
                drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
                locationTv.setCompoundDrawables(drawableLeft, null, null, null);
            }
        }
    };

    private void createGpsDialog()
    {
        // Built once in onCreate and reused each time a location error calls for it.
        gpsDialog = TipsDialog.createTipsDialog(this, R.layout.dialog_message_btn_two);
        TextView textView = gpsDialog.findViewById(R.id.tv_dialog_msg_info2);
        textView.setText("请开启定位服务以便为您更好服务");

        Button btnConfirm = gpsDialog.findViewById(R.id.btnConfirm_exit);
        Button btnCancel = gpsDialog.findViewById(R.id.btnCancel_exit);

        btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gpsDialog.dismiss();
                // The system location settings open only when location is off. Request code 79
                // makes onActivityResult start location again.
                if (!isLocationEnabled())
                {
                    // 转到手机设置界面，用户设置GPS
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 79); //设置完成后返回到原来的界面
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gpsDialog.dismiss();
            }
        });

        gpsDialog.setCancelable(true);
        gpsDialog.create();
    }

    private void stopLocation()
    {
        if (null != locationClient)
        {
            locationClient.stopLocation();
        }
    }

    /**
     * 销毁定位
     */
    private void destroyLocation()
    {
        if (null != locationClient)
        {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void initMyLocation()
    {
        locationTask();
    }

    /**
     * EasyPermissions calls this again once every permission requested under code 122 has been
     * granted.
     */
    @AfterPermissionGranted(122)
    public void locationTask()
    {
        // With permission already held, the client is set up and a fix is requested at once.
        if (hasLocationPermission())
        {
            initLocation();
            startLocation();
        }
        else
        {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this,
                    getString(R.string.perm_location), 122, android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public boolean isLocationEnabled()
    {
        // From API 19 on, LOCATION_MODE is read, and both the off mode and a missing setting count
        // as disabled. Earlier versions treat an empty allowed-providers list as disabled.
        if (Build.VERSION.SDK_INT >= 19)
        {
            //开启定位可用
            try
            {
                if (Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE) == Settings.Secure.LOCATION_MODE_OFF)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            catch (Settings.SettingNotFoundException e)
            {
                e.printStackTrace();
                return false;
            }
        }
        else
        {
            //获取locationProviders
            String str;
            str = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (TextUtils.isEmpty(str))
            {
                return false;
            }
            else
            {
                return true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from request 16061, location starts only if the permission is now held.
        if (requestCode == 16061)
        {
            if (hasLocationPermission())
            {
                initLocation();
                startLocation();
            }
        }

        if (requestCode == 79)
        {
            // On return from the settings screen the GPS dialog opened, location restarts whether
            // or not the user changed anything.
            startLocation();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unsubscribing stops a late response from building an adapter on a destroyed activity.
        if (myMainInfoSubscribe != null && !myMainInfoSubscribe.isUnsubscribed())
            myMainInfoSubscribe.unsubscribe();
        destroyLocation();
    }
}
