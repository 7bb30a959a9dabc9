/*
 * Shows a shop-setup form that loads the seller's current shop record, lets the user edit it, and
 * sends it back through uniPayShopDecorateSet. onCreate reads industry and region lists from two
 * local XML property files, wires the widgets and pickers, starts a one-shot location fix, and
 * only then calls getDecorationInfo, whose result fills the form and stores the server values in
 * the shop* fields. The submit button chooses by shopStatus between submit, which sends every
 * field, and editAndSubmit, which sends only fields that differ from those stored values. The map
 * point lives in mLatitude/mLongitude, set by the first location fix or by the map-picker result,
 * while the region arrives through an EventBus event.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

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
import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.WeekAdapter;
import com.galretec.buckle.beans.CityInfo2;
import com.galretec.buckle.beans.CountyInfo2;
import com.galretec.buckle.beans.ETDistrictRefreshEvent;
import com.galretec.buckle.beans.ImgUploadData;
import com.galretec.buckle.beans.IndustryChildInfo;
import com.galretec.buckle.beans.IndustryParentInfo;
import com.galretec.buckle.beans.ModifyShopperSettingData;
import com.galretec.buckle.beans.ProvinceInfo2;
import com.galretec.buckle.beans.SellerCentreRefreshEvent;
import com.galretec.buckle.beans.SellerShopDecorationData;
import com.galretec.buckle.beans.SellerShopDecorationInfo;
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
import com.galretec.buckle.widgets.MapContainer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import java.text.SimpleDateFormat;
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
 * 店铺装修
 */
public class SellerShopDecorationActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks, AMap.OnMapClickListener, AMap.OnMapTouchListener {

    /**
     * Request codes passed to forResult/startActivityForResult; onActivityResult switches on them,
     * so the two values must stay distinct to keep the image-picker result apart from the
     * map-point result.
     */
    private static final int CHOOSE_IMG_REQUEST_FACADE = 0X101;
    private static final int CHOOSE_MAP_POINT = 0X102;

    /**
     * Both permissions are checked as one array, so the gallery opens only when storage write and
     * camera are both granted.
     */
    private static final String[] WRITE_AND_CAMERA = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * Besides showing the logo, this view's tag carries the logo reference: updateDisplay sets it
     * to the server path, a new pick clears it to null, and a "0000" upload reply sets it to the
     * returned info.
     */
    private ImageView facadeIv;

    private EditText shopNameEdt;

    private EditText sellerNameEdt;

    private EditText phoneEdt;

    /**
     * Text shows the industry name; the tag holds the industry code, either the server's
     * shop_industry or "parentId_childId" from the picker, and both submit paths refuse to
     * continue while the tag is null.
     */
    private TextView professionTv;

    /**
     * The start and end texts hold "HH:mm" strings from getTime, and both submit paths join them
     * as "start-end".
     */
    private TextView startTimeTv;

    private TextView endTimeTv;

    private GridView weekGv;

    private WeekAdapter weekAdapter;

    /**
     * Weekday names Monday to Sunday; submit sends the chosen names joined by commas, and
     * updateDisplay passes the server's comma-split list to setItemsChecked, so days match only
     * when the server uses these same strings.
     */
    private final static String[] WEEKS = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    /**
     * Builds a fresh list of seven entries, one per WEEKS name in order, all unselected, for the
     * adapter to start from.
     */
    private List<WeekInfo> getWeeks() {
        List<WeekInfo> weeks = new ArrayList<>();
        for (String week : WEEKS) {
            WeekInfo info = new WeekInfo();
            info.setWeekName(week);
            info.setSelected(false);
            weeks.add(info);
        }
        return weeks;
    }

    /**
     * Holds the district text plus three tags (tag_first, tag_second, tag_third) for the province,
     * city and county ids; both writers of these tags set all three together.
     */
    private TextView districtTv;

    private EditText addressEdt;

    private EditText detailsEdt;

    /**
     * Shows "count/500" for the details box and is refreshed by textWatcher on every edit.
     */
    private TextView detailsCnt;

    private TextView discountTv;

    private CheckBox agreeChk;

    private TextView protocolTv;

    private Button submitBtn;

    /**
     * Built on first use and then reused, so its options come from whatever configInfo held on
     * that first open.
     */
    private OptionsPickerView industryPickerView;

    private NestedScrollView scrollView;

    private QMUITipDialog tipDialog;

    private QMUITipDialog tipImageDialog;

    /**
     * Null when sellerConfig.prop is missing or cannot be parsed; in that case the industry and
     * discount pickers never open.
     */
    private SellerStationConfigInfo configInfo;

    /**
     * Like industryPickerView, created lazily once; the rate list split on the first open stays
     * fixed afterwards.
     */
    private OptionsPickerView discountPickerView;

    private TimePickerView startPv;

    private TimePickerView endPv;

    /**
     * The three Subscription fields are kept only so onDestroy can unsubscribe requests that are
     * still running.
     */
    private Subscription decorationInfoSubscribe;

    /**
     * The fields from here to shopIndustryName hold the values last returned by the server and are
     * written only by updateDisplay; editAndSubmit compares the form against them, so they stay
     * null until getDecorationInfo has delivered a "0000" reply.
     */
    private String shopLogoPath;//商户门店图标

    private String shopNickName;//商户门店名称

    private String shopName;//商户名称

    private String shop_phone;//门店电话

    private String shopIndustry;//商户行业

    private String businessHours;//营业时间

    private String businessWeek;//营业日

    private String provinceID;//省

    private String cityID;//市

    private String countryID;//区

    private String province;//省名

    private String city;//市名

    private String country;//区名

    private String address;//地址

    private String latitude;//纬度

    private String longitude;//经度

    private String shopInfo;//门店介绍

    private String shopRate;//店铺折扣

    /**
     * Chooses the submit path in onClick; while it is still null (before the load returns) none of
     * the status branches match, so tapping submit does nothing past the agreement check.
     */
    private String shopStatus;//商户状态

    private String businessStatus;//营业中状态

    private String shopIndustryName;//商户行业名称

