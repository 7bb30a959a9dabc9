/*
 * Lets a seller edit an existing shop profile: a facade image, name, phone, business hours,
 * weekdays, district, address, details and discount rate, shown beside a map that centres on the
 * device's first location fix. Picker options come from a seller configuration stored as JSON in a
 * private properties file, or fetched from the server. The district comes back from a separate
 * chooser activity through a DistrictRefreshEvent and the shared DistrictInfo singleton. Picking
 * an image shows it at once and uploads it, keeping the returned server path that submit requires.
 * Loaded shop details are cached in fields as a baseline, and submit validates the form in a fixed
 * order and sends the token, coordinates and only those values that differ from that baseline.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.WeekAdapter;
import com.galretec.buckle.beans.DistrictRefreshEvent;
import com.galretec.buckle.beans.ImgUploadData;
import com.galretec.buckle.beans.IndustryChildInfo;
import com.galretec.buckle.beans.IndustryParentInfo;
import com.galretec.buckle.beans.ModifyShopperSettingData;
import com.galretec.buckle.beans.SellerShopDecorationData;
import com.galretec.buckle.beans.SellerShopDecorationInfo;
import com.galretec.buckle.beans.SellerStationConfigData;
import com.galretec.buckle.beans.SellerStationConfigInfo;
import com.galretec.buckle.beans.WeekInfo;
import com.galretec.buckle.cache.DistrictInfo;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.SoftHideKeyBoardUtil;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.utils.TDevice;
import com.galretec.buckle.widgets.GlideEngine;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商家资料修改界面
 */
public class SellerStationedModifyActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks{
    //图片选择返回码
    private static final int CHOOSE_IMG_REQUEST_FACADE = 257;//门店门脸照请求码
    /**
     * Evaluates to 258, one above the facade code, so onActivityResult can tell which picker
     * returned and which image view and server path field to update.
     */
    private static final int CHOOSE_IMG_REQUEST_LICENCE = CHOOSE_IMG_REQUEST_FACADE+1;//营业执照请求码
    /**
     * Type tags (facade 1, licence 2) passed into exeImgUpload so the asynchronous upload callback
     * knows which server path field receives the returned path.
     */
    private static final int Type_IMG_FACADE = 1;
    private static final int Type_IMG_LICENCE = Type_IMG_FACADE + 1;
    //需要的权限
    private static final String[] WRITE_AND_CAMERA = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * The order of these seven names sets the order of the weekday grid and the order of names
     * joined into business_week at submit.
     */
    private static final String[] WEEKS = {"周一","周二","周三","周四","周五","周六","周日"};

    //商家配置信息
    private SellerStationConfigInfo configInfo;
    //商家资料
    private SellerShopDecorationInfo  sellerShopDecorationInfo;

    /**
     * facadeIv shows either the locally picked image or the logo loaded from the server details; a
     * click on it starts the permission check and gallery flow.
     */
    private ImageView facadeIv,licenceIv;
    /**
     * Text from the name, phone, address and details fields is trimmed in submit before it is
     * validated and compared with the cached server values.
     */
    private EditText shopNameEdt,phoneEdt,addressEdt,detailsEdt,creditedNoEdt,managerNameEdt,managerPhoneEdt;
    /**
     * professionTv also carries a "parentId_childId" tag set by the industry picker; the start and
     * end time views hold the "HH:mm" text that submit joins with a dash; discountTv holds one
     * rate string taken from the configuration.
     */
    private TextView professionTv,startTimeTv,endTimeTv,districtTv,detailsCnt,discountTv;
    private CheckBox agreeChk;
    private Button submitBtn;
    /**
     * Holds the seven WeekInfo items; submit reads its selected list, and updateDisplay checks the
     * items named in the loaded business_week string.
     */
    private WeekAdapter weekAdapter;

    /**
     * The wheel pickers are built lazily on first use and then reused, so their option lists
     * reflect the configuration at the time they were first built.
     */
    private TimePickerView startTimePickerView,endTimePickerView;
    private OptionsPickerView discountPickerView,industryPickerView;

    /**
     * One loading dialog shared by the image upload, the details load and the submit request; each
     * shows it in onStart and dismisses it on completion or error.
     */
    private QMUITipDialog tipDialog;

    /**
     * Kept so requests can be cancelled in onDestroy; configSubscribe is reassigned by
     * getConfigArgs, getDetails and getDetails2, so it refers only to the latest of those
     * requests.
     */
    private Subscription submitSubscribe,configSubscribe,uploadSubscribe,smsSubscribe;

    /**
     * The MapView needs its lifecycle forwarded by this activity (onCreate, onResume, onPause,
     * onSaveInstanceState, onDestroy), which the overrides below do.
     */
    private MapView mapView;
    /**
     * Set by init() from the MapView; the location listener uses it, so init() must run before
     * locationTask starts the location client.
     */
    private AMap aMap;

    /**
     * Server-side path of the facade image: empty means no usable upload. It is cleared when a new
     * image is picked, filled when the upload succeeds or from the loaded logo, and submit refuses
     * to proceed while it is empty.
     */
    private String facadeServerImg="";
    private String licenceServerImg="";

    /**
     * Built once by initStartTimePopup and initEndTimePopup and reused on later clicks.
     */
    private PopupWindow startTimePopWindow, endTimePopWindow;

