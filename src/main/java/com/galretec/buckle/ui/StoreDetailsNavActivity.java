/*
 * Shows one store on an embedded map, marks the user's own position, and hands navigation off to
 * an external map app. onCreate builds the views, binds the MapView and gets the AMap before
 * initData reads the StoreItemDetailsInfo from the launching intent, centres the camera and adds
 * the shop marker. Only then does locationTask start the location client, whose listener draws the
 * user's marker on the first successful fix and keeps positionLatLng current for the position
 * button. The navigate button opens a bottom sheet whose items build app-specific intents from the
 * same shop fields. Location permission goes through EasyPermissions under request code 122, and
 * onDestroy releases the location client.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.galretec.buckle.R;
import com.galretec.buckle.beans.StoreItemDetailsInfo;
import com.galretec.buckle.utils.GPSUtil;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.OnClickEvent;
import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.net.URISyntaxException;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class StoreDetailsNavActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Intent extra key for a Parcelable StoreItemDetailsInfo; initData reads it into detailsInfo,
     * and the sheet click handler reads that same object again later.
     */
    public static final String Key_Store_Details_Nav = "store-details-nav";
    private MapView mapView;
    private AMap aMap;
    private TextView shopNameTv, shopAddressTv;
    private StoreItemDetailsInfo detailsInfo;
    /**
     * Holds the latest successful fix from the location listener; it stays null until then, and
     * while it is null performMyLocation does nothing.
     */
    private LatLng positionLatLng;//当前地理位置坐标

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Set on the first successful fix so the location marker and circle are added only once, even
     * if the listener fires again.
     */
    private boolean mFirstFix = false;//是否已完成首次定位

    /**
     * Stroke and fill colours for the accuracy circle around the user marker; setupLocationStyle
     * uses them too.
     */
    private final static int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private final static int FILL_COLOR = Color.argb(10, 0, 0, 180);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_details_navi);
        initStatusBar();
        // iniWidgets must run before initData, because initData writes into shopNameTv and
        // shopAddressTv.
        iniWidgets();
        mapView = findViewById(R.id.map_storeDetails_map);
        // The MapView must get onCreate before init calls getMap, and init must come before
        // initData, which moves the camera and adds the shop marker through aMap.
        mapView.onCreate(savedInstanceState);
        init();
        initData();
        // Location starts last, so the user marker is added after initData's aMap.clear() and is
        // not removed by it.
        initMyLocation();
    }

    private void initData() {
        detailsInfo = getIntent().getParcelableExtra(Key_Store_Details_Nav);
        if (null != detailsInfo) {
            String shopLatitude = detailsInfo.getLatitude();
            String shopLongitude = detailsInfo.getLongitude();
            shopNameTv.setText(detailsInfo.getShop_nickname());
            // Joins province, city, country and address with no separator, so "A", "B", "C", "D"
            // becomes "ABCD"; the sheet handler builds the same string again for the intents.
            String des = String.format("%1$s%2$s%3$s%4$s", detailsInfo.getProvince(), detailsInfo.getCity(), detailsInfo.getCountry(), detailsInfo.getAddress());
            shopAddressTv.setText(des);
            // Latitude and longitude arrive as strings and are parsed here; the AMap branch of the
            // sheet handler passes the raw strings on unchanged.
            double latitude = Double.parseDouble(shopLatitude);
            double longitude = Double.parseDouble(shopLongitude);
            LatLng shopPos = new LatLng(latitude, longitude);
            // Centres on the shop at zoom 18, tilted 30 degrees, with bearing 0 (north up).
            changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(shopPos, 18, 30, 0)));
            // Clears any overlays first, so the shop marker is the only one on the map until the
            // first location fix adds the user marker.
            aMap.clear();
            aMap.addMarker(new MarkerOptions().position(shopPos).icon(BitmapDescriptorFactory.defaultMarker(240.0F)));
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    /**
     * 我的位置
     */
    private void initMyLocation() {
        locationTask();
    }

    /**
     * EasyPermissions calls this annotated method again once the permission for request code 122
     * is granted; the number must match the one passed to requestPermissions and checked in the
     * callbacks.
     */
    @AfterPermissionGranted(122)
    public void locationTask() {
        // If the permission is already held, the client starts at once; otherwise the request
        // shows the perm_location rationale, and the result comes back through
        // onRequestPermissionsResult.
        if (hasLocationPermission()) {
            initLocation();
            startLocation();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.perm_location), 122, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // After a grant, both this callback and the annotated locationTask can run; the null check
        // in initLocation keeps it to a single client.
        if (122 == requestCode) {
            initLocation();
            startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (122 == requestCode) {
            Toast.makeText(this, "请允许获取您的位置的权限", Toast.LENGTH_SHORT).show();
        }

        // Unlike the toast above, this check does not look at the request code; it opens the app
        // settings dialog whenever a permission was denied with "don't ask again".
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result is what lets EasyPermissions call the callbacks and the
        // @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @SuppressWarnings("ConstantConditions")
    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // Applies the stored option again before starting; initLocation must have run first, or
        // locationClient is null.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // Creates the client only once and registers locationListener on it; later calls reuse the
        // existing client and option.
        if (null == locationClient) {
            //初始化client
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
        // Builds a high-accuracy request that returns a reverse-geocoded address, with a 30000 ms
        // network timeout and Wi-Fi scanning and cached locations turned on.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//不优先使用gps
        mOption.setHttpTimeOut(30000);//网络请求超时时间30秒
        mOption.setInterval(5000);//定位间隔5秒
        mOption.setNeedAddress(true);//返回逆地理地址信息
        // Single-location mode means each startLocation call gives one result, not a stream every
        // 5 seconds.
        mOption.setOnceLocation(true);//单次定位
        mOption.setOnceLocationLatest(false);//不等待wifi刷新
        // setLocationProtocol is static, so it sets the protocol for every client in the process,
        // not only for this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//网络请求协议使用HTTP
        mOption.setSensorEnable(false);//不使用传感器
        mOption.setWifiScan(true); //开启wifi扫描
        mOption.setLocationCacheEnable(true); //使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//逆地理信息使用默认语言
        return mOption;
    }

    //定位回调
    AMapLocationListener locationListener = new AMapLocationListener() {
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                // A result with a non-zero error code is dropped without telling the user, and
                // positionLatLng keeps its earlier value.
                if (location.getErrorCode() == 0) {//可在其中解析amapLocation获取相应内容。
                    double lon = location.getLongitude();
                    double lat = location.getLatitude();
                    // Updated on every successful fix, while the marker below is added only for
                    // the first one.
                    positionLatLng = new LatLng(lat, lon);
                    if (!mFirstFix) {
                        mFirstFix = true;
                        setMyLocationMarker(positionLatLng);
                    }
                }
            }
        }
    };

    /**
     * 自定义定位小蓝点
     */
    private void setMyLocationMarker(LatLng latLng) {
        // Builds a gps_point marker and a 50-metre circle at the fix; they sit over what initData
        // placed and are never moved afterwards.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gps_point)));
        // Anchors the icon at its centre, so the dot sits right on the coordinate instead of above
        // it.
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.position(latLng);
        Marker locationMarker = aMap.addMarker(markerOptions);
        locationMarker.setTitle("mylocation");

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.strokeWidth(1);
        circleOptions.fillColor(FILL_COLOR);
        circleOptions.strokeColor(STROKE_COLOR);
        circleOptions.center(latLng);
        // The radius is in metres, so the circle always covers 50 m around the position at any
        // zoom.
        circleOptions.radius(50);
        aMap.addCircle(circleOptions);
    }


    private void stopLocation() {
        // 停止定位
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    /**
     * Destroys the client and sets both fields to null, so a later initLocation would build a new
     * client.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void iniWidgets() {
        final TextView toolbarTitleTv = findViewById(R.id.tv_toolbar_title);
        toolbarTitleTv.setText("地图");
        final TextView toolbarBack = findViewById(R.id.btn_toolbar_back);
        toolbarBack.setOnClickListener(this);

        shopNameTv = findViewById(R.id.tv_storeDetails_shopName);
        shopAddressTv = findViewById(R.id.tv_storeDetails_shopAddress);
        final Button navigateBtn = findViewById(R.id.btn_storeDetails_navigate);
        final ImageButton posBtn = findViewById(R.id.btn_storeDetails_position);
        navigateBtn.setOnClickListener(new OnClickEvent(900L) {
            @Override
            public void singleClick(View v) {
                // Opens the map-choice sheet centred, without the builder's own cancel button and
                // with no check mark; the third item acts as the cancel option.
                showSimpleBottomSheetList(true, false, false, null, 3, false, false);
            }
        });
        posBtn.setOnClickListener(this);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        // Sizes the spacer view at the top of the layout to the system status bar height; the cast
        // needs its layout params to be LinearLayout.LayoutParams.
        LinearLayout statusBarView = findViewById(R.id.status_bar);
        statusBarView.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams(); //取状态栏当前的布局参数
        linearParams.height = statusBarHeight;// 高度设为系统状态栏高度
        statusBarView.setLayoutParams(linearParams); //应用设置好的布局参数
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_storeDetails_position:
                performMyLocation();
                break;
        }
    }

    /**
     * Pans to the last fix and keeps the current zoom; does nothing before the first successful
     * fix.
     */
    public void performMyLocation() {
        if (aMap != null && positionLatLng != null) {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(positionLatLng));
        }
    }

    private void changeCamera(CameraUpdate update) {
        aMap.moveCamera(update);
    }

    /**
     * Builds a bottom sheet with three items; the handler sends positions 0 and 1 to external map
     * apps, and position 2 only closes the sheet.
     */
    private void showSimpleBottomSheetList(boolean gravityCenter, boolean addCancelBtn, boolean cancelTouchOutside, CharSequence title, final int tag, boolean allowDrag, boolean showRightMark) {
        QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
        builder
                .setGravityCenter(gravityCenter)
                .setSkinManager(QMUISkinManager.defaultInstance(this))
                .setTitle(title)
                .setAddCancelBtn(addCancelBtn)
                .setAllowDrag(allowDrag)
                .setNeedRightMark(showRightMark)
                .setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        // Dismissing first means every item, including the third, closes the sheet
                        // before any intent is built.
                        dialog.dismiss();
                        final String shopLatitudeStr = detailsInfo.getLatitude();
                        final String shopLongitudeStr = detailsInfo.getLongitude();
                        final String name = detailsInfo.getShop_nickname();
                        final String des = String.format("%1$s%2$s%3$s%4$s", detailsInfo.getProvince(), detailsInfo.getCity(), detailsInfo.getCountry(), detailsInfo.getAddress());
                        if (position == 0) {
                            // Position 0 converts the shop coordinates with GPSUtil.gcj02_To_Bd09
                            // and uses index 0 as latitude and index 1 as longitude in the bdapp
                            // marker URI; title and content are URI-encoded.
                            double[] gcj02_to_bd09 = GPSUtil.gcj02_To_Bd09(Double.parseDouble(shopLatitudeStr), Double.parseDouble(shopLongitudeStr));
                            double lat = gcj02_to_bd09[0];
                            double lon = gcj02_to_bd09[1];
                            try {
                                Intent intent = Intent.getIntent("intent://map/marker?location=" + lat + "," + lon + "&title=" + Uri.encode(name) + "&content=" + Uri.encode(des) + "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
                                // The intent starts only if the package is installed; otherwise a
                                // toast appears. A malformed URI is caught and only logged.
                                if (isInstallAPP(StoreDetailsNavActivity.this, "com.baidu.BaiduMap")) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(StoreDetailsNavActivity.this, "没有安装百度地图客户端", Toast.LENGTH_SHORT).show();
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }

                        } else if (position == 1) {
                            try {
                                // Position 1 puts the unconverted coordinate strings straight into
                                // the androidamap viewMap URI, with the shop name as
                                // sourceApplication and the address as poiname.
                                Intent intent = Intent.getIntent("androidamap://viewMap?sourceApplication=" + Uri.encode(name) + "&poiname=" + Uri.encode(des) + "&lat=" + shopLatitudeStr + "&lon=" + shopLongitudeStr + "&dev=0");
                                if (isInstallAPP(StoreDetailsNavActivity.this, "com.autonavi.minimap")) {
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(StoreDetailsNavActivity.this, "没有安装高德地图客户端", Toast.LENGTH_SHORT).show();
                                }
                            } catch (URISyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // showRightMark is false in the only call, so no item is marked as checked.
        if (showRightMark) {
            builder.setCheckedIndex(40);
        }
        builder.addItem("百度地图");
        builder.addItem("高德地图");
        builder.addItem("取消");
        builder.build()
                .show();
    }

    /**
     * 判断是否安装目标应用
     *
     * @param packageName 目标应用安装后的包名
     * @return 是否已安装目标应用
     */
    private Boolean isInstallAPP(Context context, String packageName) {
        PackageInfo packageInfo;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which gives
            // false; any installed package gives true.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyLocation();
    }

    /**
     * 设置一些amap的属性
     */
    private void setupLocationStyle() {
        // Sets up a MyLocationStyle with the same gps_point icon and colours as
        // setMyLocationMarker and applies it to aMap when called.
        MyLocationStyle mylocation = new MyLocationStyle();
        mylocation.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.gps_point));
        mylocation.strokeColor(STROKE_COLOR);
        mylocation.strokeWidth(5);
        mylocation.radiusFillColor(FILL_COLOR);
        aMap.setMyLocationStyle(mylocation);
    }
}
