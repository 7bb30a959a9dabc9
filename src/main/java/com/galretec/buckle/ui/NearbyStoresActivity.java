/*
 * Shows a paged list of stores near the device, filtered by an industry and sub-category and
 * ordered by distance or return percent. onCreate reads the picked city and may open the system
 * location settings, then asks for fine-location permission through EasyPermissions. Once
 * permission is held, a one-shot AMap location fix stores the coordinates, and the first
 * successful fix calls autoRefresh, whose listener loads page 1. Load-more asks for the following
 * pages and reuses the province, city and country ids saved by the last refresh. The three filter
 * popups write the shared industry, category and order fields and then call autoRefresh, so every
 * filter change reloads from page 1.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.IndustryBigSortAdapter;
import com.galretec.buckle.adapters.IndustryLittleSortAdapter;
import com.galretec.buckle.adapters.ShopFilterAdapter;
import com.galretec.buckle.adapters.StoreListAdapter;
import com.galretec.buckle.beans.IndustryChildInfo;
import com.galretec.buckle.beans.IndustryParentInfo;
import com.galretec.buckle.beans.SellerStationConfigData;
import com.galretec.buckle.beans.SellerStationConfigInfo;
import com.galretec.buckle.beans.ShopFilterItem;
import com.galretec.buckle.beans.ShopInfo;
import com.galretec.buckle.beans.ShopListData;
import com.galretec.buckle.beans.ShopListInfo;
import com.galretec.buckle.interfaces.OnStoreItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.GsonUtils;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.FooterRreshLayout;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles its own clicks and EasyPermissions callbacks, and every permission request uses request
 * code 122. Most of its state lives in fields that the request builders, popups and location
 * listener all read and write.
 */
