/*
 * Runs the app's home screen: a shortcut grid, a column grid, a scrolling notice line and a store
 * list, all filled from one index request made on each pull-to-refresh. On first show, if no area
 * id is stored, it fetches the area list, saves it to a private file, asks for location permission
 * and starts a single AMap fix. The listener stores that fix through RetrofitUtils and then starts
 * a refresh, so getHomeData only finds its inputs once an area id and a location are stored.
 * Shortcut and column taps route by label text to other screens, some after role, payment-password
 * or real-name checks, and camera scans are parsed in onActivityResult. City-picker results and
 * MessageRefreshEvent posts on EventBus also start refreshes.
 */
package com.galretec.buckle.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.galretec.buckle.AppConfig;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.HomeColumnAdapter;
import com.galretec.buckle.adapters.HomeShortcutAdapter;
import com.galretec.buckle.adapters.StoreListAdapter;
import com.galretec.buckle.beans.CityPickerData;
import com.galretec.buckle.beans.HomeColumn;
import com.galretec.buckle.beans.HomeData;
import com.galretec.buckle.beans.HomeIndustry;
import com.galretec.buckle.beans.HomeInfo;
import com.galretec.buckle.beans.HomeMember;
import com.galretec.buckle.beans.HomeNotice;
import com.galretec.buckle.beans.MessageRefreshEvent;
import com.galretec.buckle.beans.PersonalInfo;
import com.galretec.buckle.beans.ProvinceInfo2;
import com.galretec.buckle.beans.ShopInfo;
import com.galretec.buckle.interfaces.OnHomeItemClickListener;
import com.galretec.buckle.interfaces.OnHomeShortcutItemClickListener;
import com.galretec.buckle.interfaces.OnStoreItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.ui.CityPickerActivity;
import com.galretec.buckle.ui.HotSaleProductActivity;
import com.galretec.buckle.ui.HotStoresActivity;
import com.galretec.buckle.ui.IndustryStoresActivity;
import com.galretec.buckle.ui.InviteFriendsActivity;
import com.galretec.buckle.ui.MessageListActivity;
import com.galretec.buckle.ui.MyBillRecordActivity;
import com.galretec.buckle.ui.MyCouponActivity;
import com.galretec.buckle.ui.NearbyStoresActivity;
import com.galretec.buckle.ui.Pay2SellerScanActivity;
import com.galretec.buckle.ui.PayPasswordSettingSmsNewActivity;
import com.galretec.buckle.ui.PaymentActivity;
import com.galretec.buckle.ui.RealNameAuthenticateActivity;
import com.galretec.buckle.ui.SearchStoreActivity;
import com.galretec.buckle.ui.SellerCentreActivity;
import com.galretec.buckle.ui.SellerStationed2Activity;
import com.galretec.buckle.ui.StoreDetailsActivity;
import com.galretec.buckle.ui.SystemNoticeDetailsActivity;
import com.galretec.buckle.ui.SystemNoticeListActivity;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.widgets.TipsDialog;
import com.galretec.buckle.widgets.VerticalTextView;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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
 * 首页
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Bundle keys written by newInstance and read back into mParam1 and mParam2 by onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Shown in place of storesRecyclerView when the index reply has no shops; updateDisplay
     * toggles the two views so that exactly one of them is visible after each reply.
     */
    private TextView noStoreTv;
    private TextView locationTv;// 定位地区
    private TextView messageTv;
    /**
     * Cycles the notice titles; onResume starts its auto scroll and onPause stops it, and its item
     * positions index straight into noticeList.
     */
    private VerticalTextView verticalTextView;
    /**
     * Every home data load goes through this layout: its refresh listener is the only caller of
     * getHomeData, and each path of that method ends with finishRefresh.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView storesRecyclerView;

    /**
     * Starts empty; updateDisplay gives it the four fixed entries followed by the server's
     * industries after a successful reply.
     */
    private HomeColumnAdapter columnAdapter;
    private StoreListAdapter storesAdapter;

    private String mParam1;
    private String mParam2;
    private GalreTecApplication myApp;
    /**
     * Set only from the city picker result, to the fourth field of the picked string.
     */
    private String countryID = "";
    /**
     * Written by updateDisplay and read by the notice click listener; the titles are handed to
     * verticalTextView in the same order, so a click position maps straight to an entry.
     */
    private List<HomeNotice> noticeList;

    // 选择城市,所需的参数
    private static final int REQUEST_CODE_PICK_CITY = 0;
    /**
     * Request code for the scanner; onActivityResult tests it before any of the city picker codes.
     */
    public static final int REQUEST_SCAN_CODE = 291;
    // 地区列表
    private List<ProvinceInfo2> list;// 省市区

    //经度
    private String mLongitude = "";
    //纬度
    private String mLatitude = "";

    /**
     * 定位相关
     */
    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    // 判断是否首次定位
    private boolean mFirstFix = false;
    /**
     * Built once by createGpsDialog in onViewCreated and shown by the location listener whenever a
     * fix fails or arrives null.
     */
    private TipsDialog gpsDialog;

    /**
     * Compared with the member's is_shoper value in getHomeColumns to choose the label of the
     * second fixed column.
     */
    private static final String Is_Shopper_No = "0";// 还不是商家
    private static final String Is_Shopper_Yes = "1";// 是商家
    private static final String Is_Shopper_Check = "2";// 正在审核

    /**
     * Kept so onDestroy can unsubscribe an index request still in flight, stopping its callbacks
     * from touching views after the fragment is gone.
     */
    private Subscription indexSubscribe;

    /**
     * The framework recreates fragments through this public no-argument constructor, so arguments
     * must travel in the Bundle set by newInstance rather than through constructor parameters.
     */
    public HomeFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so MessageRefreshEvent posts reach
        // onEventMainThread for as long as the fragment exists.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The stored user must already exist: its telephone is read without a null check and set
        // as the push alias, with 1 as the sequence number of that alias call.
        myApp = (GalreTecApplication) getActivity().getApplication();
        PersonalInfo userInfo = myApp.getDataManager(getActivity()).getUserInfo();
        String telephone = userInfo.getTelephone();
        JPushInterface.setAlias(getActivity(), 1, telephone);

        noStoreTv = view.findViewById(R.id.tv_home_noStores);
        locationTv = view.findViewById(R.id.tv_home_location);
        TextView searchTv = view.findViewById(R.id.tv_home_search);
        messageTv = view.findViewById(R.id.tv_home_message);
        locationTv.setOnClickListener(this);
        searchTv.setOnClickListener(this);
        messageTv.setOnClickListener(this);

        // 快捷栏
        RecyclerView shortcutRecycler = (RecyclerView) view.findViewById(R.id.recycler_home_shortcut);
        HomeShortcutAdapter shortcutAdapter = new HomeShortcutAdapter(getShortcuts(), shortcutListener);
        // Four columns, matching the four entries from getShortcuts, so the shortcuts fill one
        // row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        shortcutRecycler.setLayoutManager(gridLayoutManager);
        // Nested scrolling is turned off on both grids so a drag moves the enclosing layout
        // instead of scrolling inside the grid.
        shortcutRecycler.setNestedScrollingEnabled(false);
        shortcutRecycler.setAdapter(shortcutAdapter);

        // 栏目列表
        RecyclerView columnRecycler = (RecyclerView) view.findViewById(R.id.recycler_home_column);
        columnAdapter = new HomeColumnAdapter(columnListener);
        GridLayoutManager columnManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        columnRecycler.setLayoutManager(columnManager);
        columnRecycler.setNestedScrollingEnabled(false);
        columnRecycler.setAdapter(columnAdapter);

        refreshLayout = view.findViewById(R.id.refreshLayout_home);
        ClassicsHeader classicsHeader = new ClassicsHeader(getActivity());
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setAccentColor(getActivity().getColor(R.color.refresh_header_accent));
        classicsHeader.setPrimaryColor(getActivity().getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setEnableRefresh(true);
        // A refresh may come from a pull or from autoRefresh, called by performRefresh and
        // onActivityResult; either way it reaches getHomeData through this listener.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getHomeData();
            }
        });

        // 公告
        verticalTextView = (VerticalTextView) view.findViewById(R.id.vertical_home_announce);
        TextView tUnViewMore = (TextView) view.findViewById(R.id.tv_home_notice_more);
        verticalTextView.setText(16, 5, Color.GRAY);
        // 4000 and 300 set how long each title stays and how long the change between titles
        // animates.
        verticalTextView.setTextStillTime(4000);
        verticalTextView.setAnimTime(300);
        verticalTextView.setOnItemClickListener(new VerticalTextView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The guard covers taps that arrive before the first reply, while noticeList is
                // still null.
                if (noticeList != null && !noticeList.isEmpty()) {
                    HomeNotice notice = noticeList.get(position);
                    Intent detailsIntent = new Intent(getActivity(), SystemNoticeDetailsActivity.class);
                    detailsIntent.putExtra("system-notice-item", notice.getId());
                    startActivity(detailsIntent);
                }
            }
        });

        // 热门门店
        TextView storesMoreTv = view.findViewById(R.id.tv_home_storesMore);
        storesRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_home_stores);
        // Store taps open details with the coordinates held in mLongitude and mLatitude at the
        // moment of the tap.
        storesAdapter = new StoreListAdapter(onStoreItemClickListener);
        LinearLayoutManager storesLayoutManager = new LinearLayoutManager(getActivity());
        storesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        storesRecyclerView.setLayoutManager(storesLayoutManager);
        storesRecyclerView.setAdapter(storesAdapter);

        // Built before any location request can start, so the location listener's failure path
        // finds gpsDialog already set.
        createGpsDialog();

        storesMoreTv.setOnClickListener(this);
        tUnViewMore.setOnClickListener(this);


        // The stored city name is comma separated and must have at least three parts; index 2 is
        // shown, so "A,B,C" sets the label to "C".
        String cityPicker = GalreTecApplication.getCurrentCityName(getActivity());
        if (cityPicker != null && !cityPicker.equals("")) {
            String[] split = TextUtils.split(cityPicker, ",");
            String countryName = split[2];
            locationTv.setText(countryName);
        }
        // With no stored area id, the area list and a location fix must come first, and that chain
        // ends in performRefresh; with one stored, the refresh starts at once.
        String cityID = GalreTecApplication.getCurrentCityID(getActivity());
        if (cityID == null || cityID.equals("")) {
            getETArea();
        } else {
            String[] result = TextUtils.split(cityID, ",");
            Log.e("当前定位地区id：", result.toString());
            performRefresh();
        }

    }

    /**
     * Requests the full province, city and district list with an empty parameter map; on success
     * storeStationETArea2Local saves it and then starts the location step.
     */
    private void getETArea() {
        //设置传参
        LinkedHashMap<String, String> paramPost = new LinkedHashMap<>();

        // 获取省市区数据
        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        service.uniPayArea(paramPost).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CityPickerData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getActivity(), R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CityPickerData response) {
                        // Only a "0000" reply replaces the area list and goes on to save it and
                        // locate. An error (told by a toast) or any other status ends the chain
                        // with no location attempt; the district can still be picked by hand.
                        if ("0000".equals(response.getStatus())) {
                            if (list != null) list.clear();
                            list = response.getInfo();// 获取省市区

                            storeStationETArea2Local(list);
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });

    }

    /**
     * The list is turned into JSON with a TypeToken, because the generic element type is erased at
     * run time, then written under the key "uniPayArea" as a Properties XML file. If serialization
     * throws, an empty string is saved instead.
     */
    private void storeStationETArea2Local(List<ProvinceInfo2> list) {
        FileOutputStream out = null;
        Type userType = new TypeToken<List<ProvinceInfo2>>() {
        }.getType();
        String etTypes;
        try {
            etTypes = GsonUtils.getJson(list, userType);
        } catch (Exception e) {
            etTypes = "";
            e.printStackTrace();
        }
        try {
            String fileName = "uniPayArea.prop";
            // MODE_PRIVATE replaces any earlier file of this name on each call.
            out = getActivity().openFileOutput(fileName, Activity.MODE_PRIVATE);
            Properties properties = new Properties();
            properties.setProperty("uniPayArea", etTypes);
            properties.storeToXML(out, "uniPayArea");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // locationTask sits in finally, so location starts whether or not the file write
            // worked; it runs before the stream is closed.
            locationTask();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored "latitude,longitude" pair each time the screen returns, so store taps
        // pass the latest coordinates; "30.5,114.3" gives mLatitude "30.5" and mLongitude "114.3".
        String cityLocation = GalreTecApplication.getCurrentCityLocation(getActivity());
        if (!TextUtils.isEmpty(cityLocation)) {
            String[] loc = TextUtils.split(cityLocation, ",");
            mLatitude = loc[0];
            mLongitude = loc[1];
        }

        // Repeats the label update from onViewCreated, so a name stored while the screen was away
        // shows on return.
        String cityName = GalreTecApplication.getCurrentCityName(getActivity());
        if (cityName != null && !cityName.equals("")) {
            String[] split = TextUtils.split(cityName, ",");
            String countryName = split[2];
            locationTv.setText(countryName);
        }

        verticalTextView.startAutoScroll();
    }

    @Override
    public void onPause() {
        super.onPause();
        verticalTextView.stopAutoScroll();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Starts a refresh only when the view exists and no refresh is running; the refresh listener
     * then calls getHomeData. A call before onViewCreated or during a refresh does nothing.
     */
    public void performRefresh() {
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Branches on label text, so these strings must stay identical to those built in getShortcuts;
     * a label with no match does nothing.
     */
    private OnHomeShortcutItemClickListener shortcutListener = new OnHomeShortcutItemClickListener() {
        @Override
        public void onItemClick(HomeColumn shortcutItem) {
            String columnName = shortcutItem.getColumnName();
            // Scanning goes through cameraTask, which checks role and camera permission first;
            // paying goes through checkRole and then the pay password check.
            if (columnName.equals("扫一扫")) {
                cameraTask();
            } else if (columnName.equals("付钱")) {
                checkRole();
            } else if (columnName.equals("账单明细")) {
                Intent intent1 = new Intent(getActivity(), MyBillRecordActivity.class);
                startActivity(intent1);
            } else if (columnName.equals("优惠券")) {
                Intent intent1 = new Intent(getActivity(), MyCouponActivity.class);
                startActivity(intent1);
            }
        }
    };

    /**
     * Fixed entries from getHomeColumns carry id "-1" and are matched by name; any other id is a
     * server industry, passed whole as an extra to IndustryStoresActivity, which requires
     * HomeIndustry to be Serializable or Parcelable.
     */
    private OnHomeItemClickListener columnListener = new OnHomeItemClickListener() {
        @Override
        public void onItemClick(HomeIndustry industry) {
            if (TextUtils.equals(industry.getId(), "-1")) {
                String columnName = industry.getName();
                // getHomeColumns gives this label for shopper states "0" and "2", so both take the
                // role and real-name checks.
                if (columnName.equals("商家入驻")) {
                    checkCurRole();
                } else if (columnName.equals("商户中心")) {
                    Intent shopIntent = new Intent(getActivity(), SellerCentreActivity.class);
                    startActivity(shopIntent);
                } else if (columnName.equals("附近门店")) {
                    Intent storeIntent = new Intent(getActivity(), NearbyStoresActivity.class);
                    startActivity(storeIntent);
                } else if (columnName.equals("热销商品")) {
                    Intent storeIntent = new Intent(getActivity(), HotSaleProductActivity.class);
                    startActivity(storeIntent);
                } else if (columnName.equals("邀请好友")) {
                    Intent friendsIntent = new Intent(getActivity(), InviteFriendsActivity.class);
                    startActivity(friendsIntent);
                }
            } else {
                Intent intentTypes = new Intent(getActivity(), IndustryStoresActivity.class);
                intentTypes.putExtra("industry-column", industry);
                startActivity(intentTypes);
            }
        }
    };

    private OnStoreItemClickListener onStoreItemClickListener = new OnStoreItemClickListener() {
        @Override
        public void onItemClick(ShopInfo shopInfo) {
            // The details screen receives the shop id and the current coordinates inside a nested
            // Bundle under "key-store-item-bundle", not as top-level extras.
            Intent intent = new Intent(getActivity(), StoreDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key-store-item-id", shopInfo.getShoper_id());
            bundle.putString("key-store-item-longitude", mLongitude);
            bundle.putString("key-store-item-latitude", mLatitude);
            intent.putExtra("key-store-item-bundle", bundle);
            startActivity(intent);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the location label starts an activity for a result; the picker's reply is handled
        // in onActivityResult under REQUEST_CODE_PICK_CITY.
        switch (v.getId()) {
            case R.id.tv_home_location:// 定位
                Intent cityIntent = new Intent(getActivity(), CityPickerActivity.class);
                startActivityForResult(cityIntent, REQUEST_CODE_PICK_CITY);
                break;
            case R.id.tv_home_search:// 搜索
                Intent searchIntent = new Intent(getActivity(), SearchStoreActivity.class);
                startActivity(searchIntent);
                break;
            case R.id.tv_home_message:// 消息
                Intent messageIntent = new Intent(getActivity(), MessageListActivity.class);
                startActivity(messageIntent);
                break;
            case R.id.tv_home_storesMore:// 更多商家
                Intent moreStoresIntent = new Intent(getActivity(), HotStoresActivity.class);
                startActivity(moreStoresIntent);
                break;
            case R.id.tv_home_notice_more:// 更多公告
                Intent moreNoticeIntent = new Intent(getActivity(), SystemNoticeListActivity.class);
                startActivity(moreNoticeIntent);
                break;
        }
    }

    /**
     * Labels and icons pair by index; the loop bound 4 must match both arrays, and the labels must
     * match the branches in shortcutListener.
     */
    private List<HomeColumn> getShortcuts() {
        String[] lableStrings = new String[]{"扫一扫", "付钱", "账单明细", "优惠券"};
        int[] iconIds = new int[]{R.drawable.icon_home_scan, R.drawable.icon_dapay, R.drawable.icon_shouyimingxi,
                R.drawable.icon_youhuiq};
        List<HomeColumn> columnList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            HomeColumn homeColumn = new HomeColumn();
            homeColumn.setColumnName(lableStrings[i]);
            homeColumn.setIconId(iconIds[i]);
            columnList.add(homeColumn);
        }
        return columnList;
    }

    /**
     * The second label depends on shopper state: "1" gives the merchant-centre label, while "0",
     * "2", null or any other value keep the onboarding label it starts with. For s = "1" the list
     * reads 热销商品, 商户中心, 邀请好友, 附近门店. Every entry gets id "-1" so columnListener can tell it from a
     * server industry.
     */
    private List<HomeIndustry> getHomeColumns(String s) {
        String[] lableStrings = new String[]{"热销商品", "商家入驻", "邀请好友", "附近门店"};
        if (Is_Shopper_No.equals(s))
            lableStrings[1] = "商家入驻";
        else if (Is_Shopper_Check.equals(s))// 正在审核
            lableStrings[1] = "商家入驻";
        else if (Is_Shopper_Yes.equals(s))// 是商家
            lableStrings[1] = "商户中心";

        int[] iconIds = new int[]{R.drawable.icon_rexiao, R.drawable.icon_shangjia, R.drawable.icon_yaoqing,
                R.drawable.icon_dingweidingwei};
        List<HomeIndustry> columnList = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            HomeIndustry homeColumn = new HomeIndustry();
            homeColumn.setId("-1");
            homeColumn.setName(lableStrings[i]);
            homeColumn.setIconID(iconIds[i]);
            columnList.add(homeColumn);
        }
        return columnList;
    }

    /**
     * 验证是否设置支付密码
     */
    private void checkPayPwd() {
        // A paypass of "0" asks the user to set a password, and any other non-empty value opens
        // payment; a null user or an empty flag does nothing.
        PersonalInfo userInfo = myApp.getDataManager(getActivity()).getUserInfo();
        if (userInfo != null) {
            String paypass = userInfo.getPaypass();// 非空 0 无 1 有
            if (!TextUtils.isEmpty(paypass)) {
                if ("0".equals(paypass)) {
                    showPayPwdDialog();
                } else {
                    Intent payIntent = new Intent(getActivity(), PaymentActivity.class);
                    startActivity(payIntent);
                }
            }
        }
    }

    /**
     * app:付钱，检验用户当前角色
     */
    private void checkRole() {
        // Only role codes "00" and "02" may pay from here; the user info must exist, as it is read
        // without a null check.
        String role = ((GalreTecApplication) getActivity().getApplication()).getDataManager(getActivity()).getUserInfo().getUser_type();
        if (TextUtils.equals("00", role) || TextUtils.equals("02", role)) {
            checkPayPwd();
        } else {
            showMsgDialog("无法使用此功能,请使用布扣小程序进行支付");
        }
    }

    private void showPayPwdDialog() {
        TipsDialog tipsDialog = TipsDialog.createTipsDialog(getActivity(),
                R.layout.dialog_message_btn_two);

        TextView msg = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        msg.setText("还没有设置支付密码");

        Button setPwd = tipsDialog.findViewById(R.id.btnConfirm_exit);
        setPwd.setText("去设置");
        Button cancelExit = tipsDialog.findViewById(R.id.btnCancel_exit);

        // Confirm closes the dialog, opens pay password setup and then records 1 in
        // AppConfig.curSource; cancel only closes.
        setPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                Intent i = new Intent(getActivity(), PayPasswordSettingSmsNewActivity.class);
                startActivity(i);
                // startActivity only queues the launch, so this value is already set when the new
                // screen is created.
                AppConfig.curSource = 1;
            }
        });
        cancelExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    private void showRealNameVerifyDialog() {
        TipsDialog realNameTipsDialog = TipsDialog.createTipsDialog(getActivity(),
                R.layout.dialog_message_btn_two);
        TextView msg = realNameTipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        msg.setText("您还未实名认证,去认证");
        Button statim = realNameTipsDialog.findViewById(R.id.btnConfirm_exit);
        Button cancelExit = realNameTipsDialog.findViewById(R.id.btnCancel_exit);

        statim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realNameTipsDialog.dismiss();
                Intent realNameIntent = new Intent(getActivity(), RealNameAuthenticateActivity.class);
                startActivity(realNameIntent);
            }
        });
        cancelExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realNameTipsDialog.dismiss();
            }
        });
        realNameTipsDialog.setCancelable(true);
        realNameTipsDialog.show();
    }

    /**
     * 商家入驻前先做一些验证
     */
    private void checkRealNameVerify() {
        // A non-empty stored id card number counts as verified and opens seller onboarding;
        // otherwise the verify dialog shows. A null user does nothing.
        PersonalInfo userInfo = ((GalreTecApplication) getActivity().getApplication()).getDataManager(getActivity()).getUserInfo();
        if (userInfo != null) {
            String idcard = userInfo.getIdcard();// 实名身份证
            if (!TextUtils.isEmpty(idcard)) {
                Intent sellerIntent = new Intent(getActivity(), SellerStationed2Activity.class);
                startActivity(sellerIntent);
            } else {
                showRealNameVerifyDialog();// 显示实名认证dialog
            }
        }
    }

    /**
     * 检验当前角色
     */
    private void checkCurRole() {
        PersonalInfo userInfo = myApp.getDataManager(getActivity()).getUserInfo();
        String curRole = userInfo.getUser_type();// 当前角色
        // Roles "00" and "01" may start onboarding, a different pair from the "00" and "02" that
        // checkRole accepts for paying.
        if (TextUtils.equals(curRole, "00")
                || TextUtils.equals(curRole, "01")) {
            checkRealNameVerify();// 验证是否实名认证
        } else {
            showMsgDialog("你所处的角色不可进行商家入驻");
        }
    }

    /**
     * 获取首页数据
     */
    private void getHomeData() {
        // Builds the index request from two stored strings and the global token; area "1,2,3" with
        // location "30.5,114.3" sends province_id 1, city_id 2, country_id 3, latitude 30.5 and
        // longitude 114.3.
        String area = GalreTecApplication.getCurrentCityID(getActivity());
        String[] result = null;
        if (!TextUtils.isEmpty(area))
            result = TextUtils.split(area, ",");

        String cityLocation = GalreTecApplication.getCurrentCityLocation(getActivity());
        String[] loc = null;
        if (!TextUtils.isEmpty(cityLocation))
            loc = TextUtils.split(cityLocation, ",");

        // Both stored strings must be present, or the refresh ends without a request. The location
        // is "latitude,longitude", so index 0 is latitude. The area id is "province,city,county"
        // and needs three parts.
        if (loc == null || result == null) {
            refreshLayout.finishRefresh();
            return;
        }
        LinkedHashMap<String, String> paramsPost = new LinkedHashMap<>();
        paramsPost.put("token", GalreTecApplication.token);
        paramsPost.put("longitude", loc[1]);
        paramsPost.put("latitude", loc[0]);
        paramsPost.put("province_id", result[0]);
        paramsPost.put("city_id", result[1]);
        paramsPost.put("country_id", result[2]);


        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        // Work runs on the IO scheduler and callbacks on the main thread, so onNext can update
        // views directly.
        indexSubscribe = service.index(paramsPost).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeData>() {
                    @Override
                    public void onCompleted() {
                        // The spinner is ended on both completion and error, so a failed request
                        // does not leave the header stuck.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(HomeData homeData) {
                        // "0000" updates the page and "0002" shows the login-expired dialog; any
                        // other status leaves the screen as it was.
                        if ("0000".equals(homeData.getStatus())) {
                            HomeInfo info = homeData.getInfo();
                            updateDisplay(info);
                        } else if (TextUtils.equals("0002", homeData.getStatus())) {
                            showLoginExpireDialog();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Every part of the reply is used without null checks: the notice, industry and shop lists,
     * the member and a numeric message count must all be present.
     */
    private void updateDisplay(HomeInfo info) {
        //更新公告栏
        noticeList = info.getNotice();
        ArrayList<String> list = new ArrayList<>();
        for (HomeNotice notice : noticeList) {
            list.add(notice.getTitle());
        }
        verticalTextView.setTextList(list);
        //更新栏目列表
        HomeMember homeMember = info.getMember();
        String home_Is_Shoper = homeMember.getIs_shoper();// 0：未审核，2：审核中，1：审核通过

        // 静态四个
        List<HomeIndustry> homeColumns = getHomeColumns(home_Is_Shoper);

        List<HomeIndustry> homeIndustries = info.getIndustry();
        // Prepends the four fixed columns, so the grid shows the static entries first and the
        // server industries after them; this changes the list held inside info.
        homeIndustries.addAll(0, homeColumns);

        columnAdapter.addMoreData(homeIndustries);
        // The message count arrives as a string and must parse as a decimal integer; any value
        // above zero selects the new-message icon.
        if (Integer.parseInt(info.getMsg_count()) > 0) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_news_new);
            // setCompoundDrawables draws nothing without bounds, so each icon is sized to its own
            // minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            messageTv.setCompoundDrawables(null, drawable, null, null);// 图标在上边
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_news1);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            messageTv.setCompoundDrawables(null, drawable, null, null);// 图标在上边
        }

        //更新门店列表
        List<ShopInfo> shopList = info.getShop();
        // The adapter is only given data when there are shops; an empty list just swaps in the
        // empty text.
        if (shopList.isEmpty()) {
            storesRecyclerView.setVisibility(View.GONE);
            noStoreTv.setVisibility(View.VISIBLE);
        } else {
            storesRecyclerView.setVisibility(View.VISIBLE);
            noStoreTv.setVisibility(View.GONE);
            storesAdapter.refreshAddData(shopList);
        }
    }

    // Run-time Permission Handling
    private boolean hasCameraPermission() {
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.CAMERA);
    }

    private void performScan() {
        // Opens the scanner in windowed mode; its decoded text comes back in onActivityResult
        // under REQUEST_SCAN_CODE as "codedContent".
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        ZxingConfig zxingConfig = new ZxingConfig();
        zxingConfig.setFullScreenScan(false);
        intent.putExtra("zxingConfig", zxingConfig);
        startActivityForResult(intent, REQUEST_SCAN_CODE);
    }

    /**
     * EasyPermissions calls this method again once request 126 is granted, so the role check runs
     * again before scanning starts.
     */
    @AfterPermissionGranted(126)
    public void cameraTask() {
        boolean b = RetrofitUtils.checkIsCurRole(myApp, getActivity());
        if (!b) {
            showMsgDialog("你所处的角色不可进行扫一扫");
            return;
        }
        if (hasCameraPermission()) {
            // Have permission, do the thing!
            performScan();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.perm_camera), 126, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // 126 is the camera request and 122 is the location request. Both are handled by their
        // @AfterPermissionGranted methods, which EasyPermissions runs after this callback.
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the app-settings dialog; a plain denial leaves scanning or
        // location unstarted until the task is called again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied and rerun the matching @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan code is checked first; city picker replies follow, told apart by result code
        // 38, 41 or any other.
        if (requestCode == REQUEST_SCAN_CODE) {
            if (data != null) {
                String result = data.getStringExtra("codedContent");
                // A scan holding the fixed shop payment address takes the text after its last "="
                // as the shop id; a scan ending "shop=88" gives "88".
                if (result.indexOf("https://pay.example/shop/") != -1) {
                    int i = result.lastIndexOf("=");
                    String shopId = result.substring(i + 1);

                    Intent intent = new Intent(getActivity(), Pay2SellerScanActivity.class);
                    intent.putExtra("shop-id", shopId);
                    startActivity(intent);
                    return;
                }

                // Any other scan must be a JSON object of strings. "collect" opens payment to the
                // shoper_id shop, "coupon" does nothing, "pay" points to the merchant centre, and
                // a missing or other type shows the not-recognised dialog; a parse failure lands
                // in catch and shows the same dialog.
                Type userType = new TypeToken<Map<String, String>>() {
                }.getType();
                try {
                    Map<String, String> map = (Map<String, String>) GsonUtils.getObject(result, userType);
                    String type = map.get("type");

                    if (TextUtils.equals("collect", type)) {
                        String id = map.get("shoper_id");
                        Intent intent = new Intent(getActivity(), Pay2SellerScanActivity.class);
                        intent.putExtra("shop-id", id);
                        startActivity(intent);
                    } else if (TextUtils.equals("coupon", type)) {
                    } else if (TextUtils.equals("pay", type)) {
                        showQrSellerCentreDialog();// 跳转商户中心付款
                    } else {
                        showQrNotAvailableDialog();
                    }
                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                    showQrNotAvailableDialog();
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_CITY && resultCode == 38) {//清除location
            // Result 38 clears the stored pick and locates again; the new fix then starts a
            // refresh through the location listener.
            GalreTecApplication.setCityPicker(getActivity(), "");
            startLocation();// 重新定位
        } else if (requestCode == REQUEST_CODE_PICK_CITY && resultCode == 41) {
            // Result 41 reloads with whatever area is already stored.
            refreshLayout.autoRefresh();// 选完城市，数据root重新load
        } else if (requestCode == REQUEST_CODE_PICK_CITY) { // 选择城市
            if (data != null) {
                String cityPicker = data.getStringExtra("picker_city");
                if (!TextUtils.isEmpty(cityPicker)) {
                    GalreTecApplication.setCityPicker(getActivity(), cityPicker);
                    // The picked string is split on the full-width colon, not a comma, and needs
                    // at least four parts: the third is shown and the fourth is kept in countryID.
                    String[] split = TextUtils.split(cityPicker, "：");
                    String countryName = split[2];
                    locationTv.setText(countryName);
                    countryID = split[3];
                    refreshLayout.autoRefresh();// 选完城市，数据root重新load
                }
            }
        } else if (requestCode == 79) {
            // 79 is the request code createGpsDialog uses for the system location settings;
            // whatever the user did there, a new fix is attempted.
            startLocation();
        }
    }

    // 无法识别二维码，弹框
    private void showQrNotAvailableDialog() {
        TipsDialog tipsDialog = TipsDialog.createTipsDialog(getActivity(),
                R.layout.dialog_message_btn_two);
        TextView msg = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        msg.setText("无法识别出二维码,请重新扫描");
        Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);

        Button cancelExit = tipsDialog.findViewById(R.id.btnCancel_exit);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        cancelExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    private void showQrSellerCentreDialog() {
        TipsDialog tipsDialog = TipsDialog.createTipsDialog(getActivity(),
                R.layout.dialog_message_btn_two);
        TextView msg = tipsDialog.findViewById(R.id.tv_dialog_msg_info2);
        msg.setText("无法识别出二维码\n请使用商户中心里的扫一扫进行收款");
        Button confirmBtn = tipsDialog.findViewById(R.id.btnConfirm_exit);

        Button cancelExit = tipsDialog.findViewById(R.id.btnCancel_exit);

        // Confirm opens the merchant centre, where the message says collection scans belong;
        // cancel only closes.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                Intent sellerIntent = new Intent(getActivity(), SellerCentreActivity.class);
                startActivity(sellerIntent);
            }
        });
        cancelExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setCancelable(true);
        tipsDialog.show();
    }

    /**
     * Called once the area list is saved; EasyPermissions runs it again when request 122 is
     * granted.
     */
    @AfterPermissionGranted(122)
    public void locationTask() {
        if (hasLocationPermission()) {
            // Have permission, do the thing!
            // 获取定位到的城市信息
            startLocation();
        } else {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, getString(R.string.perm_location), 122, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void startLocation() {
        // The client is made on the first call and reused after; the option is set again before
        // each start.
        initLocation();
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 初始化定位客户端
     */
    private void initLocation() {
        // Created once per fragment; onDestroy destroys it and sets it back to null.
        if (null == locationClient) {
            //初始化client
            locationClient = new AMapLocationClient(getActivity());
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
        // With single-shot location set, each startLocation asks for one fix, so locationListener
        // gets one result per start rather than a stream.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(5000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // This is a static setter, so it applies to the AMap option class as a whole rather than
        // to mOption alone.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理信息的语言，默认值为默认语言（根据所在地区选择语言）
        return mOption;
    }

    //声明定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // A zero error code means success: the fix updates the coordinates and label, is
                // stored together with the area list, and then starts a refresh. A nonzero code or
                // a null location shows gpsDialog.
                if (amapLocation.getErrorCode() == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    double longitudeT = amapLocation.getLongitude();//获取经度
                    double latitudeT = amapLocation.getLatitude();//获取纬度
                    mLongitude = String.valueOf(longitudeT);
                    mLatitude = String.valueOf(latitudeT);

                    locationTv.setText(amapLocation.getDistrict());
                    Log.e("当前省市经度：" + mLongitude + "==纬度：" + mLatitude, amapLocation.getProvince() + amapLocation.getCity()
                            + amapLocation.getDistrict());
                    // 将当前定位到的城市信息保存到sharedpreference
                    RetrofitUtils.setCurrentShareprer(getActivity(), list, amapLocation);
                    performRefresh();
                } else {
                    // 定位失败，提示开启定位服务
                    if (gpsDialog != null) gpsDialog.show();
                }
            } else {
                if (gpsDialog != null) gpsDialog.show();
            }
        }
    };

    // 定位没有开始显示窗口
    private void createGpsDialog() {
        // create() builds the dialog without showing it; the location listener shows it later when
        // a fix fails.
        gpsDialog = TipsDialog.createTipsDialog(getActivity(),
                R.layout.dialog_message_btn_two);
        TextView msg = gpsDialog.findViewById(R.id.tv_dialog_msg_info2);
        msg.setText("请开启定位服务以便为您更好服务");

        Button confirmBtn = gpsDialog.findViewById(R.id.btnConfirm_exit);
        Button calcel = gpsDialog.findViewById(R.id.btnCancel_exit);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsDialog.dismiss();
                // If location is already on, confirm only closes the dialog; otherwise the
                // settings screen opens with request 79, and its return starts a new fix.
                if (!isLocationEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);//Location Settings 设置页面
                    startActivityForResult(intent, 79);
                }
            }
        });
        calcel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpsDialog.dismiss();
            }
        });
        gpsDialog.setCancelable(true);
        gpsDialog.create();
    }

    public boolean isLocationEnabled() {
        // From KitKat the LOCATION_MODE setting is read, any nonzero mode counting as on and a
        // missing setting as off; older versions count location as on when the allowed-providers
        // string is non-empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean isOpen = false;
            try {
                isOpen = 0 != Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return isOpen;
        } else {
            String providers = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(providers);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate and the requests set up: unregisters from EventBus, drops a pending
        // index request, and stops and frees the location client, nulling it so a later
        // initLocation would build a new one.
        EventBus.getDefault().unregister(this);
        if (indexSubscribe != null && !indexSubscribe.isUnsubscribed()) {
            indexSubscribe.unsubscribe();
        }
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Subscribe
    public void onEventMainThread(MessageRefreshEvent event) {
        // Each posted MessageRefreshEvent reloads the page through performRefresh, which skips it
        // while a refresh is already running.
        performRefresh();
    }
}