    /**
     * Limits the details field to 500 characters and keeps the "n/500" counter under the field
     * current.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        // Holds the full text after each change, as reported by onTextChanged, so afterTextChanged
        // can measure it.
        private CharSequence wordNum;
        private int selectionStart, selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            wordNum = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the current length, for example "37/500"; when the limit check below trims the
            // text, the nested watcher call caused by the edit rewrites the counter with the
            // trimmed length.
            detailsCnt.setText(String.format("%1$s/500", s.length()));
            // The selection is read after the change, so for typing at the end both values equal
            // the new text length.
            selectionStart = detailsEdt.getSelectionStart();
            selectionEnd = detailsEdt.getSelectionEnd();

            // Over the limit the span from one before the selection start to the selection end is
            // deleted; typing a 501st character at the end gives start = end = 501, so delete(500,
            // 501) removes exactly that character.
            if (wordNum.length() > 500) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionEnd;
                // Writing the trimmed text back re-enters this watcher with 500 characters, which
                // passes the check, so the nesting stops after one level.
                detailsEdt.setText(s);
                detailsEdt.setSelection(tempSelection);
            }
        }
    };

    /**
     * Order matters: EventBus registration comes before any district event can arrive, widgets are
     * bound before data is shown, and init() fetches the AMap object before initMyLocation so the
     * first location callback has a map to move and mark.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_shop_decoration);
        //注册eventBus
        EventBus.getDefault().register(this);
        initStatusBar();
        iniWidgets();
        initData();
        //地图
        mapView = (MapView) findViewById(R.id.map_sellerStation_map);
        // The saved state is handed to the MapView here so the map can restore itself; without
        // this call the map view does not initialise.
        mapView.onCreate(savedInstanceState);
        init();

        initMyLocation();
    }
    /**
     * Starts the location flow, which either begins locating at once or first asks for the
     * fine-location permission.
     */
    private void initMyLocation() {
        locationTask();
    }

    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Request code 122 ties this method to the location permission: EasyPermissions calls it again
     * once the permission is granted, and onPermissionsGranted and onPermissionsDenied check the
     * same code.
     */
    @AfterPermissionGranted(122)
    public void locationTask() {
        if (hasLocationPermission()) {
            initLocation();
            startLocation();
        } else {
            //没有权限，则去申请权限
            EasyPermissions.requestPermissions(this, getString(R.string.perm_location),
                    122, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption(){
        // Builds a one-shot, high-accuracy request that also asks for a reverse-geocoded address.
        // Because setOnceLocation is true the client delivers a single result, so the interval has
        // no repeating effect; setLocationProtocol is a static call and applies to every client in
        // the process.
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
     * 初始化定位
     */
    private void initLocation(){
        // The null check means repeated calls, such as the AfterPermissionGranted rerun of
        // locationTask together with onPermissionsGranted, keep a single client and listener
        // instead of creating a second one.
        if(locationClient==null){
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = getDefaultOption();
            //设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
        }
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        // Runs for each location result; a null result or a non-zero error code is ignored without
        // any message, so the map keeps its default view.
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                double lng = location.getLongitude();
                double lat = location.getLatitude();
                location.getAddress();

                // An error code of 0 marks a successful fix; only then are the coordinates read
                // earlier used.
                if(location.getErrorCode() == 0){
                    LatLng mylatlng = new LatLng(lat,lng);
                    // Guards the camera move and the marker so only the first good fix changes the
                    // map; later fixes, if any arrive, leave it untouched.
                    if(!mFirstFix){
                        mFirstFix = true;
                        // CameraPosition takes the target, zoom 18, tilt 30 degrees and bearing 0,
                        // giving a close, slightly tilted view pointing north.
                        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(mylatlng,18,30,0)));
                        // Clearing first removes any overlays already on the map, so a single blue
                        // marker shows the found position.
                        aMap.clear();
                        aMap.addMarker(new MarkerOptions().position(mylatlng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
                    }
                }
            }
        }
    };
    /**
     * Once set to true it stays true for the life of the activity; nothing in this class resets
     * it.
     */
    private boolean mFirstFix = false;
    /**
     * Moves the camera at once, without animation.
     */
    private void changeCamera(CameraUpdate update) {
        aMap.moveCamera(update);
    }

    /**
     * 开始定位
     */
    private void startLocation(){
        // Requires initLocation to have run first, otherwise locationClient is null; the option is
        // reapplied before each start.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation(){
        // Safe to call before the client exists, because of the null check.
        if(locationClient!=null){
            locationClient.stopLocation();
        }
    }

    /**
     * 销毁定位
     */
    private void destroyLocation(){
        // Releases the client and clears both references, so a later initLocation would build a
        // fresh client and option.
        if(locationClient!=null){
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Forwarding onResume lets the map resume rendering.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // Forwarding onPause lets the map pause rendering while the activity is not in front.
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets the map save its own state into the same bundle it receives in onCreate.
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Fetches the map only once; later calls keep the existing instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }


    /**
     * Loads the locally cached seller configuration; the result may be null, and the discount and
     * district clicks check for that.
     */
    private void initData(){
        configInfo = getIndustry();
    }


    /**
     * Binds every view and listener and creates the loading dialog; it must run before any network
     * request, because the request callbacks show and dismiss tipDialog.
     */
    private void iniWidgets(){
        tipDialog = new QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载").create();

        ((TextView)findViewById(R.id.tv_toolbar_title)).setText("商家资料");
        ((TextView)findViewById(R.id.btn_toolbar_back)).setOnClickListener(this);
        facadeIv = (ImageView)findViewById(R.id.iv_sellerStation_facade);

        shopNameEdt = (EditText)findViewById(R.id.edt_sellerStation_shopName);
        phoneEdt = (EditText)findViewById(R.id.edt_sellerStation_phone);

        professionTv = (TextView)findViewById(R.id.tv_sellerStation_profession);
        startTimeTv = (TextView)findViewById(R.id.tv_sellerStation_startTime);
        endTimeTv = (TextView)findViewById(R.id.tv_sellerStation_endTime);
        GridView weekGrid = (GridView)findViewById(R.id.gv_sellerStation_week);
        districtTv = (TextView)findViewById(R.id.tv_sellerStation_district);
        addressEdt = (EditText)findViewById(R.id.edt_sellerStation_address);
        detailsEdt = (EditText)findViewById(R.id.edt_sellerStation_details);
        detailsCnt = (TextView)findViewById(R.id.tv_sellerStation_detailsCnt);
        discountTv = (TextView)findViewById(R.id.tv_sellerStation_discount);
        agreeChk = (CheckBox)findViewById(R.id.chk_sellerStation_protocol);

        TextView agreeProtocolTv = (TextView)findViewById(R.id.tv_sellerStation_protocol);

        submitBtn = (Button)findViewById(R.id.btn_sellerStation_submit);
        // The shared layout is reused here for editing, so the submit button is relabelled.
        submitBtn.setText("更改资料");

        // The watcher is attached before any details are written, so text set by updateDisplay
        // also updates the counter and the 500-character limit.
        detailsEdt.addTextChangedListener(textWatcher);

        facadeIv.setOnClickListener(this);
        //营业执照图片控件未绑定时跳过
        if(licenceIv!=null)
            licenceIv.setOnClickListener(this);
        discountTv.setOnClickListener(this);
        professionTv.setOnClickListener(this);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        districtTv.setOnClickListener(this);
        agreeProtocolTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        // The adapter starts with seven unselected weekdays; a tap on a cell toggles that day's
        // selection.
        weekAdapter = new WeekAdapter();
        weekGrid.setAdapter(weekAdapter);
        weekAdapter.addMore(getWeeks());

        weekGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                weekAdapter.toggleItem(position);
            }
        });

        // Starts the counter at "0/500" before any text exists.
        detailsCnt.setText(String.format("%1$s/500", 0));
    }
    /**
     * Returns one WeekInfo per entry of WEEKS, in the same order and all unselected, so the grid
     * always has seven cells.
     */
    private List<WeekInfo> getWeeks(){
        List<WeekInfo> list = new ArrayList<>();

        for(int i=0, len=WEEKS.length; i<len; i++){
            WeekInfo info = new WeekInfo();
            info.setWeekName(WEEKS[i]);
            info.setSelected(false);
            list.add(info);
        }

        return list;
    }
    /**
     * 沉浸状态栏
     */
    private void initStatusBar() {
        //使状态栏文字颜色为黑
        StatusUtils.setStatusTextColor(true, this);
        // The placeholder layout at the top is made visible and given the exact status bar height,
        // so content begins below the status bar.
        LinearLayout statusLayout = (LinearLayout) findViewById(R.id.status_bar);
        statusLayout.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusLayout.getLayoutParams();
        layoutParams.height = statusHeight;
        statusLayout.setLayoutParams(layoutParams);
        SoftHideKeyBoardUtil.assistActivity(this);
    }