public class NearbyStoresActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Holds only the most recent list request, because refresh and load-more both overwrite it;
     * onDestroy cancels whatever is still pending.
     */
    private Subscription listSubscribe;
    private Subscription configSubscribe;
    private LinearLayout filterLnr;
    private TextView industryTv;
    private TextView distanceTv;
    private TextView rateTv;
    private PopupWindow popWindowIndustry;
    private PopupWindow popWindowDistance;
    private PopupWindow popWindowRate;
    /**
     * Longitude and latitude are kept as strings, and both stay empty until the first successful
     * fix. They are sent with every list request and passed on to the store details screen.
     */
    private String mLongitude = "";
    private String mLatitude = "";
    /**
     * Holds the province, city and country ids, in that order, from the comma-separated current
     * city id. Only refresh sets it, so load-more depends on a refresh having set it first.
     */
    private String[] currentLocationArray;
    /**
     * An empty industry, category or order is sent as-is. The popups put an empty order back when
     * their first "默认" entry is chosen.
     */
    private String industry = "";//经营行业
    private String category = "";//自营类别
    private String order = "";//排序
    private String industryName = "";//经营行业文本
    private String categoryName = "";//自营类别文本
    private String countryID = "";
    /**
     * Total page count from the last successful response; it is -1 until one arrives.
     */
    private int pageCounts = -1;
    /**
     * Page number last asked for. Refresh resets it to 1, load-more raises it by one before
     * sending, and every failed load-more lowers it again.
     */
    private int curPageIndex = 1;

    private SmartRefreshLayout refreshLayout;
    private StoreListAdapter storesAdapter;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Lets only the first successful fix trigger an automatic refresh, so later fixes just update
     * the coordinates.
     */
    private boolean mFirstFix = false;
    private String footerNoDataHint = "没有更多门店了";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The widgets are set up before location starts, because the location listener and the
        // load paths use refreshLayout and storesAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_stores);
        initStatusBar();
        initWidgets();
        String currentCity = GalreTecApplication.getCityPicker(this);
        if (!TextUtils.isEmpty(currentCity)) {
            // Splits on the full-width colon and takes the fourth piece, so the stored value needs
            // at least four pieces. For example "a：b：c：d" gives countryID "d".
            String[] currentArray = TextUtils.split(currentCity, "：");
            countryID = currentArray[3];
        }

        // If location services are off, the system settings screen is opened. The permission
        // request below runs either way. On the way back, onActivityResult starts location.
        boolean isGpsEnabled = isLocationEnabled();
        if (!isGpsEnabled) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE);
        }

        // Goes straight to locationTask, which either starts location or asks for the permission.
        initMyLocation();
    }

    private void initWidgets() {
        TextView titleTv = (TextView) findViewById(R.id.tv_toolbar_title);
        titleTv.setText("附近门店");
        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        filterLnr = (LinearLayout) findViewById(R.id.lnr_shop_filter);
        industryTv = (TextView) findViewById(R.id.tv_nearBy_industry);
        distanceTv = (TextView) findViewById(R.id.tv_nearBy_distance);
        rateTv = (TextView) findViewById(R.id.tv_nearBy_rate);
        industryTv.setOnClickListener(this);
        distanceTv.setOnClickListener(this);
        rateTv.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_nearby_stores);
        recyclerView.setNestedScrollingEnabled(false);
        // onStoreItemClickListener is a field initializer, so it already exists when onCreate runs
        // and is not null here.
        storesAdapter = new StoreListAdapter(onStoreItemClickListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(storesAdapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setAccentColor(getColor(R.color.refresh_header_accent));
        classicsHeader.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setEnableRefresh(true);//启用刷新
        // Load-more is not offered while the list is shorter than the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // The footer shows footerNoDataHint once a finish call reports that there is no more data.
        refreshLayout.setRefreshFooter(new FooterRreshLayout(this, footerNoDataHint));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Both a manual pull-down and every autoRefresh call reach this point and reload
                // page 1.
                getNearByDataRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getNearByDataLoadMore();
            }
        });
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        // The status_bar view is given the system status bar height so that the toolbar below it
        // starts under the status bar.
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        lp.height = statusHeight;
        statusBar.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // The distance popup is anchored to the whole filter row. The industry and rate popups are
        // anchored to the tapped tab.
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                this.finish();
                break;
            case R.id.tv_nearBy_industry:
                showIndustryPopupWindow(v);
                break;
            case R.id.tv_nearBy_distance:
                showDistancePopWindow(filterLnr);
                break;
            case R.id.tv_nearBy_rate:
                showRatePopWindow(v);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the app-private XML properties file and parses the JSON under its sellerConfig key
     * with Gson. Any failure, such as a missing file, an unreadable file or a parse error, is
     * caught and logged, and the method then returns null, so callers must handle null.
     */
    private SellerStationConfigInfo getIndustry() {
        SellerStationConfigInfo dataList = null;
        FileInputStream fis = null;
        try {
            fis = openFileInput("sellerConfig.prop");
            Properties properties = new Properties();
            properties.loadFromXML(fis);
            String text = properties.getProperty("sellerConfig", "");
            Type type = new TypeToken<SellerStationConfigInfo>() {
            }.getType();
            dataList = (SellerStationConfigInfo) GsonUtils.getObject(text, type);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream on the success path and on every error path.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dataList;
    }

    /**
     * Builds the page-1 request from the current filters, coordinates and city ids, and sends it
     * through Retrofit.
     */
    private void getNearByDataRefresh() {
        String currentCityID = GalreTecApplication.getCurrentCityID(this);
        // When no city id is stored, the array keeps whatever an earlier refresh put in it.
        if (!TextUtils.isEmpty(currentCityID)) {
            currentLocationArray = TextUtils.split(currentCityID, ",");
        }
        // With no city ids at all, the spinner is stopped and no request is sent.
        if (currentLocationArray == null) {
            refreshLayout.finishRefresh();
            return;
        }
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("industry", industry);
        paramsMap.put("category", category);
        this.curPageIndex = 1;
        paramsMap.put("page", String.valueOf(this.curPageIndex));
        paramsMap.put("longitude", mLongitude);
        paramsMap.put("latitude", mLatitude);
        // Indices 0 to 2 require the city id to have at least three comma-separated parts.
        paramsMap.put("province_id", currentLocationArray[0]);
        paramsMap.put("city_id", currentLocationArray[1]);
        paramsMap.put("country_id", currentLocationArray[2]);
        paramsMap.put("order", order);
        // The request runs on the io scheduler and its callbacks run on the main thread, because
        // they touch views and the adapter.
        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).homeShopNear(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShopListData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // onCompleted runs after onNext, so pageCounts already holds this
                        // response's value. A count of 3 keeps load-more open, while 1 marks no
                        // more data. Under the RxJava contract an error skips this method.
                        if (pageCounts > 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(NearbyStoresActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(ShopListData shopListData) {
                        // Status "0000" is treated as success: the page field is parsed as the
                        // total page count and the list goes to the adapter's refresh path.
                        if ("0000".equals(shopListData.getStatus())) {
                            ShopListInfo shopListInfo = shopListData.getInfo();
                            pageCounts = Integer.parseInt(shopListInfo.getPage());
                            List<ShopInfo> list = shopListInfo.getList();
                            storesAdapter.refreshAddData(list);
                        } else if (TextUtils.equals("0002", shopListData.getStatus())) {
                            // For status "0002" the login-expired dialog from the base activity is
                            // shown instead of data.
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(NearbyStoresActivity.this, shopListData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Asks for the next page with the same filters. It reuses currentLocationArray from the last
     * refresh and does not read the city id again.
     */
    private void getNearByDataLoadMore() {
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("industry", industry);
        paramsMap.put("category", category);
        // The page number is raised before the request, and every failure path below lowers it
        // again, so a retry asks for the same page.
        this.curPageIndex = curPageIndex + 1;
        paramsMap.put("page", String.valueOf(this.curPageIndex));
        paramsMap.put("longitude", mLongitude);
        paramsMap.put("latitude", mLatitude);
        paramsMap.put("province_id", currentLocationArray[0]);
        paramsMap.put("city_id", currentLocationArray[1]);
        paramsMap.put("country_id", currentLocationArray[2]);
        paramsMap.put("order", order);
        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).homeShopNear(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShopListData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // For example, curPageIndex 2 with pageCounts 3 leaves load-more open,
                        // while curPageIndex 3 shows the no-more-data footer.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error lowers the page number so the next load-more asks for
                        // the same page again.
                        --curPageIndex;
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(ShopListData shopListData) {
                        if ("0000".equals(shopListData.getStatus())) {
                            ShopListInfo shopListInfo = shopListData.getInfo();
                            pageCounts = Integer.parseInt(shopListInfo.getPage());
                            List<ShopInfo> list = shopListInfo.getList();
                            storesAdapter.loadMoreAddData(list);
                        } else if (TextUtils.equals("0002", shopListData.getStatus())) {
                            // A "0002" or any other non-success status also lowers the page
                            // number, because no page was added.
                            --curPageIndex;
                            showLoginExpireDialog();
                        } else {
                            --curPageIndex;
                            Toast.makeText(NearbyStoresActivity.this, shopListData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the distance sort entries with "默认" preselected; their positions are turned into
     * order values in showDistancePopWindow.
     */
    private List<ShopFilterItem> getDistanceData() {
        List<ShopFilterItem> list = new ArrayList<>();
        ShopFilterItem defaultItem = new ShopFilterItem();
        defaultItem.setFilterName("默认");
        defaultItem.setSelected(true);
        ShopFilterItem nearItem = new ShopFilterItem();
        nearItem.setFilterName("离我最近");
        nearItem.setSelected(false);
        list.add(defaultItem);
        list.add(nearItem);
        return list;
    }

    /**
     * Builds three rate sort entries, default preselected; positions 0 to 2 are turned into order
     * values in showRatePopWindow.
     */
    private List<ShopFilterItem> getRateData() {
        List<ShopFilterItem> list = new ArrayList<>();
        ShopFilterItem defaultItem = new ShopFilterItem();
        defaultItem.setFilterName("默认");
        defaultItem.setSelected(true);
        ShopFilterItem lowItem = new ShopFilterItem();
        lowItem.setFilterName("由低到高");
        lowItem.setSelected(false);
        ShopFilterItem highItem = new ShopFilterItem();
        highItem.setFilterName("由高到低");
        highItem.setSelected(false);
        list.add(defaultItem);
        list.add(lowItem);
        list.add(highItem);
        return list;
    }

    /**
     * Builds the popup, its adapter and its click handler the first time it is needed and reuses
     * them on later calls, so the selection is kept between openings.
     */
    protected void showDistancePopWindow(View view) {
        if (popWindowDistance == null) {
            // 加载popupWindow的布局文件
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.popup_distance_choice, null);
            ListView dataListView = (ListView) contentView.findViewById(R.id.lv_popup_filter_shop);
            final ShopFilterAdapter distanceAdapter = new ShopFilterAdapter(this);
            dataListView.setAdapter(distanceAdapter);
            distanceAdapter.addMore(getDistanceData());
            dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    distanceAdapter.checkSelectedItem(position);
                    ShopFilterItem filterItem = distanceAdapter.getItem(position);
                    TextView nameTv = (TextView) view.findViewById(R.id.tv_filter_shop_item_name);
                    nameTv.setTextColor(Color.BLUE);
                    distanceTv.setText(filterItem.getFilterName());
                    // Position 0 clears order and position 1 sets "distance1". The order field is
                    // shared with the rate popup, so whichever choice was made last is the one
                    // sent, even though both tab labels stay as they were.
                    if (position == 0) {
                        order = "";
                    } else if (position == 1) {
                        order = "distance1";
                    } else if (position == 2) {
                        order = "distance2";
                    }
                    popWindowDistance.dismiss();
                    // Dismissing restores the window alpha, and autoRefresh then reloads page 1
                    // with the new order.
                    refreshLayout.autoRefresh();
                }
            });
            // The popup is 500 px wide and its height wraps its content.
            popWindowDistance = new PopupWindow(contentView, 500, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindowDistance.setFocusable(true);
            popWindowDistance.setOutsideTouchable(true);
            // A background drawable is set, which PopupWindow needs on older Android versions for
            // outside touches to dismiss it.
            popWindowDistance.setBackgroundDrawable(new BitmapDrawable());
            // Showing the popup dims the window to 0.8 alpha, and every way of dismissing it
            // brings the alpha back to 1.0 here.
            popWindowDistance.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //修改透明度
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
        }
        //获取屏幕宽度
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        //获取自身的宽度
        int popupWidth = popWindowDistance.getWidth();
        //计算偏移量
        int xoff = screenWidth / 2 - popupWidth / 2;
        // The check stops a repeated tap from dimming the window and showing the popup a second
        // time.
        if (!popWindowDistance.isShowing()) {
            //修改透明度
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.8f;
            getWindow().setAttributes(lp);
            popWindowDistance.showAsDropDown(view, xoff, 0);
        }
    }

    protected void showRatePopWindow(View view) {
        if (popWindowRate == null) {
            // 加载popupWindow的布局文件
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the same layout and adapter type as the distance popup, but with the rate
            // entries.
            View contentView = inflater.inflate(R.layout.popup_distance_choice, null);
            ListView dataListView = (ListView) contentView.findViewById(R.id.lv_popup_filter_shop);
            final ShopFilterAdapter rateAdapter = new ShopFilterAdapter(this);
            dataListView.setAdapter(rateAdapter);
            rateAdapter.addMore(getRateData());
            dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    rateAdapter.checkSelectedItem(position);
                    ShopFilterItem filterItem = rateAdapter.getItem(position);
                    rateTv.setText(filterItem.getFilterName());
                    if (position == 0) {
                        order = "";
                    } else if (position == 1) {
                        order = "return_percent1";
                    } else if (position == 2) {
                        order = "return_percent2";
                    }
                    popWindowRate.dismiss();
                    refreshLayout.autoRefresh();
                }
            });
            popWindowRate = new PopupWindow(contentView, 500, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindowRate.setFocusable(true);
            popWindowRate.setOutsideTouchable(true);
            popWindowRate.setBackgroundDrawable(new BitmapDrawable());
            popWindowRate.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //修改透明度
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });
        }
        //获取自身和父布局的高度
        int viewHeight = view.getMeasuredHeight();
        // The cast requires the tab's parent to be a LinearLayout.
        int pHeight = ((LinearLayout) view.getParent()).getMeasuredHeight();
        //计算偏移量
        int yoff = (pHeight - viewHeight) / 2;
        if (!popWindowRate.isShowing()) {
            //修改透明度
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.8f;
            getWindow().setAttributes(lp);
            popWindowRate.showAsDropDown(view, 0, yoff);
        }
    }

    /**
     * Builds the two-level industry popup the first time and then shows it with the same vertical
     * offset rule as the rate popup.
     */
    public void showIndustryPopupWindow(View view) {
        if (popWindowIndustry == null) {
            initSortPopup();
        }
        if (!popWindowIndustry.isShowing()) {
            //修改透明度
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.8f;
            getWindow().setAttributes(lp);
            //获取自身和父布局的高度
            int viewHeight = view.getMeasuredHeight();
            int pHeight = ((LinearLayout) view.getParent()).getMeasuredHeight();
            //计算偏移量
            int yoff = (pHeight - viewHeight) / 2;
            popWindowIndustry.showAsDropDown(view, 0, yoff);
        }
    }

    /**
     * Shows the children of the tapped parent in the right-hand list, marks that parent as
     * selected and records its id and name. Choosing a parent alone does not reload the store
     * list; only a child tap does.
     */
    private void notifyItemChange(IndustryBigSortAdapter bigSortAdapter, IndustryLittleSortAdapter littleSortAdapter, int position) {
        littleSortAdapter.addMore(bigSortAdapter.getItem(position).getChild());
        bigSortAdapter.toggleSelectedPosition(position);
        IndustryParentInfo parentInfo = bigSortAdapter.getItem(position);
        industryName = parentInfo.getName();
        industry = parentInfo.getId();
        bigSortAdapter.notifyDataSetChanged();
    }

    private void initSortPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.popup_sort_filter, null);
        ListView bigSortLv = (ListView) contentView.findViewById(R.id.lv_popup_bigSort_filter);
        ListView littleSortLv = (ListView) contentView.findViewById(R.id.lv_popup_littleSort_filter);

        final IndustryBigSortAdapter bigSortAdapter = new IndustryBigSortAdapter();
        final IndustryLittleSortAdapter littleSortAdapter = new IndustryLittleSortAdapter();

        bigSortLv.setAdapter(bigSortAdapter);
        littleSortLv.setAdapter(littleSortAdapter);

        // If the stored config cannot be read, both lists stay empty. Otherwise the first parent
        // is selected at once, so industry takes that parent's id from the first time the popup is
        // built.
        SellerStationConfigInfo sellerStationConfigInfo = getIndustry();
        if(sellerStationConfigInfo != null) {
            bigSortAdapter.addMore(sellerStationConfigInfo.getIndustry());
            notifyItemChange(bigSortAdapter, littleSortAdapter, 0);
        }

        bigSortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                notifyItemChange(bigSortAdapter, littleSortAdapter, position);
            }
        });

        littleSortLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped child as the category, updates the selection highlight and
                // sets the tab label to the parent and child names joined by "|". It then
                // dismisses the popup and reloads page 1.
                IndustryChildInfo childItem = littleSortAdapter.getItem(position);
                category = childItem.getId();
                categoryName = childItem.getName();
                littleSortAdapter.toggleSelected(position);
                littleSortAdapter.notifyDataSetChanged();

                CharSequence charSequence = TextUtils.concat(industryName, "|", categoryName);
                String tabView = charSequence.toString();
                industryTv.setText(tabView);
                popWindowIndustry.dismiss();
                refreshLayout.autoRefresh();

            }
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int h = dm.heightPixels;

        // Both dimensions wrap their content, so the popup's size follows the two lists.
        popWindowIndustry = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popWindowIndustry.setOutsideTouchable(true);
        popWindowIndustry.setFocusable(true);

        // A background with a null bitmap is set so that outside touches can dismiss the popup.
        popWindowIndustry.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popWindowIndustry.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //修改透明度
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Opens the store details screen with a nested bundle that carries the shop id and the current
     * coordinates. The coordinates are empty strings if no fix has arrived yet.
     */
    private OnStoreItemClickListener onStoreItemClickListener = new OnStoreItemClickListener() {
        @Override
        public void onItemClick(ShopInfo itemData) {
            Intent intent = new Intent(NearbyStoresActivity.this, StoreDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key-store-item-id", itemData.getShoper_id());
            bundle.putString("key-store-item-longitude", mLongitude);
            bundle.putString("key-store-item-latitude", mLatitude);
            intent.putExtra("key-store-item-bundle", bundle);
            startActivity(intent);
        }
    };

    /**
     * Sends the seller config request with the session token. Here only a network error or a
     * non-"0000" status is reported, as a toast, and a successful response is not read further in
     * this method.
     */
    private void getConfigArgs() {
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("token", GalreTecApplication.token);

        configSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).sellerConfig(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerStationConfigData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(NearbyStoresActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SellerStationConfigData homeInfoData) {
                        if (!"0000".equals(homeInfoData.getStatus())) {
                            Toast.makeText(NearbyStoresActivity.this, homeInfoData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * A location is used only when it is not null and its error code is 0. Its coordinates
     * overwrite mLongitude and mLatitude, and only the first such fix calls autoRefresh.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    double longitude = amapLocation.getLongitude();//获取经度
                    double latitude = amapLocation.getLatitude();//获取纬度
                    mLongitude = String.valueOf(longitude);
                    mLatitude = String.valueOf(latitude);
                    String desc = amapLocation.getAddress();
                    LatLng curLatLng = new LatLng(latitude, longitude);
                    if (!mFirstFix) {
                        mFirstFix = true;
                        //首次定位成功后下拉刷新
                        refreshLayout.autoRefresh();
                    }
                }
            }
        }
    };

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // This callback and the @AfterPermissionGranted method can both run after a grant.
        // initLocation creates the client only while it is null, so only one client is ever built.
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
        // A permanent denial opens the app settings dialog, and the return from it reaches
        // onActivityResult with DEFAULT_SETTINGS_REQ_CODE.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to EasyPermissions, which then calls the callbacks above and the
        // method annotated with request code 122.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Needs locationClient to exist, and every caller runs initLocation first.
     */
    private void startLocation() {
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * The client is built with the application context. Its options and listener are attached only
     * when it is created.
     */
    private void initLocation() {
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
     * Asks for a single high-accuracy fix with a reverse-geocoded address, a 30 s network timeout,
     * Wi-Fi scanning and cached locations allowed, and sensors off.
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(false);//设置gps不优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间为30秒
        mOption.setInterval(5 * 1000);//设置定位间隔为5秒
        mOption.setNeedAddress(true);//设置返回逆地理地址信息
        mOption.setOnceLocation(true);//设置单次定位
        mOption.setOnceLocationLatest(false);
        // setLocationProtocol is called on the class, not on mOption, so it does not belong to
        // this option object.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setSensorEnable(false);//设置不使用传感器
        mOption.setWifiScan(true); //设置开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言为默认语言
        return mOption;
    }

    private void stopLocation() {
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    /**
     * Releases the client and clears both fields, so a later initLocation would build a new
     * client.
     */
    private void destroyLocation() {
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void initMyLocation() {
        locationTask();
    }

    /**
     * If the permission is held, location starts now. Otherwise the permission is requested with a
     * rationale, and because of the annotation EasyPermissions calls this method again once code
     * 122 is granted.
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

    public boolean isLocationEnabled() {
        // On API 19 and later, any location mode other than off counts as enabled, and a missing
        // setting counts as disabled. On older versions, a non-empty list of allowed providers
        // counts as enabled.
        if (Build.VERSION.SDK_INT >= 19) {
            int locationMode;
            try {
                locationMode = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            return !(locationMode == Settings.Secure.LOCATION_MODE_OFF);
        } else {
            String locationProviders = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The return from the EasyPermissions app-settings dialog or the location settings is
        // handled. Location starts only if the permission is now held.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            // If the permission is still not held, nothing happens here, and the pending
            // EasyPermissions request from onCreate stays the only way to start location.
            if (hasLocationPermission()) {
                initLocation();
                startLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyLocation();
        if (null != listSubscribe && !listSubscribe.isUnsubscribed()) {
            listSubscribe.unsubscribe();
        }
    }
}