    /**
     * Compared with shopStatus in onClick: "2" leads to submit, "1" to editAndSubmit, and "0"
     * reaches an empty branch, so nothing is sent.
     */
    public static final String ShopStatus_Forbidden = "0";//未开通
    public static final String ShopStatus_Normal = "1";//已开通
    public static final String ShopStatus_No_Decoration = "2";//待装修

    private Subscription submitSubscribe;

    private Subscription uploadSubscribe;

    /**
     * Null when uniPayArea.prop is missing or unreadable; it is handed to the district chooser and
     * searched by getETRealDistrictName, which then returns an empty name.
     */
    private ArrayList<ProvinceInfo2> areaData;//获取到的省市区数据

    private MapView mapView;
    private AMap aMap;
    /**
     * The map point as strings; empty until the first location fix or a map-picker result fills
     * them, and submit refuses to send while either one is empty.
     */
    private String mLatitude = "";
    private String mLongitude = "";

    /**
     * The order here matters: views are bound before any request can call back into them, the map
     * view gets onCreate before getMap is used, aMap must be assigned before listeners are set on
     * it, and the decoration request comes last so the widgets, pickers and map are ready when
     * updateDisplay runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_shop_decoration);

        //注册
        EventBus.getDefault().register(this);

        initStatusBar();
        initWidgets();
        initData();

        // The map view must receive savedInstanceState in its own onCreate before init() calls
        // getMap, or the map is not set up.
        mapView = (MapView) findViewById(R.id.map_sellerStation_map);
        mapView.onCreate(savedInstanceState);//地图生命周期
        // Assigns aMap; the two listener calls that follow would throw if this step were moved
        // after them.
        init();

        aMap.setOnMapClickListener(this);
        aMap.setOnMapTouchListener(this);

        //初始化定位
        initMyLocation();

        //营业开始时间
        initStartTimePicker();
        //营业结束时间
        initEndTimePicker();

        // Shows tipDialog while loading; when the reply calls setMapMarker, the map is cleared
        // first, so it replaces any marker the location fix has already placed, and the reverse
        // holds if the fix arrives later.
        getDecorationInfo();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Fetches the map only once, so repeated calls keep the same AMap instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
    }

    /**
     * 初始化行业数据与省市区数据
     */
    private void initData() {
        //行业数据
        configInfo = getIndustry();
        //省市区数据
        areaData = getArea();
    }