    /**
     * Reads the XML properties file "sellerConfig.prop" from the app's private files, takes the
     * JSON under the key "sellerConfig" and converts it with Gson into the configuration. A
     * missing file, bad XML or failed parse is printed and leads to a null result.
     */
    private SellerStationConfigInfo getIndustry(){
        FileInputStream fis = null;
        try {
            fis = openFileInput("sellerConfig.prop");
            Properties properties = new Properties();
            properties.loadFromXML(fis);

            // A missing key yields an empty string, which is still passed to GsonUtils; whatever
            // that returns becomes the result.
            String strConfig= properties.getProperty("sellerConfig", "");

            SellerStationConfigInfo configInfo = (SellerStationConfigInfo)GsonUtils.getObject(strConfig, new TypeToken<SellerStationConfigInfo>() {
            }.getType());

            return configInfo;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            // The stream is closed in finally whether reading succeeded or failed; a failing close
            // is only printed.
            try {
                if(fis!=null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after one of the caught exceptions; callers treat null as "no
        // configuration" and skip the pickers that depend on it.
        return null;
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id; ids without a case fall through to default and do nothing.
        switch (v.getId()){
            case R.id.btn_toolbar_back:{
                // The keyboard is hidden before finishing so it does not stay on screen after the
                // activity closes.
                TDevice.hideSoftInputWindow(this);
                finish();
            }
            break;

            case R.id.iv_sellerStation_facade:{
                // Goes through the storage and camera permission check, which opens the gallery at
                // once or after the grant.
                writeAndCameraTaskFacade();
            }
            break;

            case R.id.tv_sellerStation_discount:{
                TDevice.hideSoftInputWindow(this);
                // Without a configuration there are no discount rates to offer, so the click is
                // ignored.
                if(null!=configInfo){
                    showDiscountPickerView(configInfo);
                }
            }
            break;

            // Shows the popup with the platform time picker, not the wheel picker built by
            // initStartTimePickView.
            case R.id.tv_sellerStation_startTime:{
                TDevice.hideSoftInputWindow(this);
                showStartTimePopupWindow();
            }
            break;

            case R.id.tv_sellerStation_endTime:{
                TDevice.hideSoftInputWindow(this);
                showEndTimePopupWindow();
            }
            break;

            case R.id.tv_sellerStation_district:{
                TDevice.hideSoftInputWindow(this);

                // The chooser needs the province list from the configuration; its result comes
                // back through a DistrictRefreshEvent handled in onEventMainThread.
                if(null!=configInfo){
                    Intent intent = new Intent(this, ProvinceDistrictChoiceActivity.class);
                    intent.putParcelableArrayListExtra("province_item", configInfo.getAreas());
                    // This static field on the county chooser is set to 1 before launch, so it
                    // must be assigned before startActivity.
                    CountyDistrictChoiceActivity.curSourceDistrict = 1;
                    startActivity(intent);
                }
            }
            break;

            case R.id.tv_sellerStation_protocol:{
                // Opens the protocol page the agreement checkbox refers to; it does not tick the
                // checkbox.
                startActivity(new Intent(this, SellerStationProtocolActivity.class));
            }
            break;

            case R.id.btn_sellerStation_submit:{
                TDevice.hideSoftInputWindow(this);
                // Submit validates the form in order and stops at the first missing value, showing
                // a message.
                submit();
            }
            break;
            default:break;
        }
    }

    /**
     * Builds the start-time popup once: a 24-hour platform TimePicker with confirm and cancel
     * actions, shown at the bottom of the screen.
     */
    private void initStartTimePopup() {
        View timeChoice = View.inflate(this, R.layout.popup_time_choose, null);

        final TimePicker timePicker = (TimePicker) timeChoice.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        TextView certainTv = (TextView)timeChoice.findViewById(R.id.tv_timePicker_certain);
        TextView cancelTv = (TextView)timeChoice.findViewById(R.id.tv_timePicker_cancel);

        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = timePicker.getHour();
                int minute = timePicker.getMinute();
                // Pads single digits with a leading zero: hour 9 and minute 5 give "09:05", hour
                // 14 and minute 30 give "14:30". The mixed int and String operands become text
                // through string concatenation.
                String time = (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);

                startTimeTv.setText(time);
                // Dismissing also fires the dismiss listener below, which undoes the dimming
                // applied when the popup was shown.
                startTimePopWindow.dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimePopWindow.dismiss();
            }
        });

        getResources().getDisplayMetrics();

        startTimePopWindow = new PopupWindow(timeChoice, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Together with the focusable flag and the background below, this lets a tap outside the
        // popup close it.
        startTimePopWindow.setOutsideTouchable(true);//重点
        startTimePopWindow.setFocusable(true);
        // An empty BitmapDrawable serves as the background; PopupWindow relies on a background to
        // react to outside touches and the back key on older Android versions.
        startTimePopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        startTimePopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        // Restores full window opacity after the 0.4 alpha set by showStartTimePopupWindow,
        // whichever way the popup is closed.
        startTimePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Mirrors initStartTimePopup, but its confirm action writes the padded time into endTimeTv and
     * controls endTimePopWindow.
     */
    private void initEndTimePopup() {
        View timeChoice = View.inflate(this, R.layout.popup_time_choose, null);

        final TimePicker timePicker = (TimePicker) timeChoice.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        TextView certainTv = (TextView)timeChoice.findViewById(R.id.tv_timePicker_certain);
        TextView cancelTv = (TextView)timeChoice.findViewById(R.id.tv_timePicker_cancel);

        certainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = timePicker.getHour();
                int minute = timePicker.getMinute();
                String time = (hour < 10 ? ("0" + hour) : hour) + ":" + (minute < 10 ? ("0" + minute) : minute);

                endTimeTv.setText(time);
                endTimePopWindow.dismiss();
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimePopWindow.dismiss();
            }
        });

