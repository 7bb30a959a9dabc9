/*
 * Shows a paged, pull-to-refresh list of recommended stores, filtered by industry and category,
 * sorted by distance or rate, and tied to the user's position. onCreate sets up the views, checks
 * location services and permission, then starts a single location fix. The first successful fix
 * stores longitude and latitude and calls autoRefresh, which loads page 1. Refresh and load-more
 * build the same query from the shared fields (industry, category, order, coordinates, saved
 * province/city/county ids) and differ only in page number. Each popup choice rewrites one of
 * those fields and calls autoRefresh, so any filter change reloads from page 1.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import androidx.annotation.NonNull;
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
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.footer.ClassicsFooter;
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
 * 推荐门店
 */
public class HotStoresActivity extends BaseActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Row holding the three filter labels; the distance popup uses the whole row as its anchor so
     * it can be centred across the screen.
     */
    private LinearLayout filterLnr;
    private TextView industryTv;
    private TextView distanceTv;
    private TextView rateTv;
    /**
     * The three popups are built the first time they are opened and then reused, so the selection
     * shown in their adapters carries over between openings.
     */
    private PopupWindow popWindowIndustry;
    private PopupWindow popWindowDistance;
    private PopupWindow popWindowRate;

    private StoreListAdapter storesAdapter;

    /**
     * Coordinates are kept as strings because they go straight into the request map and the
     * detail-screen bundle; they stay empty until the first successful fix.
     */
    private String mLongitude = ""; // 经度
    private String mLatitude = ""; // 纬度
    /**
     * Industry and category ids chosen in the industry popup; an empty string is sent as-is when
     * the user has picked nothing.
     */
    private String industry = "";
    private String category = "";
    /**
     * Sort key written by both the distance popup and the rate popup, so whichever was chosen last
     * decides the order; empty means the default order.
     */
    private String order = "";

    private SmartRefreshLayout refreshLayout;
    private Subscription listSubscribe;
    private Subscription configSubscribe;

    private int curPage = 1;
    private String industryName = "";
    private String categoryName = "";
    /**
     * Total page count parsed from the last successful response; it is -1 until one arrives, and
     * the finish calls compare it with curPageIndex to decide whether more pages exist.
     */
    private int pageCounts = -1;
    /**
     * Page number of the request in flight or last completed; refresh resets it to 1, and
     * load-more increments it before sending and decrements it again on failure.
     */
    private int curPageIndex = 1;
    private String[] arrayTude;
    /**
     * Province, city and county ids read by index 0, 1 and 2 when the query is built; three empty
     * strings keep those reads valid when no saved city exists.
     */
    private String[] currentLocationArray = {"", "", ""};

    /**
     * Request code for the system location-settings screen, matched in onActivityResult to retry
     * starting location after the user returns.
     */
    private static final int GPS_REQUEST_CODE_INIT = 16061;
    private static final int RC_LOCATION_AMAP = 122;

    //声明mLocationOption对象
    private AMapLocationClientOption locationOption = null;
    private AMapLocationClient locationClient = null;
    /**
     * Set on the first successful fix so that only that fix triggers an automatic list load; later
     * fixes just update the coordinates.
     */
    private boolean mFirstFix = false;

    /**
     * Passed to the store adapter and run when a row is tapped.
     */
    private OnStoreItemClickListener onStoreItemClickListener = new OnStoreItemClickListener() {
        @Override
        public void onItemClick(ShopInfo storeInfo) {
            Intent intent = new Intent(HotStoresActivity.this, StoreDetailsActivity.class);
            // The detail screen receives the store by its shoper id under "key-store-item-id",
            // inside the bundle "key-store-item-bundle" as the other lists put it.
            Bundle bundle = new Bundle();
            bundle.putString("key-store-item-id", storeInfo.getShoper_id());
            // The current coordinates go along with the id; if no fix has come in yet, they are
            // empty strings.
            bundle.putString("key-store-item-longitude", mLongitude);
            bundle.putString("key-store-item-latitude", mLatitude);
            intent.putExtra("key-store-item-bundle", bundle);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initWidgets must run before location starts, because the location listener calls
        // refreshLayout.autoRefresh and needs the field already set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_stores);
        initStatusBar();
        initWidgets();
        // When location services are off, the settings screen is opened for a result, but
        // execution continues, so the permission check below still runs at once.
        if (!isLocationEnabled()) {
            final Intent mIntentInit = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(mIntentInit, GPS_REQUEST_CODE_INIT);
        }
        initMyLocation();
        // The saved city id is split on commas; a value with three parts fills province, city and
        // county. An empty value leaves the default array in place.
        String currentCityID = GalreTecApplication.getCurrentCityID(this);
        if (!TextUtils.isEmpty(currentCityID)) {
            currentLocationArray = TextUtils.split(currentCityID, ",");
        }
    }

    private void initWidgets() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("推荐门店");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);

        filterLnr = findViewById(R.id.lnr_shop_filter);
        industryTv = findViewById(R.id.tv_nearBy_industry);
        distanceTv = findViewById(R.id.tv_nearBy_distance);
        rateTv = findViewById(R.id.tv_nearBy_rate);
        industryTv.setOnClickListener(this);
        distanceTv.setOnClickListener(this);
        rateTv.setOnClickListener(this);

        RecyclerView recyclerHotStores = findViewById(R.id.recycler_nearby_stores);
        // The adapter gets the click listener so that a row tap opens the detail screen.
        storesAdapter = new StoreListAdapter(onStoreItemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerHotStores.setLayoutManager(layoutManager);
        recyclerHotStores.setAdapter(storesAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        // The header hides its last-refresh time and takes the app's refresh colours.
        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);
        header.setAccentColor(getColor(R.color.refresh_header_accent));
        header.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(header);

        // When the first page does not fill the screen, load-more stays off, so a short result
        // does not at once request page 2.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);
        // Calls to autoRefresh from the popups and the location listener also end up in this
        // listener, so all list reloads go through getHotByDataRefresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getHotByDataRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getHotByDataLoadMore();
            }
        });
    }

    private void initStatusBar() {
        // The status-bar spacer view is shown and set to the system status-bar height, so the
        // toolbar sits below the bar.
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusLnr = findViewById(R.id.status_bar);
        statusLnr.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusLnr.getLayoutParams();
        layoutParams.height = statusHeight;
        statusLnr.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        // Dispatches clicks for the back button and the three filter labels; other ids are
        // ignored.
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.tv_nearBy_industry:
                showIndustryPopupWindow(view);
                break;
            case R.id.tv_nearBy_distance:
                // Unlike the other two labels, the distance label drops its popup from the whole
                // filter row, not from the tapped view.
                showDistancePopWindow(filterLnr);
                break;
            case R.id.tv_nearBy_rate:
                showRatePopWindow(view);
                break;
            default:
                break;
        }
    }

    //距离筛选数据
    private List<ShopFilterItem> getDistanceData() {
        // Item positions 0, 1 and 2 map to the order values "", "distance1" and "distance2" in
        // showDistancePopWindow; item 0 starts selected to match the empty default order.
        List<ShopFilterItem> dataList = new ArrayList<>();
        ShopFilterItem item = new ShopFilterItem();
        item.setFilterName("默认");
        item.setSelected(true);

        ShopFilterItem item2 = new ShopFilterItem();
        item2.setFilterName("离我最近");
        item2.setSelected(false);

        ShopFilterItem item3 = new ShopFilterItem();
        item3.setFilterName("离我最远");
        item3.setSelected(false);

        dataList.add(item);
        dataList.add(item2);
        dataList.add(item3);
        return dataList;
    }

    //费率筛选数据
    private List<ShopFilterItem> getRateData() {
        // Positions 0, 1 and 2 map to "", "return_percent1" and "return_percent2" in
        // showRatePopWindow; item 0 starts selected.
        List<ShopFilterItem> dataList = new ArrayList<>();
        ShopFilterItem item = new ShopFilterItem();
        item.setFilterName("默认");
        item.setSelected(true);

        ShopFilterItem item2 = new ShopFilterItem();
        item2.setFilterName("由低到高");
        item2.setSelected(false);

        ShopFilterItem item3 = new ShopFilterItem();
        item3.setFilterName("由高到低");
        item3.setSelected(false);

        dataList.add(item);
        dataList.add(item2);
        dataList.add(item3);
        return dataList;
    }

    //距离弹框
    protected void showDistancePopWindow(View anchorView) {
        // The popup and its adapter are built once; later calls skip straight to showing it.
        if (popWindowDistance == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_distance_choice, null);
            ListView listView = popupView.findViewById(R.id.lv_popup_filter_shop);
            final ShopFilterAdapter filterAdapter = new ShopFilterAdapter(this);
            listView.setAdapter(filterAdapter);
            filterAdapter.addMore(getDistanceData());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The tapped row's selection is marked first, then the label text is taken
                    // from that row.
                    filterAdapter.checkSelectedItem(position);
                    ShopFilterItem filterItem = filterAdapter.getItem(position);
                    distanceTv.setText(filterItem.getFilterName());

                    // Maps the tapped position to the sort key the server receives; a position
                    // outside 0–2 would leave order unchanged.
                    if (position == 0) {
                        order = "";
                    } else if(position == 1){
                        order = "distance1";
                    } else if(position == 2){
                        order = "distance2";
                    }
                    popWindowDistance.dismiss();
                    // autoRefresh runs the refresh listener, so the list reloads from page 1 with
                    // the new order.
                    refreshLayout.autoRefresh();
                }
            });
            // Fixed 500-pixel width; the horizontal centring offset below is computed from this
            // width.
            popWindowDistance = new PopupWindow(popupView, 500, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindowDistance.setFocusable(true);
            popWindowDistance.setOutsideTouchable(true);
            // A background drawable together with outside-touchable and focusable lets a tap
            // outside the popup dismiss it.
            popWindowDistance.setBackgroundDrawable(new BitmapDrawable());
            // Undoes the 0.8 dimming applied when the popup was shown, however it was dismissed.
            popWindowDistance.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    final WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
                    wlBackground.alpha = 1.0f;
                    getWindow().setAttributes(wlBackground);
                }
            });
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        int windowWith = popWindowDistance.getWidth();
        // Left offset that centres the popup on the screen when the anchor starts at the left
        // edge: on a 1080-pixel-wide screen, 1080/2 − 500/2 = 290.
        int xOff = screenWidth / 2 - windowWith / 2;
        // The isShowing guard stops a second tap from dimming again or reopening a popup that is
        // already up.
        if (!popWindowDistance.isShowing()) {
            final WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
            wlBackground.alpha = 0.8f;
            getWindow().setAttributes(wlBackground);
            popWindowDistance.showAsDropDown(anchorView, xOff, 0);
        }
    }

    //费率弹框
    protected void showRatePopWindow(View anchorView) {
        // Built the same way as the distance popup and reuses its layout; only the items and the
        // order values differ.
        if (popWindowRate == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.popup_distance_choice, null);
            ListView listView = popupView.findViewById(R.id.lv_popup_filter_shop);
            final ShopFilterAdapter filterAdapter = new ShopFilterAdapter(this);
            listView.setAdapter(filterAdapter);
            filterAdapter.addMore(getRateData());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    filterAdapter.checkSelectedItem(position);
                    ShopFilterItem filterItem = filterAdapter.getItem(position);
                    rateTv.setText(filterItem.getFilterName());

                    if (position == 0) {
                        order = "";
                    } else if(position == 1){
                        order = "return_percent1";
                    } else if(position == 2){
                        order = "return_percent2";
                    }
                    popWindowRate.dismiss();
                    refreshLayout.autoRefresh();
                }
            });
            popWindowRate = new PopupWindow(popupView, 500, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindowRate.setFocusable(true);
            popWindowRate.setOutsideTouchable(true);
            popWindowRate.setBackgroundDrawable(new BitmapDrawable());
            popWindowRate.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    final WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
                    wlBackground.alpha = 1.0f;
                    getWindow().setAttributes(wlBackground);
                }
            });
        }

        // Vertical offset of half the height gap between the label and its row; for example, a
        // 120-pixel row and an 80-pixel label give (120 − 80)/2 = 20, which pushes the popup down
        // to the row's bottom edge when the label is centred.
        int height = anchorView.getMeasuredHeight();
        LinearLayout layout = (LinearLayout) anchorView.getParent();
        int parentHeight = layout.getMeasuredHeight();
        int yOff = (parentHeight - height) / 2;

        if (!popWindowRate.isShowing()) {
            final WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
            wlBackground.alpha = 0.8f;
            getWindow().setAttributes(wlBackground);
            popWindowRate.showAsDropDown(anchorView, 0, yOff);
        }
    }

    /**
     * Loads page 1 with the current filters; onNext replaces the adapter data and onCompleted
     * tells the refresh layout whether more pages follow.
     */
    private void getHotByDataRefresh() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("industry", industry);
        map.put("category", category);
        // A refresh always starts again at page 1, whatever page load-more had reached.
        curPageIndex = 1;
        map.put("page", String.valueOf(curPageIndex));
        map.put("longitude", mLongitude); // 经度
        map.put("latitude", mLatitude); // 纬度
        // Reads all three indexes, so currentLocationArray must hold at least three elements.
        map.put("province_id", currentLocationArray[0]);
        map.put("city_id", currentLocationArray[1]);
        map.put("country_id", currentLocationArray[2]);
        map.put("order", order);
        // Overwrites any earlier subscription reference, so onDestroy can only cancel the most
        // recent request.
        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .homeShopHot(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShopListData>() {
                    @Override
                    public void onCompleted() {
                        // pageCounts was set in onNext: a total of 3 leaves load-more enabled,
                        // while 1 (or the initial −1 if no success arrived) marks the list as
                        // having no more data.
                        if (pageCounts > 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failure shows a toast and stops the spinner; the list and
                        // pageCounts stay as they were.
                        Toast.makeText(HotStoresActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(ShopListData data) {
                        // Only status "0000" updates pageCounts and the list; "0002" opens the
                        // login-expired dialog; any other status shows the server message.
                        if ("0000".equals(data.getStatus())) {
                            ShopListInfo shopListInfo = data.getInfo();
                            String pageStr = shopListInfo.getPage();
                            // The response's page field is read as the total number of pages, for
                            // example "3" gives 3.
                            pageCounts = Integer.parseInt(pageStr);
                            List<ShopInfo> storeList = shopListInfo.getList();
                            storesAdapter.refreshAddData(storeList);
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(HotStoresActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Requests the next page with the same filters and appends it; the page counter moves first
     * and is wound back if the request does not succeed.
     */
    private void getHotByDataLoadMore() {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("industry", industry);
        map.put("category", category);
        // The index is raised before the request so the map carries the next page, for example 1
        // becomes 2.
        curPageIndex += 1;
        map.put("page", String.valueOf(curPageIndex));
        map.put("longitude", mLongitude); // 经度
        map.put("latitude", mLatitude); // 纬度
        map.put("province_id", currentLocationArray[0]);
        map.put("city_id", currentLocationArray[1]);
        map.put("country_id", currentLocationArray[2]);
        map.put("order", order);
        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .homeShopHot(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShopListData>() {
                    @Override
                    public void onCompleted() {
                        // With pageCounts 3, finishing page 2 keeps load-more available, and
                        // finishing page 3 marks no more data.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Winds the page back so that the next pull requests the same page again.
                        curPageIndex -= 1;
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(ShopListData data) {
                        if ("0000".equals(data.getStatus())) {
                            ShopListInfo shopListInfo = data.getInfo();
                            String pageStr = shopListInfo.getPage();
                            pageCounts = Integer.parseInt(pageStr);
                            List<ShopInfo> storeList = shopListInfo.getList();
                            storesAdapter.loadMoreAddData(storeList);
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            // A non-success status also winds the page back, so the failed page is
                            // retried on the next pull.
                            curPageIndex -= 1;
                            showLoginExpireDialog();
                        } else {
                            curPageIndex -= 1;
                            Toast.makeText(HotStoresActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Builds the two-level industry popup on first use, then dims the window and drops it below
     * the label with the same half-gap vertical offset as the rate popup.
     */
    public void showIndustryPopupWindow(View anchorView) {
        if (popWindowIndustry == null) {
            initSortPopup();
        }
        if (!popWindowIndustry.isShowing()) {
            final WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
            wlBackground.alpha = 0.8f;
            getWindow().setAttributes(wlBackground);

            int height = anchorView.getMeasuredHeight();
            LinearLayout layout = (LinearLayout) anchorView.getParent();
            int parentHeight = layout.getMeasuredHeight();
            int yOff = (parentHeight - height) / 2;

            popWindowIndustry.showAsDropDown(anchorView, 0, yOff);
        }
    }

    /**
     * Left list holds the parent industries, right list the child categories of the selected
     * parent; picking a child sets the filter and reloads.
     */
    private void initSortPopup() {
        View sortView = View.inflate(this, R.layout.popup_sort_filter, null);
        ListView bigSortListView = sortView.findViewById(R.id.lv_popup_bigSort_filter);
        ListView littleSortListView = sortView.findViewById(R.id.lv_popup_littleSort_filter);

        final IndustryBigSortAdapter bigSortAdapter = new IndustryBigSortAdapter();
        final IndustryLittleSortAdapter littleSortAdapter = new IndustryLittleSortAdapter();

        bigSortListView.setAdapter(bigSortAdapter);
        littleSortListView.setAdapter(littleSortAdapter);

        // Industry data comes from the locally stored seller config; if it cannot be read, both
        // lists stay empty.
        SellerStationConfigInfo configInfo = getIndustry();
        if (configInfo != null) {
            bigSortAdapter.addMore(configInfo.getIndustry());
            // Selects the first parent and shows its children, which also sets industry and
            // industryName before the user has chosen anything.
            notifyItemChange(bigSortAdapter, littleSortAdapter, 0);
        }

        bigSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A parent tap loads that parent's children into the right list and records its id
                // and name; the request is only sent once a child is picked.
                IndustryParentInfo parentInfo = bigSortAdapter.getItem(position);
                List<IndustryChildInfo> itemList = parentInfo.getChild();
                littleSortAdapter.addMore(itemList);
                bigSortAdapter.toggleSelectedPosition(position);
                parentInfo = bigSortAdapter.getItem(position);
                industryName = parentInfo.getName();
                industry = parentInfo.getId();
                bigSortAdapter.notifyDataSetChanged();
            }
        });
        littleSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                IndustryChildInfo childInfo = littleSortAdapter.getItem(position);
                // The child id becomes the category filter; the label then shows
                // "industry|category", for example "Food|Noodles".
                category = childInfo.getId();
                categoryName = childInfo.getName();
                littleSortAdapter.toggleSelected(position);
                littleSortAdapter.notifyDataSetChanged();

                CharSequence text = TextUtils.concat(industryName, "|", categoryName);
                industryTv.setText(text.toString());
                // Dismissing restores full brightness through the dismiss listener; autoRefresh
                // then reloads from page 1 with the new industry and category.
                popWindowIndustry.dismiss();
                refreshLayout.autoRefresh();
            }
        });
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        int screenHeight = outMetrics.heightPixels;
        // Both sizes wrap their content, so the popup size follows the inflated two-list layout.
        popWindowIndustry = new PopupWindow(sortView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindowIndustry.setOutsideTouchable(true);
        popWindowIndustry.setFocusable(true);
        // A drawable with no bitmap is enough for outside taps to dismiss the popup without
        // drawing anything visible.
        popWindowIndustry.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popWindowIndustry.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams wlBackground = getWindow().getAttributes();
                wlBackground.alpha = 1.0f;
                getWindow().setAttributes(wlBackground);
            }
        });
    }

    /**
     * Does the same steps as a parent-row tap for the given position; called with 0 to preselect
     * the first industry.
     */
    private void notifyItemChange(IndustryBigSortAdapter bigSortAdapter, IndustryLittleSortAdapter littleSortAdapter, int position) {
        IndustryParentInfo parentInfo = bigSortAdapter.getItem(position);
        List<IndustryChildInfo> itemList = parentInfo.getChild();
        littleSortAdapter.addMore(itemList);
        bigSortAdapter.toggleSelectedPosition(position);
        parentInfo = bigSortAdapter.getItem(position);
        industryName = parentInfo.getName();
        industry = parentInfo.getId();
        bigSortAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the seller config as JSON stored under the "sellerConfig" key of an XML properties
     * file in app-private storage, and turns it into SellerStationConfigInfo.
     */
    private SellerStationConfigInfo getIndustry() {
        SellerStationConfigInfo sellerConfigInfo = null;
        FileInputStream ins = null;
        try {
            ins = openFileInput("sellerConfig.prop");
            Properties properties = new Properties();
            // The file must be in the XML properties format written by Properties.storeToXML,
            // otherwise loading throws and the method returns null.
            properties.loadFromXML(ins);
            String srcStr = properties.getProperty("sellerConfig", "");
            Type type = new TypeToken<SellerStationConfigInfo>() {
            }.getType();
            sellerConfigInfo = (SellerStationConfigInfo) GsonUtils.getObject(srcStr, type);
            return sellerConfigInfo;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether parsing succeeded or failed.
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when reading or parsing threw; callers must handle null.
        return null;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Permission was granted from the system dialog, so the client is created and a fix is
        // started.
        if (RC_LOCATION_AMAP == requestCode) {
            initLocation();
            startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

        if (RC_LOCATION_AMAP == requestCode) {
            Toast.makeText(this, "请允许获取您的位置的权限", Toast.LENGTH_SHORT).show();
        }

        // When the user has chosen "don't ask again", only the app settings screen can grant the
        // permission, so that dialog is shown.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {

            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls the granted/denied callbacks and
        // methods marked with @AfterPermissionGranted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private boolean hasLocationPermission() {
        // Only fine location is checked and requested.
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    //地图自定义定位回调监听器
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Null locations and non-zero error codes are ignored, so the coordinates keep their
            // last good values.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) { //errCode等于0代表定位成功，其他的为定位失败
                    // 定位成功的回调信息，设置相关消息
                    double dLongitude = aMapLocation.getLongitude(); //获取经度
                    double dLatitude = aMapLocation.getLatitude();//获取纬度
                    // Stored as strings for the request map; refreshing from a filter change uses
                    // whatever coordinates are current.
                    mLongitude = String.valueOf(dLongitude);
                    mLatitude = String.valueOf(dLatitude);
                    String address = aMapLocation.getAddress();
                    LatLng enter_location = new LatLng(dLatitude, dLongitude);
                    // The first good fix loads the list; with single-shot location set in
                    // getDefaultOption, further fixes come only from later startLocation calls.
                    if (!mFirstFix) {
                        mFirstFix = true;
                        refreshLayout.autoRefresh();
                    }
                }
            }
        }
    };

    // 定位
    private void startLocation() {
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    //初始化定位
    private void initLocation() {
        // The null guard means repeated calls from the permission callbacks and onActivityResult
        // reuse one client; startLocation then applies the option and starts a fix.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = getDefaultOption();
            //给定位客户端对象设置定位参数
            locationClient.setLocationOption(locationOption);
            //设置定位监听
            locationClient.setLocationListener(locationListener);
        }
    }

    // 定位参数
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        // High-accuracy mode with single-shot location, address lookup, wifi scanning and cached
        // locations enabled; the location protocol is set through a static method, so it applies
        // to the whole client library, not just this option object.
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //可选，是否gps优先
        mOption.setGpsFirst(false);
        //可选，设置网络请求超时时间
        mOption.setHttpTimeOut(30000);
        //可选，设置定位间隔
        mOption.setInterval(5000);
        //可选，设置是否返回逆地理地址信息
        mOption.setNeedAddress(true);
        //可选，设置是否单次定位
        mOption.setOnceLocation(true);
        //可选，设置是否等待设备wifi刷新
        mOption.setOnceLocationLatest(false);
        //可选，设置网络请求的协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        //可选，设置是否使用传感器
        mOption.setSensorEnable(false);
        //可选，设置是否开启wifi扫描
        mOption.setWifiScan(true);
        //可选，设置是否使用缓存定位
        mOption.setLocationCacheEnable(true);
        //可选，设置返回地址信息语言
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);
        return mOption;
    }

    private void stopLocation() {
        // 停止定位
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }

    //销毁定位
    private void destroyLocation() {
        // Releases the client and clears both references, so a later initLocation would build a
        // fresh client.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void initMyLocation() {
        // Location setup always goes through the permission-checking task.
        locationTask();
    }

    /**
     * 定位需要的权限操作
     */
    @AfterPermissionGranted(RC_LOCATION_AMAP)
    public void locationTask() {
        // With permission granted, location starts at once; otherwise the request is made, and on
        // grant EasyPermissions calls this method again through the annotation.
        if (hasLocationPermission()) {
            // 有权限，直接获取定位
            initLocation();
            startLocation();

        } else {
            // The rationale text comes from the perm_location string resource.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.perm_location), RC_LOCATION_AMAP,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * 检查GPS是否开启
     */
    public boolean isLocationEnabled() {
        // Zero is only the starting value; on API 19 and later the real mode is read from secure
        // settings.
        int locationMode = 0;
        String locationProviders;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // A missing LOCATION_MODE setting is treated as location being off.
                locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            // Any mode other than off, such as battery saving or high accuracy, counts as enabled.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Before API 19, location counts as enabled when the allowed-providers list is
            // non-empty.
            locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 从设置页面返回
        if (requestCode == GPS_REQUEST_CODE_INIT) {

            // After returning from location settings, a fix is started only if permission already
            // exists; otherwise the pending permission request handles it.
            if (hasLocationPermission()) {
                // 有定位权限，直接执行
                initLocation();
                startLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client so no further fixes arrive after destruction.
        destroyLocation();
        // Cancels the most recent list request so its callbacks do not touch views of a destroyed
        // activity.
        if (listSubscribe != null && !listSubscribe.isUnsubscribed()) {
            listSubscribe.unsubscribe();
        }
    }
}