    /**
     * Reads the region tree from the app-private file uniPayArea.prop, stored as XML properties
     * whose "uniPayArea" key holds JSON, and parses it into a list of provinces. Any failure, from
     * a missing file to bad JSON, is caught and printed, and the method returns null; the finally
     * block closes the stream on every path.
     */
    private ArrayList<ProvinceInfo2> getArea() {
        ArrayList<ProvinceInfo2> provinceInfosETE = null;
        FileInputStream fis = null;
        try {
            // openFileInput throws FileNotFoundException when the file has never been written;
            // that case is caught and leaves the result null.
            fis = openFileInput("uniPayArea.prop");
            Properties pp = new Properties();
            pp.loadFromXML(fis);
            /*解析*/
            String json = pp.getProperty("uniPayArea", "");
            provinceInfosETE = (ArrayList<ProvinceInfo2>) GsonUtils.getObject(json, new TypeToken<ArrayList<ProvinceInfo2>>() {
            }.getType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return provinceInfosETE;
    }

    /**
     * Same read-and-parse pattern as getArea, for sellerConfig.prop and its "sellerConfig" key,
     * producing the industry tree and discount-rate string; it returns null on any failure.
     */
    private SellerStationConfigInfo getIndustry() {
        SellerStationConfigInfo object = null;
        FileInputStream fis = null;
        Properties pp;
        try {
            fis = openFileInput("sellerConfig.prop");
            pp = new Properties();
            pp.loadFromXML(fis);
            /*解析*/
            String json = pp.getProperty("sellerConfig", "");
            object = (SellerStationConfigInfo) GsonUtils.getObject(json, new TypeToken<SellerStationConfigInfo>() {
            }.getType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return object;
    }

    /**
     * Binds every form view and sets all click handlers to this activity's onClick, so each
     * clickable view needs a matching case there. It also builds the two loading dialogs:
     * tipDialog is shared by the load and both submit paths, and tipImageDialog is used only by
     * the logo upload.
     */
    private void initWidgets() {
        tipDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create();
        tipImageDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在上传中...")
                .create();
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("门店装修");

        TextView btnBack = (TextView) findViewById(R.id.btn_toolbar_back);
        btnBack.setOnClickListener(this);
        //nestedScrollView
        scrollView = (NestedScrollView) findViewById(R.id.nestedSv_sellerStation_layout);
        //自定义地图容器
        MapContainer map_container = (MapContainer) findViewById(R.id.map_container);
        map_container.setScrollView(scrollView);
        //图片
        facadeIv = (ImageView) findViewById(R.id.iv_sellerStation_facade);
        //店铺名称
        shopNameEdt = (EditText) findViewById(R.id.edt_sellerStation_shopName);
        //商户名称
        sellerNameEdt = (EditText) findViewById(R.id.edt_sellerStation_sellerName);
        //服务电话
        phoneEdt = (EditText) findViewById(R.id.edt_sellerStation_phone);
        //所在行业
        professionTv = (TextView) findViewById(R.id.tv_sellerStation_profession);
        //营业时间 开始
        startTimeTv = (TextView) findViewById(R.id.tv_sellerStation_startTime);
        //营业时间 结束
        endTimeTv = (TextView) findViewById(R.id.tv_sellerStation_endTime);
        //营业日
        weekGv = (GridView) findViewById(R.id.gv_sellerStation_week);
        //所在地区
        districtTv = (TextView) findViewById(R.id.tv_sellerStation_district);
        //详细地址
        addressEdt = (EditText) findViewById(R.id.edt_sellerStation_address);
        //店铺详情-输入框
        detailsEdt = (EditText) findViewById(R.id.edt_sellerStation_details);
        //店铺详情-字数统计
        detailsCnt = (TextView) findViewById(R.id.tv_sellerStation_detailsCnt);
        //折扣费率
        discountTv = (TextView) findViewById(R.id.tv_sellerStation_discount);
        //商户协议-checkBox
        agreeChk = (CheckBox) findViewById(R.id.chk_sellerStation_protocol);
        //商户协议-点击
        protocolTv = (TextView) findViewById(R.id.tv_sellerStation_protocol);
        //提交
        submitBtn = (Button) findViewById(R.id.btn_sellerStation_submit);
        // textWatcher is a field initializer, so it already exists here because field initializers
        // run when the activity object is constructed, before onCreate.
        detailsEdt.addTextChangedListener(textWatcher);
        facadeIv.setOnClickListener(this);
        discountTv.setOnClickListener(this);
        professionTv.setOnClickListener(this);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        districtTv.setOnClickListener(this);
        protocolTv.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

        //weekAdapter
        weekAdapter = new WeekAdapter();
        weekGv.setAdapter(weekAdapter);
        // Seeds the grid with the seven unselected days; tapping a cell only toggles that day's
        // selection, and getSelectedList later reads the result.
        weekAdapter.addMore(getWeeks());
        weekGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                weekAdapter.toggleItem(position);
            }
        });

        // Starts the counter at "0/500"; when updateDisplay later sets the details text, the
        // watcher recalculates it.
        detailsCnt.setText(String.format("%1$s/500", 0));
    }

    /**
     * Sizes the placeholder status_bar view to the real status-bar height and switches the status
     * text colour to match, so the content starts below the system bar.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
        SoftHideKeyBoardUtil.assistActivity(this);
    }

    /**
     * Routes clicks for all registered views. Most branches hide the soft keyboard first so a
     * picker or dialog is not covered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                TDevice.hideSoftInputWindow(this);
                // finish() does not end this method, so the refresh event below is still posted;
                // back navigation by key goes through onKeyDown, which posts the same event.
                finish();
                sendPostNotify();
                break;
            case R.id.iv_sellerStation_facade://门脸图片
                // Goes through the permission check, which opens the gallery directly or asks for
                // permissions and re-enters after they are granted.
                writeAndCameraTask();
                break;
            case R.id.tv_sellerStation_discount://费率
                TDevice.hideSoftInputWindow(this);
                // With no config data loaded there is nothing to choose from, so the tap is
                // ignored.
                if (configInfo != null) {
                    showDiscountPickerView(configInfo.getShop_rate());
                }
                break;
            case R.id.tv_sellerStation_profession://行业
                TDevice.hideSoftInputWindow(this);
                if (configInfo != null) {
                    showIndustryPickerView(configInfo);
                }
                break;
            case R.id.tv_sellerStation_startTime://营业开始时间
                TDevice.hideSoftInputWindow(this);
                if (startPv != null) {
                    startPv.show();
                }
                break;
            case R.id.tv_sellerStation_endTime://营业结束时间
                TDevice.hideSoftInputWindow(this);
                if (endPv != null) {
                    endPv.show();
                }
                break;
            case R.id.tv_sellerStation_district://所在地点
                TDevice.hideSoftInputWindow(this);
                Intent intent = new Intent(this, ETProvinceDistrictChoiceActivity.class);
                intent.putParcelableArrayListExtra("province_item", areaData);
                // The chooser receives the region tree as an extra, and
                // AppConfig.curSourceDistrict is set to 3 before launch. The choice comes back
                // through an ETDistrictRefreshEvent handled in onEventMainThread, not through
                // onActivityResult.
                AppConfig.curSourceDistrict = 3;
                startActivity(intent);
                break;
            case R.id.tv_sellerStation_protocol://商户协议
                startActivity(new Intent(this, SellerStationProtocolActivity.class));
                break;
            case R.id.btn_sellerStation_submit://提交
                TDevice.hideSoftInputWindow(this);
                // The agreement is checked here for both paths; submit checks it again, while
                // editAndSubmit relies on this check alone.
                if (!agreeChk.isChecked()) {
                    Toast.makeText(this, "请同意并阅读商户协议", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.equals(shopStatus, ShopStatus_No_Decoration)) {//待装修，提交
                    submit();
                } else if (TextUtils.equals(shopStatus, ShopStatus_Normal)) {//已开通，编辑后提交
                    editAndSubmit();
                } else if (TextUtils.equals(shopStatus, ShopStatus_Forbidden)) {//未开通
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the two-level picker on the first call only; later calls just show it, so the info
     * argument matters only the first time. options2Items is kept index-parallel to options1Items
     * so that options1 picks both the parent and its child list. For example, choosing child 2 of
     * parent 0 shows "parentName-childName" and tags the view "parentId_childId" from those same
     * two entries.
     */
    private void showIndustryPickerView(SellerStationConfigInfo info) {
        if (industryPickerView == null) {
            final List<IndustryParentInfo> options1Items = info.getIndustry();
            final List<List<IndustryChildInfo>> options2Items = new ArrayList<>();
            for (IndustryParentInfo industryParent : options1Items) {
                List<IndustryChildInfo> industryChilds = industryParent.getChild();
                options2Items.add(industryChilds);
            }
            industryPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    IndustryParentInfo industryParent = options1Items.get(options1);
                    IndustryChildInfo industryChild = options2Items.get(options1).get(options2);
                    professionTv.setText(TextUtils.concat(industryParent.getName(), "-", industryChild.getName()));
                    // The tag holds the code that both submit paths send as shop_industry, while
                    // the text only displays the names.
                    professionTv.setTag(TextUtils.concat(industryParent.getId(), "_", industryChild.getId()));
                }
            })
                    .setTitleText("行业选择")
                    .setContentTextSize(18)
                    .isRestoreItem(true)
                    .isCenterLabel(false)
                    .setOutSideColor(0x00000000)//设置外部遮罩颜色
                    .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                        @Override
                        public void onOptionsSelectChanged(int options1, int options2, int options3) {
                        }
                    })
                    .build();
            industryPickerView.setPicker(options1Items, options2Items);
        }
        industryPickerView.show();
    }

    /**
     * Splits the comma-separated rate string into picker options, for example "a,b,c" into three
     * rows, and writes the chosen row's text into discountTv, which both submit paths send as
     * shop_rate. An empty rate string gives an empty list.
     */
    private void showDiscountPickerView(String rate) {
        if (discountPickerView == null) {
            final List<String> discountRates = Arrays.asList(TextUtils.split(rate, ","));
            discountPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String discount = discountRates.get(options1);
                    discountTv.setText(discount);
                }
            })
                    .setTitleText("折扣率")
                    .setContentTextSize(18)
                    .isRestoreItem(true)
                    .isCenterLabel(false)
                    .setOutSideColor(0x00000000)//设置外部遮罩颜色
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
     * Caps the details text at 500 characters. onTextChanged always runs before afterTextChanged,
     * so wordNum is set by the time it is read. When the text goes past 500, the character just
     * before the cursor is removed, the edited text is put back and the cursor steps back one
     * place; for example, typing a 501st character at the end removes it and leaves the cursor at
     * 500.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private CharSequence wordNum;

        private int selectionStart;

        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            wordNum = s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter shows the length this callback was given, which is computed before any
            // trimming below.
            detailsCnt.setText(String.format("%1$s/500", s.length()));
            selectionStart = detailsEdt.getSelectionStart();
            selectionEnd = detailsEdt.getSelectionEnd();
            if (wordNum.length() > 500) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart - 1;
                // setText fires this watcher again with the shortened text, and the counter is
                // refreshed on that second pass.
                detailsEdt.setText(s);
                detailsEdt.setSelection(tempSelection);
            }
        }
    };


    /**
     * onResume, onPause, onSaveInstanceState and onDestroy each forward to the MapView, which the
     * AMap view needs in order to follow the activity's lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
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

    /**
     * Unregisters from EventBus and cancels any of the three requests still running, so their
     * callbacks do not touch dialogs or views after the activity is gone, then releases the map
     * and the location client.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除订阅
        EventBus.getDefault().unregister(this);
        if (decorationInfoSubscribe != null && !decorationInfoSubscribe.isUnsubscribed()) {
            decorationInfoSubscribe.unsubscribe();
        }
        if (submitSubscribe != null && !submitSubscribe.isUnsubscribed()) {
            submitSubscribe.unsubscribe();
        }
        if (uploadSubscribe != null && !uploadSubscribe.isUnsubscribed()) {
            uploadSubscribe.unsubscribe();
        }
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        // Clears locationClient and locationOption after destroying the client, so a later
        // initLocation would build a new one.
        destroyLocation();
    }

    /**
     * Opens the gallery for one image, with a camera button, a square 1:1 crop and compression at
     * quality 80; images under 100 KB are left uncompressed. The result returns under
     * CHOOSE_IMG_REQUEST_FACADE, and onActivityResult reads the first item's compressed path.
     */
    private void openImgGalleryFacade() {
        /*图片选择器*/
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(1)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//竖屏
                .isCompress(true)//是否压缩
                .isEnableCrop(true)//是否裁剪
                .showCropFrame(true)//是否显示裁剪矩形边框
                .showCropGrid(false)//是否显示裁剪矩形网格
                .withAspectRatio(1, 1)//裁剪比例
                .isCamera(true)//是否显示拍照按钮
                .isPreviewImage(true)//是否可预览图片
                .compressQuality(80)//压缩图片保存质量
                .synOrAsy(true)//设置同步\异步 true同步
                .minimumCompressSize(100)//小于多少kb的图片不压缩
                .forResult(CHOOSE_IMG_REQUEST_FACADE);
    }

    private boolean hasWriteAndCameraPermissions() {
        return EasyPermissions.hasPermissions(this, WRITE_AND_CAMERA);
    }

    /**
     * The annotation's request code must match the one passed to requestPermissions below, because
     * EasyPermissions calls this method again by that code once all permissions are granted;
     * onPermissionsGranted does not handle this code itself.
     */
    @AfterPermissionGranted(123)
    public void writeAndCameraTask() {
        if (hasWriteAndCameraPermissions()) {
            openImgGalleryFacade();
        } else {
            EasyPermissions.requestPermissions(SellerShopDecorationActivity.this, getString(R.string.permission_write_camera), 123, WRITE_AND_CAMERA);
        }
    }

    /**
     * Handles only RESULT_OK with data. For an image, the local preview appears at once and the
     * tag is cleared until the upload returns the server value. For a map point, "targetLocation"
     * is expected as "lat,lng", for example "30.1,120.2" gives mLatitude "30.1" and mLongitude
     * "120.2"; only the fields change here and the marker is not redrawn.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case CHOOSE_IMG_REQUEST_FACADE:
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    // Only the first entry is read, which matches maxSelectNum(1) in
                    // openImgGalleryFacade.
                    String compressPathFacade = list.get(0).getCompressPath();
                    Glide.with(SellerShopDecorationActivity.this).load(compressPathFacade).into(facadeIv);
                    facadeIv.setTag(null);
                    exeImgUpload(compressPathFacade);
                    break;
                case CHOOSE_MAP_POINT:
                    String[] point = TextUtils.split(data.getStringExtra("targetLocation"), ",");
                    mLatitude = point[0];
                    mLongitude = point[1];
                    break;
            }
        }
    }

    /**
     * Uploads the chosen logo as a multipart form with a "token" part and an "image" part, using
     * the URL-encoded file name, and passes the built parts to sellerLogoModify. On a "0000" reply
     * the returned info goes into facadeIv's tag; on a network error the preview goes back to the
     * last server logo, or to the placeholder when there is none.
     */
    private void exeImgUpload(String compressPathFacade) {
        //构建body
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);//表单类型
        //传入参数
        builder.addFormDataPart("token", GalreTecApplication.token);
        File img = new File(compressPathFacade);
        //文件类型
        RequestBody imgBody = RequestBody.create(MediaType.parse("application/octet-stream"), img);
        //文件名字
        String fileName = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // reached in practice and fileName is set.
            fileName = URLEncoder.encode(img.getName(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //添加文件
        builder.addFormDataPart("image", fileName, imgBody);
        //构建完成
        MultipartBody multipartBody = builder.build();
        // sellerLogoModify takes a list of parts, so the body is built only to collect its parts
        // in order.
        List<MultipartBody.Part> partList = multipartBody.parts();
        uploadSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerLogoModify(partList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImgUploadData>() {
                    @Override
                    public void onCompleted() {
                        tipImageDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        tipImageDialog.dismiss();
                        Toast.makeText(SellerShopDecorationActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        // Rolls the preview back to shopLogoPath; the fallback and error drawables
                        // cover a null path and a failed load.
                        Glide.with(SellerShopDecorationActivity.this).load(shopLogoPath).apply(new RequestOptions().fallback(R.drawable.ic_add_image).error(R.drawable.ic_add_image)).into(facadeIv);
                    }

                    @Override
                    public void onNext(ImgUploadData imgUploadData) {
                        // Replies are routed by status: "0000" stores the returned info, "0002"
                        // calls showLoginExpireDialog, and any other status shows the server
                        // message.
                        if ("0000".equals(imgUploadData.getStatus())) {
                            Toast.makeText(SellerShopDecorationActivity.this, imgUploadData.getMessage(), Toast.LENGTH_SHORT).show();
                            String info = imgUploadData.getInfo();
                            facadeIv.setTag(info);
                        } else if (TextUtils.equals("0002", imgUploadData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerShopDecorationActivity.this, imgUploadData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        tipImageDialog.show();
                    }
                });
    }

    /**
     * Used when shopStatus is "2". Fields are validated in form order and the first failure shows
     * a message dialog and stops; this path also requires a map point and the agreement box. Once
     * every check passes, it sends all fourteen parameters, token included, in LinkedHashMap
     * insertion order.
     */
    private void submit() {
        //商户名称
        String shopNickname = shopNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(shopNickname)) {
            showMsgDialog("请输入门店名称");
            return;
        }
        //手机号
        String shop_phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(shop_phone)) {
            showMsgDialog("请输入服务电话");
            return;
        }
        //第一个_第二个
        if (professionTv.getTag() == null) {
            showMsgDialog("请选择行业");
            return;
        }
        // The tag is either "parentId_childId" from the picker or the server's stored code, and is
        // sent unchanged.
        Object obj = professionTv.getTag();
        String industryCode = obj.toString();

        //开始时间
        String startTime = startTimeTv.getText().toString();
        if (TextUtils.isEmpty(startTime)) {
            showMsgDialog("请选择营业开始时间");
            return;
        }
        //结束时间
        String endTime = endTimeTv.getText().toString();
        if (TextUtils.isEmpty(endTime)) {
            showMsgDialog("请选择营业结束时间");
            return;
        }
        // Joins the two picker times, for example "08:00" and "22:00" become "08:00-22:00", which
        // is the shape updateDisplay later splits on "-".
        String hours = TextUtils.concat(startTime, "-", endTime).toString();//营业时间
        //营业日
        List<WeekInfo> weekInfos = weekAdapter.getSelectedList();
        if (weekInfos.isEmpty()) {
            showMsgDialog("请选择营业时间");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (WeekInfo week : weekInfos) {
            sb.append(week.getWeekName()).append(",");
        }
        // The list is known to be non-empty here, so the trailing comma always exists; for example
        // Monday and Wednesday build "周一,周三," and become "周一,周三".
        String weeksText = sb.deleteCharAt(sb.length() - 1).toString();//营业日
        //选择省市区
        if (districtTv.getTag(R.id.tag_third) == null) {
            showMsgDialog("请选择所在地区");
            return;
        }
        //所选择 省市区id
        String provinceId = districtTv.getTag(R.id.tag_first).toString();
        String cityId = districtTv.getTag(R.id.tag_second).toString();
        String countyId = districtTv.getTag(R.id.tag_third).toString();
        //输入一条最短地址
        String detailAddress = addressEdt.getText().toString().trim();//详细地址
        if (TextUtils.isEmpty(detailAddress)) {
            showMsgDialog("请输入详细地址");
            return;
        }
        //在地图上选点
        if (TextUtils.isEmpty(mLatitude) || TextUtils.isEmpty(mLongitude)) {
            showMsgDialog("请在地图上选点");
            return;
        }
        String shopInfoText = detailsEdt.getText().toString().trim();//门店信息
        if (TextUtils.isEmpty(shopInfoText)) {
            showMsgDialog("请输入店铺详情");
            return;
        }
        String rate = discountTv.getText().toString();//折扣率
        if (TextUtils.isEmpty(rate)) {
            showMsgDialog("请选择折扣费率");
            return;
        }
        //请点击协议
        if (!agreeChk.isChecked()) {
            showMsgDialog("请您同意协议");
            return;
        }

        // Logs the coordinates about to be sent, using them as the log tag and message.
        Log.e("当前商户纬度位置：" + mLatitude, "当前商户经度位置：" + mLongitude);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("shop_nickname", shopNickname);
        params.put("shop_phone", shop_phone);
        params.put("business_hours", hours);
        params.put("business_week", weeksText);
        params.put("province_id", provinceId);
        params.put("city_id", cityId);
        params.put("country_id", countyId);
        params.put("address", detailAddress);
        params.put("latitude", mLatitude);
        params.put("longitude", mLongitude);
        params.put("shop_info", shopInfoText);
        params.put("shop_rate", rate);
        params.put("shop_industry", industryCode);
        // onStart disables the button and shows tipDialog before the request leaves, which blocks
        // double submits; both onCompleted and onError enable it again. A "0000" reply closes the
        // screen.
        submitSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayShopDecorateSet(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyShopperSettingData>() {
                    @Override
                    public void onCompleted() {
                        submitBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        submitBtn.setEnabled(true);
                        Toast.makeText(SellerShopDecorationActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(ModifyShopperSettingData modifyShopperSettingData) {
                        if ("0000".equals(modifyShopperSettingData.getStatus())) {
                            finish();
                        } else if (TextUtils.equals("0002", modifyShopperSettingData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            showMsgDialog(modifyShopperSettingData.getMessage());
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

    /**
     * Used when shopStatus is "1". It runs the same checks as submit but reports failures with
     * toasts, except the region check, which uses a dialog; it does not check the map point or the
     * agreement again. Apart from token, a field is sent only when it differs from the value
     * stored by updateDisplay, so a change to the phone number alone sends just {token,
     * shop_phone}.
     */
    private void editAndSubmit() {
        //商户名称
        String shopNickname = shopNameEdt.getText().toString().trim();
        if (TextUtils.isEmpty(shopNickname)) {
            Toast.makeText(SellerShopDecorationActivity.this, "请输入门店名称", Toast.LENGTH_SHORT).show();
            return;
        }
        //手机号
        String shop_phone = phoneEdt.getText().toString().trim();
        if (TextUtils.isEmpty(shop_phone)) {
            Toast.makeText(SellerShopDecorationActivity.this, "请输入服务电话", Toast.LENGTH_SHORT).show();
            return;
        }
        //第一个_第二个
        if (professionTv.getTag() == null) {
            Toast.makeText(SellerShopDecorationActivity.this, "请选择行业", Toast.LENGTH_SHORT).show();
            return;
        }
        String industry = professionTv.getText().toString();
        Object obj = professionTv.getTag();
        String industryCode = obj.toString();

        //开始时间
        String startTime = startTimeTv.getText().toString();
        if (TextUtils.isEmpty(startTime)) {
            Toast.makeText(SellerShopDecorationActivity.this, "请选择营业开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        //结束时间
        String endTime = endTimeTv.getText().toString();
        if (TextUtils.isEmpty(endTime)) {
            Toast.makeText(SellerShopDecorationActivity.this, "请选择营业结束时间", Toast.LENGTH_SHORT).show();
            return;
        }
        String hours = TextUtils.concat(startTime, "-", endTime).toString();//营业时间
        //营业日
        List<WeekInfo> weekInfos = weekAdapter.getSelectedList();
        if (weekInfos.isEmpty()) {
            Toast.makeText(SellerShopDecorationActivity.this, "请选择营业时间", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (WeekInfo week : weekInfos) {
            sb.append(week.getWeekName()).append(",");
        }
        String weeksText = sb.deleteCharAt(sb.length() - 1).toString();//营业日
        //选择省市区
        if (districtTv.getTag(R.id.tag_third) == null) {
            showMsgDialog("请选择所在地区");
            return;
        }
        //所选择 省市区id
        String provinceId = districtTv.getTag(R.id.tag_first).toString();
        String cityId = districtTv.getTag(R.id.tag_second).toString();
        String countyId = districtTv.getTag(R.id.tag_third).toString();
        //输入一条最短地址
        String detailAddress = addressEdt.getText().toString().trim();//详细地址
        if (TextUtils.isEmpty(detailAddress)) {
            Toast.makeText(SellerShopDecorationActivity.this, "请输入详细地址", Toast.LENGTH_SHORT).show();
            return;
        }
        String shopInfoText = detailsEdt.getText().toString().trim();//门店信息
        if (TextUtils.isEmpty(shopInfoText)) {
            Toast.makeText(SellerShopDecorationActivity.this, "请输入店铺详情", Toast.LENGTH_SHORT).show();
            return;
        }
        String rate = discountTv.getText().toString();//折扣率
        if (TextUtils.isEmpty(rate)) {
            Toast.makeText(SellerShopDecorationActivity.this, "请选择折扣费率", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // The name field is disabled after loading, so this comparison normally matches and
        // shop_nickname is left out.
        if (!TextUtils.equals(shopNickname, this.shopNickName)) {
            params.put("shop_nickname", shopNickname);
        }
        if (!TextUtils.equals(shop_phone, this.shop_phone)) {
            params.put("shop_phone", shop_phone);
        }
        if (!TextUtils.equals(hours, businessHours)) {
            params.put("business_hours", hours);
        }
        if (!TextUtils.equals(weeksText, businessWeek)) {
            params.put("business_week", weeksText);
        }
        // Only the county id is compared, but the whole province/city/county triple is sent when
        // it differs, so the server always receives a consistent set.
        if (!TextUtils.equals(countyId, countryID)) {
            params.put("city_id", cityId);
            params.put("province_id", provinceId);
            params.put("country_id", countyId);
        }
        if (!TextUtils.equals(detailAddress, address)) {
            params.put("address", detailAddress);
        }
        // Coordinates are sent as a pair, only when both are present and at least one differs from
        // the stored value; for example, an unchanged latitude with a new longitude still sends
        // both.
        if (!TextUtils.isEmpty(mLatitude) && !TextUtils.isEmpty(mLongitude)
                && (!TextUtils.equals(mLatitude, latitude) || !TextUtils.equals(mLongitude, longitude))) {
            params.put("latitude", mLatitude);
            params.put("longitude", mLongitude);
        }
        if (!TextUtils.equals(shopInfoText, shopInfo)) {
            params.put("shop_info", shopInfoText);
        }
        if (!TextUtils.equals(rate, shopRate)) {
            params.put("shop_rate", rate);
        }
        if (!TextUtils.equals(industryCode, shopIndustry)) {
            params.put("shop_industry", industryCode);
        }
        // Same request and button/dialog handling as in submit, but the map may hold only token
        // when nothing has changed.
        submitSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayShopDecorateSet(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ModifyShopperSettingData>() {
                    @Override
                    public void onCompleted() {
                        submitBtn.setEnabled(true);
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        submitBtn.setEnabled(true);
                        Toast.makeText(SellerShopDecorationActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(ModifyShopperSettingData modifyShopperSettingData) {
                        if ("0000".equals(modifyShopperSettingData.getStatus())) {
                            finish();
                        } else if (TextUtils.equals("0002", modifyShopperSettingData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            showMsgDialog(modifyShopperSettingData.getMessage());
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

    /**
     * Only request code 122 (location) is handled here; because locationTask is also annotated
     * with 122, both may run, and initLocation's null check keeps a second client from being
     * created.
     */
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
            Toast.makeText(SellerShopDecorationActivity.this, "请允许获取您的位置的权限", Toast.LENGTH_SHORT).show();
        }
        // For any request code, a permission that has been denied permanently can only be turned
        // on from system settings, so the settings dialog is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers the granted/denied callbacks and the
        // @AfterPermissionGranted methods above.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Created lazily by initLocation and released by destroyLocation; both stay null until
     * location permission is present.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Precondition: initLocation must have run first, because locationClient starts out null; both
     * callers in this class call initLocation just before this.
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * Only a fix with error code 0 counts, and only the first one, which is guarded by mFirstFix.
     * It copies the coordinates into mLatitude/mLongitude, zooms the camera and drops the marker;
     * later fixes do not move the user's point.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                if (location.getErrorCode() == 0) {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    String address = location.getAddress();
                    LatLng latLng = new LatLng(latitude, longitude);

                    if (!mFirstFix) {
                        mFirstFix = true;
                        mLatitude = String.valueOf(latitude);
                        mLongitude = String.valueOf(longitude);
                        //设置缩放级别
                        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 18, 30, 0)));
                        //添加图钉
                        setMapMarker(latLng);
                    }
                }
            }
        }
    };

    /**
     * Set once by the first successful fix and never reset, so the automatic point is taken only
     * once for this activity instance.
     */
    private boolean mFirstFix = false;

    /**
     * 初始化定位
     */
    private void initLocation() {
        // Builds the client once, from the application context rather than the activity, and
        // attaches the options and listener before any start.
        if (null == locationClient) {
            locationClient = new AMapLocationClient(this.getApplicationContext());
            //初始化定位参数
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
    private AMapLocationClientOption getDefaultOption() {
        // One-shot, high-accuracy location with a reverse-geocoded address, using a 30000 ms
        // network timeout; the 5000 ms interval only matters for continuous mode, which
        // setOnceLocation(true) turns off.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(5000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待WIFI刷新
        // setLocationProtocol is a static setter, so it applies to every location client in the
        // process, not just this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }

    /**
     * 改变视图的状态
     */
    private void changeCamera(CameraUpdate update) {
        // moveCamera jumps straight to the new position with no animation.
        aMap.moveCamera(update);
    }

    /**
     * 设置地图图钉
     */
    private void setMapMarker(LatLng latlng) {

        // clear() removes every overlay on the map, so at most one marker is shown; the camera
        // then centres on the point at zoom 18 with a 30° tilt and 0° bearing.
        aMap.clear();
        aMap.addMarker(new MarkerOptions()
                //设置 marker的锚点： 坐标系
                .position(latlng)
                //设置 marker的背景图片
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)));
        //改变视图的状态
        changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latlng, 18, 30, 0)));

    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // Does nothing when the client was never created, which is the case if location permission
        // was not granted.
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        if (null != locationClient) {
            /*如果AMapLocationClient是在当前Activity实例化的，在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy */
            locationClient.onDestroy();
            // Nulling both fields lets a later initLocation start again from scratch.
            locationClient = null;
            locationOption = null;
        }
    }

    /**
     * Goes through locationTask so the permission check always comes before any client is created.
     */
    private void initMyLocation() {
        locationTask();
    }

    /**
     * With permission, creates and starts the client at once; otherwise it asks for fine location
     * under code 122, and EasyPermissions calls this method again after a grant.
     */
    @AfterPermissionGranted(122)
    public void locationTask() {
        if (hasLocationPermission()) {
            // Have permission, do the thing!
            initLocation();
            startLocation();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.perm_location),
                    122, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Subscribe
    public void onEventMainThread(ETDistrictRefreshEvent event) {
        DistrictInfo districtInstance = DistrictInfo.getDistrictInstance();
        districtTv.setText(TextUtils.concat(districtInstance.getProvinceName(), "\t", districtInstance.getCityName(), "\t", districtInstance.getCountyName()));
        districtTv.setTag(R.id.tag_first, districtInstance.getProvinceId());
        districtTv.setTag(R.id.tag_second, districtInstance.getCityId());
        districtTv.setTag(R.id.tag_third, districtInstance.getCountyId());
    }

    /**
     * Loads the current shop record with only the token and shows tipDialog while it runs; a
     * "0000" reply hands the info to updateDisplay, "0002" calls showLoginExpireDialog, and
     * anything else shows the server message.
     */
    private void getDecorationInfo() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        decorationInfoSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayShopDecorate(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerShopDecorationData>() {
                    @Override
                    public void onCompleted() {
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SellerShopDecorationActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        tipDialog.dismiss();
                    }

                    @Override
                    public void onNext(SellerShopDecorationData sellerShopDecorationData) {
                        if ("0000".equals(sellerShopDecorationData.getStatus())) {
                            SellerShopDecorationInfo info = sellerShopDecorationData.getInfo();
                            updateDisplay(info);
                        } else if (TextUtils.equals("0002", sellerShopDecorationData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerShopDecorationActivity.this, sellerShopDecorationData.getMessage(), Toast.LENGTH_SHORT).show();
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
     * Stores every server value in the shop* fields first, because editAndSubmit diffs against
     * them, and then fills the form from them. The shop and seller name fields are made read-only.
     * It sets the district tags and the industry tag from the same stored values, so submitting
     * without touching them sends the server's own codes back.
     */
    private void updateDisplay(SellerShopDecorationInfo info) {
        shopLogoPath = info.getShop_logo();//商户门店图标
        shopNickName = info.getShop_nickname();//商户门店名称
        shopName = info.getShop_name();//商户名称
        shop_phone = info.getShop_phone();//门店电话
        shopIndustry = info.getShop_industry();//商户行业
        businessHours = info.getBusiness_hours();//营业时间
        businessWeek = info.getBusiness_week();//营业日
        provinceID = info.getProvince_id();//省
        cityID = info.getCity_id();//市
        countryID = info.getCountry_id();//区
        address = info.getAddress();//地址
        latitude = info.getLatitude();//纬度
        longitude = info.getLongitude();//经度
        shopInfo = info.getShop_info();//门店介绍
        shopRate = info.getShop_rate();//店铺折扣
        shopStatus = info.getStatus();//商户状态
        businessStatus = info.getBusiness_status();//营业中状态
        province = info.getProvince();//省名
        city = info.getCity();//市名
        country = info.getCountry();//区名
        shopIndustryName = info.getShop_industry_name();//商户行业名称

        RequestOptions options = new RequestOptions().fallback(R.drawable.ic_add_image).error(R.drawable.ic_add_image);
        Glide.with(SellerShopDecorationActivity.this).load(shopLogoPath).apply(options).into(facadeIv);
        shopNameEdt.setText(shopNickName);
        // Puts the cursor at the end of the loaded name; this needs the name to be non-null.
        shopNameEdt.setSelection(shopNickName.length());
        sellerNameEdt.setText(shopName);
        shopNameEdt.setEnabled(false);
        sellerNameEdt.setEnabled(false);
        phoneEdt.setText(shop_phone);
        professionTv.setText(shopIndustryName);
        professionTv.setTag(shopIndustry);
        //营业时间 开始-结束
        if (!TextUtils.isEmpty(businessHours)) {
            // Expects "start-end", for example "08:00-22:00" gives "08:00" and "22:00"; a value
            // with no "-" leaves times with a single element.
            String[] times = TextUtils.split(businessHours, "-");
            startTimeTv.setText(times[0]);
            endTimeTv.setText(times[1]);
        }
        //营业日
        if (!TextUtils.isEmpty(businessWeek)) {
            String[] weeks = TextUtils.split(businessWeek, ",");
            // The server's day names must match the WEEKS strings for the matching cells to be
            // checked.
            weekAdapter.setItemsChecked(weeks);
        }
        //区域调整
        districtTv.setText(getETRealDistrictName(info));
        districtTv.setTag(R.id.tag_first, provinceID);
        districtTv.setTag(R.id.tag_second, cityID);
        districtTv.setTag(R.id.tag_third, countryID);
        addressEdt.setText(address);
        detailsEdt.setText(shopInfo);
        discountTv.setText(shopRate);
        facadeIv.setTag(shopLogoPath);

        // parseDouble throws if either coordinate is null or not numeric, which stops the method
        // before the marker is set. The stored server coordinates only move the marker;
        // mLatitude/mLongitude keep the device fix or the map-picker value.
        double _latitude = Double.parseDouble(latitude);
        double _longitude = Double.parseDouble(longitude);
        LatLng latlng = new LatLng(_latitude, _longitude);

        //设置地图图钉
        setMapMarker(latlng);

    }

    /**
     * Builds the start-time picker as a bottom dialog with only the hour and minute wheels (the
     * fourth and fifth of the six type flags). Its initial value is today's date with
     * Calendar.HOUR, the hour within AM/PM, and the minute set to 0.
     */
    private void initStartTimePicker() {
        /*时间选择器*/
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.HOUR, 0);
        selectedDate.set(Calendar.MINUTE, 0);
        startPv = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = getTime(date);
                startTimeTv.setText(time);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{false, false, false, true, true, false})
                .isDialog(true)//是否是对话框模式
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)//可见条目数
                .setLineSpacingMultiplier(2.5f)//条目间距倍数
                .setDate(selectedDate)//定时器显示初始时间
                .setTitleText("请选择开始时间")
                .isAlphaGradient(true)//透明度渐变效果
                .build();

        //返回Dialog
        Dialog mDialog = startPv.getDialog();
        // Restyles the picker dialog: full width with no side margins, anchored to the bottom,
        // with a slide animation and a 0.3 dim behind it.
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            startPv.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);//改变窗体模糊度
            }
        }
    }

    /**
     * Same layout and dialog styling as the start picker, but with no setDate call, so it opens on
     * the picker's default time.
     */
    private void initEndTimePicker() {
        endPv = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = getTime(date);
                endTimeTv.setText(time);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{false, false, false, true, true, false})
                .isDialog(true)//是否是对话框模式
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)//可见条目数
                .setLineSpacingMultiplier(2.5f)//条目间距倍数
                .setTitleText("请选择结束时间")
                .isAlphaGradient(true)//透明度渐变效果
                .build();

        //返回Dialog
        Dialog mDialog = endPv.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            endPv.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);//改变窗体模糊度
            }
        }

    }

    /**
     * Formats with the 24-hour "HH:mm" pattern, for example 9:05 PM becomes "21:05"; a new
     * formatter is made on each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    /**
     * Walks the province, city and county lists in order, comparing ids as strings, and returns
     * the first full match as "province\tcity\tcounty". For example, the ids p1, c1 and x1 give
     * the three matching names joined by tabs. It returns "" when areaData is null or no match is
     * found at any level.
     */
    private String getETRealDistrictName(SellerShopDecorationInfo area) {
        String realDistrict = "";
        if (areaData != null) {
            String province_id = area.getProvince_id();
            String city_id = area.getCity_id();
            String country_id = area.getCountry_id();
            for (ProvinceInfo2 province : areaData) {
                String provinceId = province.getId();
                if (TextUtils.equals(province_id, provinceId)) {
                    String provinceName = province.getName();
                    List<CityInfo2> cities = province.getChildren();
                    for (CityInfo2 city : cities) {
                        String cityId = city.getId();
                        if (TextUtils.equals(city_id, cityId)) {
                            String cityName = city.getName();
                            List<CountyInfo2> countries = city.getChildren();
                            for (CountyInfo2 country : countries) {
                                String countyId = country.getId();
                                if (TextUtils.equals(country_id, countyId)) {
                                    String countryName = country.getName();
                                    realDistrict = TextUtils.concat(provinceName, "\t", cityName, "\t", countryName).toString();
                                    return realDistrict;
                                }
                            }
                        }
                    }
                }
            }
        }
        return realDistrict;
    }

    /**
     * Posts SellerCentreRefreshEvent to any EventBus subscriber; here it is called from the
     * toolbar back button and from the back key.
     */
    private void sendPostNotify() {
        EventBus.getDefault().post(new SellerCentreRefreshEvent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Posts on the key-down of back only; super.onKeyDown still handles the key as usual
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            sendPostNotify();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any tap on the map opens SellerDecorationMapActivity, passing the current point as both
     * myLocation and targetLocation; with no point yet both are ",". The chosen point comes back
     * under CHOOSE_MAP_POINT.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        Intent intent = new Intent(this, SellerDecorationMapActivity.class);
        intent.putExtra("myLocation", TextUtils.concat(mLatitude, ",", mLongitude));
        intent.putExtra("targetLocation", TextUtils.concat(mLatitude, ",", mLongitude));
        startActivityForResult(intent, CHOOSE_MAP_POINT);
    }

    /**
     * Required by AMap.OnMapTouchListener; touch events are not acted on here.
     */
    @Override
    public void onTouch(MotionEvent motionEvent) {

    }
}