        getResources().getDisplayMetrics();


        endTimePopWindow = new PopupWindow(timeChoice, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        endTimePopWindow.setOutsideTouchable(true);//重点
        endTimePopWindow.setFocusable(true);
        endTimePopWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        endTimePopWindow.setAnimationStyle(R.style.anim_menu_bottombar);
        endTimePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Builds the popup on first use, dims the activity window to 0.4 alpha and shows the popup
     * anchored to the bottom of the root layout; the isShowing check stops a second tap from
     * dimming or showing it twice.
     */
    public void showStartTimePopupWindow() {

        if (startTimePopWindow == null) {
            initStartTimePopup();
        }

        if (!startTimePopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
            startTimePopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_stationed), Gravity.BOTTOM, 0, 0);
        }

    }

    /**
     * Same flow as showStartTimePopupWindow, for the end-time popup and endTimeTv.
     */
    public void showEndTimePopupWindow() {

        if (endTimePopWindow == null) {
            initEndTimePopup();
        }

        if (!endTimePopWindow.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
            endTimePopWindow.showAtLocation((View) findViewById(R.id.lnr_seller_stationed), Gravity.BOTTOM, 0, 0);
        }

    }
    /**
     * Builds a two-level industry picker once, from the configuration passed on the first call;
     * later calls reuse it.
     */
    private void showIndustryPickerView(final SellerStationConfigInfo configInfo){

        if(industryPickerView==null){
            // options2Items is built in the same order as options1Items, so index i always holds
            // the children of parent i, which the select callback relies on.
            final List<IndustryParentInfo> options1Items = configInfo.getIndustry();
            final List<List<IndustryChildInfo>> options2Items = new ArrayList<>();
            for(IndustryParentInfo info:options1Items){
                options2Items.add(info.getChild());
            }

            industryPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // options1 indexes the parent list and options2 indexes that parent's child
                    // list.
                    IndustryParentInfo chooseFst = options1Items.get(options1);
                    IndustryChildInfo chooseSnd = options2Items.get(options1).get(options2);

                    // Shows "ParentName-ChildName" and stores the ids as a tag in the form
                    // "parentId_childId", for example ids 3 and 12 give "3_12".
                    professionTv.setText(TextUtils.concat(chooseFst.getName(), "-", chooseSnd.getName()));
                    professionTv.setTag(TextUtils.concat(chooseFst.getId(), "_", chooseSnd.getId()));
                }
            })
                    .setTitleText("行业选择")
                    .setContentTextSize(18)   //设置滚轮文字大小
                    .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setOutSideColor(0x00000000) //设置外部遮罩颜色
                    .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                        @Override
                        public void onOptionsSelectChanged(int options1, int options2, int options3) {

                        }
                    })
                    .build();
            // Passing two lists makes a two-column picker whose second column follows the first.
            industryPickerView.setPicker(options1Items, options2Items);
        }

        industryPickerView.show();
    }

    /**
     * Offers the discount rates from the configuration; the picker is built once, so rates fetched
     * later do not change its options.
     */
    private void showDiscountPickerView(final SellerStationConfigInfo configInfo){

        if(discountPickerView==null){
            // shop_rate is a comma-separated list; for example "9.5,9,8.5" becomes three options.
            // TextUtils.split keeps empty entries between adjacent commas.
            final List<String> discountRates = Arrays.asList(TextUtils.split(configInfo.getShop_rate(),","));

            discountPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String pickedDiscount = discountRates.get(options1);
                    // The chosen text is shown unchanged and later compared with the loaded
                    // shopRate at submit.
                    discountTv.setText(pickedDiscount);
                }
            })
                    .setTitleText("折扣率")
                    .setContentTextSize(18)   //设置滚轮文字大小
                    .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                    .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                    .setOutSideColor(0x00000000) //设置外部遮罩颜色
                    .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                        @Override
                        public void onOptionsSelectChanged(int options1, int options2, int options3) {

                        }
                    })
                    .build();
            discountPickerView.setPicker(discountRates);
        }

        discountPickerView.show();
    }

    /**
     * Shows the wheel-based start-time picker, building it on first use.
     */
    private void showStartTimePicker(){

        if(startTimePickerView==null)
            initStartTimePickView();

        ((TimePickerView) startTimePickerView).show();
    }

    /**
     * Builds a library wheel picker for hours and minutes only, shown as a bottom dialog.
     */
    private void initStartTimePickView(){
        startTimePickerView = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int hour = cal.get(Calendar.HOUR_OF_DAY);

                int minute = cal.get(Calendar.MINUTE);

                // The values are joined without padding, so 9:05 is written as "9:5", unlike the
                // "09:05" produced by the popup picker.
                startTimeTv.setText(hour + ":" + minute);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{false, false, false, true, true, false})// 只显示时、分
                .isDialog(true) //默认设置false ，内部实现将DecorView 作为它的父控件。
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(5) //若设置偶数，实际值会加1（比如设置6，则最大可见条目为7）
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();

        // getDialog returns a dialog only in dialog mode, set with isDialog(true) above; the null
        // check guards the layout changes against other modes.
        Dialog mDialog = ((TimePickerView) startTimePickerView).getDialog();

        if (mDialog != null) {

            // The container is made full width and pinned to the bottom, with no side margins, so
            // the dialog looks like a bottom sheet.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            ((TimePickerView) startTimePickerView).getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Opens a single-image gallery with camera and preview; images are compressed at quality 80
     * unless under 100 KB, and the result arrives in onActivityResult with code 257.
     */
    private void openImgGalleryFacade(){
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .compress(true)// 是否压缩
                .isCamera(true)// 是否显示拍照按钮
                .previewImage(true)// 是否可预览图片
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_FACADE);//结果回调onActivityResult code
    }

    /**
     * Same gallery settings as the facade picker, but the result arrives with code 258 and fills
     * the licence image.
     */
    private void openImgGalleryLicence(){
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .loadImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .maxSelectNum(1)// 最大图片选择数量
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .compress(true)// 是否压缩
                .isCamera(true)// 是否显示拍照按钮
                .previewImage(true)// 是否可预览图片
                .compressQuality(80)// 图片压缩后输出质量 0~ 100
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_LICENCE);//结果回调onActivityResult code
    }

    /**
     * Both external storage writing and the camera must be granted; one granted permission is not
     * enough.
     */
    private boolean hasWriteAndCameraPermissions() {
        return EasyPermissions.hasPermissions(this, WRITE_AND_CAMERA);
    }

    /**
     * Shares request code 123 with the facade task; with the grant, the gallery opens for the
     * licence image.
     */
    @AfterPermissionGranted(123)
    public void writeAndCameraTaskLicence() {
        if (hasWriteAndCameraPermissions()) {
            openImgGalleryLicence();
        } else {
            //没有权限，则去申请权限
            EasyPermissions.requestPermissions(this, getString(R.string.permission_write_camera),
                    123, WRITE_AND_CAMERA);
        }
    }

    /**
     * Request code 123 makes EasyPermissions run this method again after the grant, which then
     * opens the facade gallery.
     */
    @AfterPermissionGranted(123)
    public void writeAndCameraTaskFacade() {
        if (hasWriteAndCameraPermissions()) {
            openImgGalleryFacade();
        } else {
            //没有权限，则去申请权限
            EasyPermissions.requestPermissions(this, getString(R.string.permission_write_camera),
                    123, WRITE_AND_CAMERA);
        }
    }

    /**
     * Only successful results with data are handled; cancelled pickers leave the views and server
     * paths unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK&&data!=null) {
            String curPath;
            List<LocalMedia> selectList;
            LocalMedia media;
            switch (requestCode) {
                case CHOOSE_IMG_REQUEST_FACADE:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    // maxSelectNum(1) limits the picker to one image, so the first entry is the
                    // picked one.
                    media = selectList.get(0);
                    // Because compression is on, the compressed file is the one shown and
                    // uploaded.
                    curPath = media.getCompressPath();

                    Glide.with(this).load(curPath).into(facadeIv);

                    // Clearing the server path first makes submit refuse until this new image's
                    // upload succeeds and fills it again.
                    facadeServerImg = "";
                    exeImgUpload(Type_IMG_FACADE, curPath);
                    break;
                case CHOOSE_IMG_REQUEST_LICENCE:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    media = selectList.get(0);
                    curPath = media.getCompressPath();

                    Glide.with(this).load(curPath).into(licenceIv);

                    licenceServerImg = "";
                    exeImgUpload(Type_IMG_LICENCE, curPath);
                    break;

                default:
                    break;
            }
        }
    }

    //execute upload img
    private void exeImgUpload(final int type, String path){
        // Builds a multipart form with the token field and one "image" file part sent as
        // application/octet-stream.
        MultipartBody.Builder builder =  new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        //add part

        builder.addFormDataPart("token", GalreTecApplication.token);

        File file = new File(path);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        String encodingFileName = null;
        try {
            // URL-encodes the file name as UTF-8 so non-ASCII names fit the part header; a space,
            // for example, becomes "+". If encoding fails, the name stays null.
            encodingFileName = URLEncoder.encode(file.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        builder.addFormDataPart("image", encodingFileName, body);

        //generate requestBody
        MultipartBody requestBody = builder.build();
        //获取 partList
        List<MultipartBody.Part> partList = requestBody.parts();

        // The upload runs on the IO scheduler and results are handled on the main thread; onStart
        // shows the loading dialog on the subscribing thread before the request starts.
        uploadSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uploadSellerImg(partList).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImgUploadData>() {

                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(ImgUploadData imgUploadData) {
                        // "0000" marks success; the returned info is the server path kept for the
                        // image type that was uploaded.
                        if("0000".equals(imgUploadData.getStatus())){
                            Toast.makeText(SellerStationedModifyActivity.this, imgUploadData.getMessage(), Toast.LENGTH_SHORT).show();
                            String imgPath = imgUploadData.getInfo();

                            // Only the field for the given type changes; any other type value
                            // leaves both paths untouched.
                            if(type==Type_IMG_FACADE)
                                facadeServerImg = imgPath;
                            else if(type==Type_IMG_LICENCE)
                                licenceServerImg = imgPath;
                        }else if(TextUtils.equals("0002", imgUploadData.getStatus())) {
                            // "0002" marks an expired login, which shows the login-expired dialog
                            // instead of a message.
                            showLoginExpireDialog();
                        }else{
                            Toast.makeText(SellerStationedModifyActivity.this, imgUploadData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    //获取所有行业
    private void getConfigArgs(){

        // Fetches the seller configuration from the server and replaces configInfo on success;
        // pickers already built keep their old options.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);

        configSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerConfig(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerStationConfigData>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures show a generic message and leave the current
                        // configuration as it is.
                        Toast.makeText(SellerStationedModifyActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SellerStationConfigData sellerStationConfigData) {
                        if("0000".equals(sellerStationConfigData.getStatus())) {
                            configInfo = sellerStationConfigData.getInfo();
                        }else {
                            Toast.makeText(SellerStationedModifyActivity.this, sellerStationConfigData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });

    }

    //提交
    private void submit(){
        // Validation runs in a fixed order: facade image, name, phone, start and end time,
        // weekdays, district, address, details, discount, manager phone, agreement. The first
        // failure shows its message and returns without sending anything.
        if(TextUtils.isEmpty(facadeServerImg)){
            Toast.makeText(this, "请选择店铺门面照片", Toast.LENGTH_SHORT).show();
            return;
        }

        String nickname = shopNameEdt.getText().toString().trim();
        if(TextUtils.isEmpty(nickname)){
            Toast.makeText(this, "请输入门店名称", Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneStr = phoneEdt.getText().toString().trim();
        if(TextUtils.isEmpty(phoneStr)){
            Toast.makeText(this, "请输入服务电话", Toast.LENGTH_SHORT).show();
            return;
        }

        // The time texts are not trimmed; they come from the pickers or from the loaded details.
        String startTime = startTimeTv.getText().toString();
        if(TextUtils.isEmpty(startTime)){
            Toast.makeText(this, "请选择营业开始时间", Toast.LENGTH_SHORT).show();
            return;
        }

        String endTime = endTimeTv.getText().toString();
        if(TextUtils.isEmpty(endTime)){
            Toast.makeText(this, "请选择营业结束时间", Toast.LENGTH_SHORT).show();
            return;
        }

        // Joins the two times into one value, for example "08:00" and "22:00" give "08:00-22:00";
        // updateDisplay splits the same dash format.
        String  businessHours = TextUtils.concat(startTime, "-", endTime).toString();

        String businessWeek;
        List<WeekInfo> weekInfos = weekAdapter.getSelectedList();
        if(weekInfos.isEmpty()){
            Toast.makeText(this, "请选择营业时间", Toast.LENGTH_SHORT).show();
            return;
        }else{
            StringBuilder sb = new StringBuilder();

            for(WeekInfo info:weekInfos){
                sb.append(info.getWeekName());
                sb.append(",");
            }
            // Each selected name is followed by a comma and the last comma is removed: selecting
            // 周一 and 周三 gives "周一,周三,", then "周一,周三". The empty check above ensures there is at
            // least one character to remove.
            businessWeek = sb.deleteCharAt(sb.length()-1).toString();
        }

        String provinceID="";
        String cityID="";
        String countyID="";
        // district is set by updateDisplay or by a district event; while it is null all three ids
        // stay empty and the county check below fails.
        if(district!=null){
            provinceID = district.getProvinceId();
            cityID = district.getCityId();
            countyID = district.getCountyId();
        }

        // Only the county id is checked, since a county is chosen last and implies the province
        // and city.
        if(TextUtils.isEmpty(countyID)){
            Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
            return;
        }

        String addressStr = addressEdt.getText().toString().trim();
        if(TextUtils.isEmpty(addressStr)){
            Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }

        String details = detailsEdt.getText().toString().trim();
        if(TextUtils.isEmpty(details)){
            Toast.makeText(this, "请输入店铺详情", Toast.LENGTH_SHORT).show();
            return;
        }

        String discount = discountTv.getText().toString();
        if(TextUtils.isEmpty(discount)){
            Toast.makeText(this, "请选择折扣费率", Toast.LENGTH_SHORT).show();
            return;
        }

        //经营者手机号控件未绑定时跳过校验
        if(managerPhoneEdt!=null && TextUtils.isEmpty(managerPhoneEdt.getText().toString().trim())){
            Toast.makeText(this, "请输入经营者手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        // The agreement checkbox is checked last, after every field is valid.
        if(!agreeChk.isChecked()){
            Toast.makeText(this, "请您同意协议", Toast.LENGTH_SHORT).show();
            return;
        }

        // The token is always sent; each other field is added only when it differs from the
        // baseline cached by updateDisplay. If no details were loaded, the baseline is null and
        // every non-empty value counts as changed.
        Map<String,String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        if(!TextUtils.equals(nickname, shopNickName)) { params.put("shop_nickname", nickname); }
        if(!TextUtils.equals(phoneStr, shop_phone)) { params.put("shop_phone", phoneStr); }
        if(!TextUtils.equals(businessHours, this.businessHours)) { params.put("business_hours", businessHours); }
        if(!TextUtils.equals(businessWeek, this.businessWeek)) { params.put("business_week", businessWeek); }

        // The region ids go together whenever the county changes, so province and city always
        // match the new county.
        if(!TextUtils.equals(countyID, countryID)){
            params.put("province_id", provinceID);
            params.put("city_id", cityID);
            params.put("country_id", countyID);
        }
        if(!TextUtils.equals(addressStr, address)) { params.put("address", addressStr); }
        params.put("latitude", "36.691311");
        params.put("longitude", "117.034225");
        if(!TextUtils.equals(details, shopInfo)) { params.put("shop_info", details); }

        if(!TextUtils.equals(discount, shopRate)) { params.put("shop_rate", discount); }


        // onStart disables the submit button and shows the dialog so a second tap cannot send a
        // duplicate request; the button is enabled again on completion or error.
        submitSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayShopDecorateSet(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyShopperSettingData>() {
                    @Override
                    public void onCompleted() {
                        submitBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        submitBtn.setEnabled(true);
                        Toast.makeText(SellerStationedModifyActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ModifyShopperSettingData sellerStationSubmitData) {
                        // On success the server message is shown and the screen closes; other
                        // statuses keep the form open for another try.
                        if("0000".equals(sellerStationSubmitData.getStatus())) {
                            Toast.makeText(SellerStationedModifyActivity.this, sellerStationSubmitData.getMessage(), Toast.LENGTH_SHORT).show();
                            finish();
                        }else if(TextUtils.equals("0002", sellerStationSubmitData.getStatus())){
                            showLoginExpireDialog();
                        }else {
                            Toast.makeText(SellerStationedModifyActivity.this, sellerStationSubmitData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        submitBtn.setEnabled(false);
                        tipDialog.show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // EventBus is unregistered so this destroyed activity no longer receives district events.
        super.onDestroy();
        //注销eventBus
        EventBus.getDefault().unregister(this);
        //取消订阅
        if(null!=smsSubscribe&&!smsSubscribe.isUnsubscribed())
            smsSubscribe.unsubscribe();

        // Unsubscribing stops the callbacks from touching views of a destroyed activity.
        if(null!=submitSubscribe&&!submitSubscribe.isUnsubscribed())
            submitSubscribe.unsubscribe();

        // The map is destroyed first, then the location client is stopped and released.
        mapView.onDestroy();
        destroyLocation();
    }

    /**
     * Only the location code 122 is handled here; the null check in initLocation keeps a single
     * client even though locationTask also runs again through AfterPermissionGranted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (122 == requestCode) {
            initLocation();
            startLocation();
        }
    }

    /**
     * The location message appears only for code 122, while the settings dialog below applies to
     * any request code.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (122 == requestCode) {
            Toast.makeText(this, "请允许获取您的位置的权限", Toast.LENGTH_SHORT).show();
        }

        // When a permission was denied with "don't ask again", the app settings dialog lets the
        // user grant it by hand.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .build()
                    .show();
        }

    }

    /**
     * Passes the platform result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied and reruns the matching AfterPermissionGranted method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * No threadMode is given, so EventBus uses its default and calls this on the posting thread;
     * since it updates districtTv, the event has to be posted from the main thread.
     */
    @Subscribe
    public void onEventMainThread(DistrictRefreshEvent eventCenter){
        // Reads the shared singleton the chooser filled, so submit sees the newly chosen ids
        // through district.
        district = DistrictInfo.getDistrictInstance();

        // Province, city and county names are separated by tabs, for example "省\t市\t区".
        districtTv.setText(TextUtils.concat(district.getProvinceName(), "\t", district.getCityName(), "\t", district.getCountyName()));
    }

    /**
     * Reference to the shared DistrictInfo singleton; it supplies the ids that submit validates
     * and compares.
     */
    private DistrictInfo district;

    /**
     * Values from the last successful details load; submit compares the form against them to send
     * only changed fields.
     */
    private String shopNickName, shop_phone, city,
            country, shopRate, businessStatus,
            businessHours, businessWeek,
            address, shopStatus, latitude, longitude,
            shopIndustry, shopInfo, province, shopName,
            shopIndustryName, provinceID, cityID, countryID, shopLogoPath;

    /**
     * Requests the shop details with the token and, on "0000", caches them and fills the form
     * through updateDisplay; "0002" shows the login-expired dialog and other statuses show the
     * server message.
     */
    private void getDetails(){
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);

        configSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCentreDetails(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerShopDecorationData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(SellerStationedModifyActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SellerShopDecorationData sellerShopDecorationData) {
                        if("0000".equals(sellerShopDecorationData.getStatus())) {
                            sellerShopDecorationInfo = sellerShopDecorationData.getInfo();

                            updateDisplay(sellerShopDecorationInfo);

                        }else if(TextUtils.equals("0002", sellerShopDecorationData.getStatus())) {
                            showLoginExpireDialog();
                        }else{
                            Toast.makeText(SellerStationedModifyActivity.this, sellerShopDecorationData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });

    }

    /**
     * Performs the same request and handling as getDetails, reassigning configSubscribe the same
     * way.
     */
    private void getDetails2(){
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);

        configSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCentreDetails(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerShopDecorationData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        tipDialog.dismiss();
                        Toast.makeText(SellerStationedModifyActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SellerShopDecorationData sellerShopDecorationData) {
                        if("0000".equals(sellerShopDecorationData.getStatus())) {
                            sellerShopDecorationInfo = sellerShopDecorationData.getInfo();

                            updateDisplay(sellerShopDecorationInfo);

                        }else if(TextUtils.equals("0002", sellerShopDecorationData.getStatus())) {
                            showLoginExpireDialog();
                        }else{
                            Toast.makeText(SellerStationedModifyActivity.this, sellerShopDecorationData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipDialog.show();
                    }
                });
    }

    /**
     * Copies every loaded value into the baseline fields first, then writes them into the widgets,
     * and finally seeds the DistrictInfo singleton so an unchanged district compares equal at
     * submit.
     */
    private void updateDisplay(SellerShopDecorationInfo sellerShopDecorationInfo){
        shopLogoPath = sellerShopDecorationInfo.getShop_logo();
        shopNickName = sellerShopDecorationInfo.getShop_nickname();
        shopName = sellerShopDecorationInfo.getShop_name();
        shop_phone = sellerShopDecorationInfo.getShop_phone();
        shopIndustry = sellerShopDecorationInfo.getShop_industry();
        businessHours = sellerShopDecorationInfo.getBusiness_hours();
        businessWeek = sellerShopDecorationInfo.getBusiness_week();
        provinceID = sellerShopDecorationInfo.getProvince_id();
        cityID = sellerShopDecorationInfo.getCity_id();
        countryID = sellerShopDecorationInfo.getCountry_id();
        address = sellerShopDecorationInfo.getAddress();
        latitude = sellerShopDecorationInfo.getLatitude();
        longitude = sellerShopDecorationInfo.getLongitude();
        shopInfo = sellerShopDecorationInfo.getShop_info();
        shopRate = sellerShopDecorationInfo.getShop_rate();
        shopStatus = sellerShopDecorationInfo.getStatus();
        businessStatus = sellerShopDecorationInfo.getBusiness_status();
        province = sellerShopDecorationInfo.getProvince();
        city = sellerShopDecorationInfo.getCity();
        country = sellerShopDecorationInfo.getCountry();
        shopIndustryName = sellerShopDecorationInfo.getShop_industry_name();

        //========================
        Glide.with(this).load(shopLogoPath).into(facadeIv);
        shopNameEdt.setText(shopNickName);
        // Puts the cursor at the end of the loaded name; this requires a non-null nickname.
        shopNameEdt.setSelection(shopNickName.length());
        phoneEdt.setText(shop_phone);
        professionTv.setText(shopIndustryName);
        // Expects the start and end time joined by a dash: "08:00-22:00" splits into "08:00" and
        // "22:00". A value without a dash gives a one-element array, and reading hours[1] then
        // throws.
        String[] hours = TextUtils.split(businessHours, "-");

        startTimeTv.setText(hours[0]);
        endTimeTv.setText(hours[1]);

        // Splits the stored weekday list, for example "周一,周三" into two names, and has the adapter
        // check the matching items.
        String[] weeks = TextUtils.split(businessWeek, ",");
        weekAdapter.setItemsChecked(weeks);

        // The names are joined with no separator here, unlike the tab-separated text written by
        // onEventMainThread.
        districtTv.setText(TextUtils.concat(province, city, country));
        addressEdt.setText(address);
        detailsEdt.setText(shopInfo);
        discountTv.setText(shopRate);
        creditedNoEdt.setEnabled(false);
        managerNameEdt.setEnabled(false);

        // Using the existing logo path as the server image lets submit pass without picking a new
        // facade photo.
        facadeServerImg = shopLogoPath;

        // Filling the singleton with the loaded names and ids makes submit see the current county,
        // so region ids are sent only when the user picks a different county.
        district = DistrictInfo.getDistrictInstance();

        district.setProvinceName(province);
        district.setProvinceId(provinceID);
        district.setCityName(city);
        district.setCityId(cityID);
        district.setCountyName(country);
        district.setCountyId(countryID);
    }
}
