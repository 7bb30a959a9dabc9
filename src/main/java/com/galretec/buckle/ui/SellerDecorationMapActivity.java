/*
 * Shows a map, locates the device once and lets the user confirm that position, returning it to
 * the caller as a "latitude,longitude" string in the targetLocation result extra. onCreate
 * forwards its bundle to the MapView, configures the map and the my-location style, reads the
 * incoming extras, and then calls locationTask. locationTask either starts the location client at
 * once or asks for fine-location permission through EasyPermissions with request code 122. The
 * location client, its option and the mFirstFix flag are shared by the permission callbacks, the
 * location listener and onDestroy, which stops and releases both the client and the map.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.galretec.buckle.R;
import com.galretec.buckle.utils.StatusUtils;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SellerDecorationMapActivity extends AppCompatActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private MapView mapView;
    private AMap aMap;
    /**
     * ARGB colours for the accuracy circle: a mostly opaque blue border (alpha 180 of 255) and a
     * nearly transparent fill (alpha 10).
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Created by initLocation only once permission is held, and set back to null by
     * destroyLocation, so it stays null if permission is never granted.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Set on the first successful fix so that the camera move, the marker and the targetLocation
     * update happen only once, even if more fixes arrive.
     */
    private boolean mFirstFix = false;
    /**
     * Both locations are filled from the intent extras in onCreate and are null when those extras
     * are absent. The first location fix replaces targetLocation, which 确定 hands back.
     */
    private String myLocation = "";
    private String targetLocation = "";

    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Null results are ignored, and so is any fix with a non-zero error code, since AMap
            // reports success as error code 0.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {

                    double mLongitude = amapLocation.getLongitude();//经度
                    double mLatitude = amapLocation.getLatitude();//纬度
                    String mCurrentCountry = amapLocation.getAddress();

                    LatLng latLng = new LatLng(mLatitude, mLongitude);
                    if (!mFirstFix) {
                        mFirstFix = true;
                        // Example: a fix at latitude 30.5 and longitude 114.3 stores "30.5,114.3",
                        // latitude first, using Java's default double-to-string conversion.
                        targetLocation = mLatitude + "," + mLongitude;
                        //设置定位地图的中心点位置
                        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, //中心点
                                18, 30, 0)));
                        setMapMarker(latLng);//设置定位标记
                    }

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_decoration_map);
        initStatusBar();
        initWidgets();
        mapView = (MapView) findViewById(R.id.mapView_decoration_select);
        // The MapView receives the saved state before init calls getMap, and it matches the
        // lifecycle forwarding in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        init();

        Intent intent = getIntent();
        myLocation = intent.getStringExtra("myLocation");
        targetLocation = intent.getStringExtra("targetLocation");
        // Location starts only after the map exists, because the listener moves aMap's camera and
        // adds a marker to it.
        initMyLocation();
    }

    /**
     * 沉浸式状态栏
     */
    private void initStatusBar() {
        //修改状态栏文字颜色，修改状态栏高度
        StatusUtils.setStatusTextColor(true,this);
        LinearLayout status_bar = (LinearLayout) this.findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        int status_bar_height = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) status_bar.getLayoutParams();
        lp.height = status_bar_height;
        status_bar.setLayoutParams(lp);
    }

    private void initWidgets() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("地图");//设置标题栏标题
        TextView btnBack = (TextView) findViewById(R.id.btn_toolbar_back);//返回按钮
        btnBack.setOnClickListener(this);
        TextView btnHandle = (TextView) findViewById(R.id.btn_toolbar_handle);//确定按钮
        btnHandle.setText("确定");
        btnHandle.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnHandle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_toolbar_handle:
                // If no fix has arrived yet, this returns the caller's own value unchanged, which
                // is null when no extra was passed.
                setResult(RESULT_OK, new Intent().putExtra("targetLocation", targetLocation));
                finish();
                break;
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null guard means a repeat call reuses the existing map and does not apply the
        // settings again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 显示定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // 显示定位层
        aMap.setMyLocationEnabled(true);
        // 设置定位蓝点样式
        setupLocationStyle();
    }

    /**
     * 设置定位蓝点样式
     */
    private void setupLocationStyle(){
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.drawable.gps_point));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(STROKE_COLOR);
        //自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(5);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(FILL_COLOR);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle callback here is forwarded to the MapView so the map view follows the
        // activity's state.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is torn down here, and the location client is stopped and destroyed.
        stopLocation();
        destroyLocation();
        mapView.onDestroy();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 122 is the request code that locationTask uses. EasyPermissions can also rerun
        // locationTask through @AfterPermissionGranted(122), and initLocation's null check keeps
        // that from creating a second client.
        if (122 == requestCode) {//响应locationTask()的授权回调
            //获取定位权限请求
            initLocation();//初始化定位资源
            startLocation();//启动定位
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (122 == requestCode) {//响应locationTask()拒绝授权回调
            Toast.makeText(this, "请允许获取您的位置的权限", Toast.LENGTH_SHORT).show();
        }

        // This check runs for every request code, not just 122, and sends the user to the app
        // settings screen when the system will no longer show the prompt.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 权限被永久拒绝时，引导用户到设置页
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers onPermissionsGranted,
        // onPermissionsDenied and the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 检查手机定位权限是否获取
     *
     * @return 是否授权
     */
    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 开始定位，获取定位信息
     */
    private void startLocation() {
        // Requires initLocation to have run first, because locationClient is null before that call
        // and again after destroyLocation.
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 初始化定位信息
     */
    private void initLocation() {
        if (locationClient == null) {
            // The client is handed the application context, not this activity.
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = getDefaultOption();
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
        }
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间为30秒
        mOption.setInterval(5000);//可选，设置定位间隔为5秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        // Single-shot mode means each start delivers one result, which fits the listener acting
        // only on the first fix.
        mOption.setOnceLocation(true);//可选，设置是否单次定位
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新
        // setLocationProtocol is a static setter, so the protocol it sets is not tied to mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选，设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言
        return mOption;
    }

    /**
     * 改变地图的位置
     * @param update CameraUpdate
     */
    private void changeCamera(CameraUpdate update) {
        aMap.moveCamera(update);
    }

    /**
     * 设置地图标记
     * @param latLng 标记位置
     */
    private void setMapMarker(LatLng latLng) {
        // clear() removes the earlier overlays before the new pin is added, so this method leaves
        // at most one of its markers on the map.
        aMap.clear();
        //在地图上添加marker
        aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
        }
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        if (null != locationClient) {
            locationClient.onDestroy();
            // Nulling both fields makes later stopLocation and destroyLocation calls do nothing,
            // and lets initLocation build a new client.
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * 初始化定位
     */
    private void initMyLocation() {
        //获取定位权限请求
        locationTask();
    }

    @AfterPermissionGranted(122)
    public void locationTask() {
        // With permission already held, location starts immediately. Otherwise the request goes
        // out with code 122 and the rationale string, and the outcome comes back through the
        // EasyPermissions callbacks.
        if (hasLocationPermission()) {
            initLocation();//初始化定位资源
            startLocation();//启动定位
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.perm_location),
                    122, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
}
