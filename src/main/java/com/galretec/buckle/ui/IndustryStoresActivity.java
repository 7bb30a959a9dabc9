/*
 * Shows a paged, pull-to-refresh list of stores for one industry, which the launching intent
 * supplies; the list can be narrowed to a sub-category and sorted by distance or return rate.
 * Control starts in onCreate, which builds the views and asks for fine-location permission. Once
 * AMap delivers the first successful fix, the listener stores the coordinates and calls
 * autoRefresh, and the refresh listener then loads page 1 through Retrofit and RxJava. Load-more
 * advances curPageIndex and fetches the next page, while the three filter popups rewrite category
 * or order and trigger a new refresh. The fields industry, category, order, mLongitude, mLatitude,
 * curPageIndex and pageCounts are shared state that every list request reads, so a change to any
 * of them takes effect on the next request.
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
import android.view.Display;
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
import com.galretec.buckle.adapters.IndustryLittleSortAdapter;
import com.galretec.buckle.adapters.ShopFilterAdapter;
import com.galretec.buckle.adapters.StoreListAdapter;
import com.galretec.buckle.beans.HomeIndustry;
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
 * The activity is its own click listener for the toolbar back button and the three filter labels,
 * and its own EasyPermissions callback for the location request with code 122.
 */
public class IndustryStoresActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private StoreListAdapter storesAdapter;
    private HomeIndustry homeIndustry;
    private PopupWindow popWindowDistance;
    private PopupWindow popWindowIndustry;
    private PopupWindow popWindowRate;
    /**
     * Holds only the latest list request; each refresh or load-more overwrites it, and onDestroy
     * unsubscribes just that one.
     */
    private Subscription listSubscribe;
    private Subscription configSubscribe;

    /**
     * Coordinates of the last successful fix as decimal strings; until the listener fires they
     * stay empty, so list requests and the store detail screen receive empty values.
     */
    private String mLongitude = "";
    private String mLatitude = "";
    /**
     * industry is fixed from the intent's HomeIndustry id; category is a child id picked in the
     * industry popup and stays empty until one is chosen.
     */
    private String industry = "";
    private String category = "";
    /**
     * Sort key shared by the distance and rate popups, so a pick in one replaces the other's
     * choice; an empty value asks for the default order.
     */
    private String order = "";
    private String countryID = "";

    /**
     * Total page count parsed from the last successful response; it is -1 until such a response
     * arrives.
     */
    private int pageCounts = -1;
    /**
     * 1-based number of the last page requested; refresh resets it to 1 and load-more raises it
     * before sending.
     */
    private int curPageIndex = 1;

    private LinearLayout filterLnr;
    private TextView industryTv;
    private TextView distanceTv;
    private TextView rateTv;
    private SmartRefreshLayout refreshLayout;

    /**
     * Intent extra key under which the caller must put a Parcelable HomeIndustry; iniWidgets
     * dereferences it with no null check.
     */
    public static final String Industry_Column = "industry-column";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industry_stores);
        initStatusBar();
        iniWidgets();
        // The picker value is split on a full-width colon and its fourth part is taken, so a
        // non-empty value needs at least four parts or the index throws.
        String city = GalreTecApplication.getCityPicker(this);
        if (!TextUtils.isEmpty(city)) {
            String[] arr = TextUtils.split(city, "：");
            countryID = arr[3];
        }
        // This opens the system location settings; onActivityResult starts location on the way
        // back. initMyLocation below runs at once either way.
        if (!isLocationEnabled()) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 16061);
        }
        initMyLocation();
    }

    /**
     * Binds the views, wires up the list and the refresh layout, then reads the industry from the
     * intent; the two refresh-layout listeners set here are the only callers of the two list
     * loaders.
     */
    private void iniWidgets() {
        TextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
        TextView backTv = findViewById(R.id.btn_toolbar_back);
        backTv.setOnClickListener(this);
        filterLnr = findViewById(R.id.lnr_shop_filter);
        industryTv = findViewById(R.id.tv_nearBy_industry);
        distanceTv = findViewById(R.id.tv_nearBy_distance);
        rateTv = findViewById(R.id.tv_nearBy_rate);
        industryTv.setOnClickListener(this);
        distanceTv.setOnClickListener(this);
        rateTv.setOnClickListener(this);
        RecyclerView storesList = findViewById(R.id.recycler_nearby_stores);
        storesAdapter = new StoreListAdapter(onStoreItemClickListener);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        storesList.setLayoutManager(manager);
        storesList.setAdapter(storesAdapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);
        header.setAccentColor(getColor(R.color.refresh_header_accent));
        header.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(header);
        // Stops load-more from firing when the first page doesn't fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);
        // do refresh
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getIndustryByDataRefresh();
            }
        });

        // do load-more
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getIndustryByDataLoadMore();
            }
        });

        // Must come after the view lookups above, because it writes the industry name into
        // toolbarTitle and industryTv.
        Intent intent = getIntent();
        HomeIndustry parcelIndustry = intent.getParcelableExtra(Industry_Column);
        this.homeIndustry = parcelIndustry;
        this.industry = parcelIndustry.getId();
        String parcelName = parcelIndustry.getName();
        toolbarTitle.setText(parcelName);
        industryTv.setText(parcelName);
    }

    /**
     * Sizes the placeholder status_bar view to the real status bar height so the content starts
     * below it.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        lp.height = statusBarHeight;
        statusBar.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.tv_nearBy_distance:
                // The distance popup anchors on the whole filter row rather than on the clicked
                // label, unlike the other two popups.
                showDistancePopWindow(filterLnr);
                break;
            case R.id.tv_nearBy_industry:
                showIndustryPopupWindow(v);
                break;
            case R.id.tv_nearBy_rate:
                showRatePopWindow(v);
                break;
            default:
                break;
        }
    }

    /**
     * Opens StoreDetailsActivity with the shop id and the current coordinates packed in a nested
     * Bundle; if no fix has arrived yet, the coordinates go as empty strings.
     */
    private final OnStoreItemClickListener onStoreItemClickListener = new OnStoreItemClickListener() {
        @Override
        public void onItemClick(ShopInfo item) {
            Intent intent = new Intent(IndustryStoresActivity.this, StoreDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key-store-item-id", item.getShoper_id());
            bundle.putString("key-store-item-longitude", mLongitude);
            bundle.putString("key-store-item-latitude", mLatitude);
            intent.putExtra("key-store-item-bundle", bundle);
            startActivity(intent);
        }
    };

    /**
     * Loads page 1 with the current filters; only the refresh listener calls it, so filter changes
     * and the first fix reach it through autoRefresh.
     */
    private void getIndustryByDataRefresh() {
        String currentCityID = GalreTecApplication.getCurrentCityID(this);
        String[] strings = null;
        String province = "";
        String city = "";
        String county = "";
        // The current city id is comma-separated as province, city and county: "p,c,k" gives
        // province "p", city "c" and county "k", and an empty id sends three empty values.
        if (!TextUtils.isEmpty(currentCityID)) {
            strings = TextUtils.split(currentCityID, ",");
            province = strings[0];
            city = strings[1];
            county = strings[2];
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("industry", industry);
        params.put("category", category);
        // Resetting here makes the next load-more ask for page 2.
        curPageIndex = 1;
        params.put("page", String.valueOf(curPageIndex));
        params.put("longitude", mLongitude);
        params.put("latitude", mLatitude);
        params.put("province_id", province);
        params.put("city_id", city);
        params.put("country_id", county);
        params.put("order", order);
        // The request runs on the IO scheduler and its callbacks on the main thread, where the
        // adapter and the refresh layout can be updated.
        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).homeShopIndustry(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShopListData>() {
                    @Override
                    public void onCompleted() {
                        // pageCounts holds the value from the last successful response: with 3,
                        // the refresh finishes normally and load-more stays on; with 1, the layout
                        // is marked as having no more data.
                        if (pageCounts > 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(IndustryStoresActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(ShopListData shopListData) {
                        String status = shopListData.getStatus();
                        // Only "0000" updates pageCounts and the list; "0002" shows the
                        // login-expire dialog, and any other status shows the server's message.
                        if ("0000".equals(status)) {
                            ShopListInfo info = shopListData.getInfo();
                            // A non-numeric page value makes parseInt throw inside onNext, and the
                            // subscriber then routes the error to onError.
                            pageCounts = Integer.parseInt(info.getPage());
                            List<ShopInfo> list = info.getList();
                            storesAdapter.refreshAddData(list);
                        } else if (TextUtils.equals("0002", status)) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(IndustryStoresActivity.this, shopListData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Requests the next page; the index is raised before sending and lowered again on any failure,
     * so the next attempt asks for the same page.
     */
    private void getIndustryByDataLoadMore() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("industry", industry);
        params.put("category", category);
        curPageIndex++;
        params.put("page", String.valueOf(curPageIndex));
        params.put("longitude", mLongitude);
        params.put("latitude", mLatitude);
        String currentCityID = GalreTecApplication.getCurrentCityID(this);
        // Uses the same comma-separated province, city and county split as refresh, and sends
        // three empty ids when none is stored.
        String[] ids = TextUtils.isEmpty(currentCityID) ? new String[]{"", "", ""} : TextUtils.split(currentCityID, ",");
        params.put("province_id", ids[0]);
        params.put("city_id", ids[1]);
        params.put("country_id", ids[2]);
        params.put("order", order);
        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).homeShopIndustry(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ShopListData>() {
                    @Override
                    public void onCompleted() {
                        // With pageCounts 3, loading page 2 leaves 2 < 3, so load-more stays
                        // enabled; page 3 gives 3 < 3, which is false, and the footer shows no
                        // more data.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the increment so the failed page is requested again on the next
                        // load-more.
                        curPageIndex--;
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(ShopListData shopListData) {
                        String status = shopListData.getStatus();
                        if ("0000".equals(status)) {
                            ShopListInfo info = shopListData.getInfo();
                            pageCounts = Integer.parseInt(info.getPage());
                            List<ShopInfo> list = info.getList();
                            storesAdapter.loadMoreAddData(list);
                        } else if (TextUtils.equals("0002", status)) {
                            // Undoes the increment here as well, so the rejected page can be
                            // requested again.
                            curPageIndex--;
                            showLoginExpireDialog();
                        } else {
                            curPageIndex--;
                            Toast.makeText(IndustryStoresActivity.this, shopListData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Builds the three distance sort options with the first one preselected; their order must
     * match the position-to-order mapping in showDistancePopWindow.
     */
    private List<ShopFilterItem> getDistanceData() {
        List<ShopFilterItem> dataList = new ArrayList<>();
        ShopFilterItem distanceDefault = new ShopFilterItem();
        distanceDefault.setFilterName("默认");
        distanceDefault.setSelected(true);
        ShopFilterItem distanceNear = new ShopFilterItem();
        distanceNear.setFilterName("离我最近");
        distanceNear.setSelected(false);
        ShopFilterItem distanceFar = new ShopFilterItem();
        distanceFar.setFilterName("离我最远");
        distanceFar.setSelected(false);
        dataList.add(distanceDefault);
        dataList.add(distanceNear);
        dataList.add(distanceFar);
        return dataList;
    }

    /**
     * Builds the three return-rate options with the first one preselected; their order must match
     * the position mapping in showRatePopWindow.
     */
    private List<ShopFilterItem> getRateData() {
        List<ShopFilterItem> dataList = new ArrayList<>();
        ShopFilterItem distanceDefault = new ShopFilterItem();
        distanceDefault.setFilterName("默认");
        distanceDefault.setSelected(true);
        ShopFilterItem distanceNear = new ShopFilterItem();
        distanceNear.setFilterName("由低到高");
        distanceNear.setSelected(false);
        ShopFilterItem distanceFar = new ShopFilterItem();
        distanceFar.setFilterName("由高到低");
        distanceFar.setSelected(false);
        dataList.add(distanceDefault);
        dataList.add(distanceNear);
        dataList.add(distanceFar);
        return dataList;
    }

    /**
     * Builds the distance popup once and then reuses it; picking an entry sets order, updates the
     * label, closes the popup and starts a refresh.
     */
    protected void showDistancePopWindow(View view) {
        if (null == popWindowDistance) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_distance_choice, null);
            ListView filterList = popupView.findViewById(R.id.lv_popup_filter_shop);
            final ShopFilterAdapter distanceAdapter = new ShopFilterAdapter(this);
            filterList.setAdapter(distanceAdapter);
            distanceAdapter.addMore(getDistanceData());
            filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    distanceAdapter.checkSelectedItem(position);
                    ShopFilterItem item = distanceAdapter.getItem(position);
                    distanceTv.setText(item.getFilterName());
                    // Position 0 clears the sort, and positions 1 and 2 pick the two distance
                    // orders; any earlier rate order is overwritten.
                    if (position == 0) {
                        order = "";
                    } else if (position == 1) {
                        order = "distance1";
                    } else if (position == 2) {
                        order = "distance2";
                    }
                    popWindowDistance.dismiss();
                    // autoRefresh plays the header animation and fires the refresh listener, so
                    // the list reloads from page 1 with the new order.
                    refreshLayout.autoRefresh();
                }
            });
            // Fixed width of 500 pixels, which the centering offset below relies on.
            popWindowDistance = new PopupWindow(popupView, 500, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindowDistance.setFocusable(true);
            popWindowDistance.setOutsideTouchable(true);
            // Setting a background drawable lets touches outside the popup dismiss it.
            popWindowDistance.setBackgroundDrawable(new BitmapDrawable());
            // Restores the window alpha that the show path lowers, however the popup gets closed.
            popWindowDistance.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                }
            });
        }
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        // Centers the popup: on a 1080-pixel screen with the 500-pixel width, the offset is 540 -
        // 250 = 290 pixels from the anchor's left edge, which is the screen center when the filter
        // row starts at the left edge.
        int paddingTop = popWindowDistance.getWidth() / 2;
        int startOffset = screenWidth / 2 - paddingTop;
        // Showing only when the popup is not already open keeps the dimming from being applied
        // twice.
        if (!popWindowDistance.isShowing()) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            // Dims the activity window while the popup is open.
            params.alpha = 0.8f;
            getWindow().setAttributes(params);
            popWindowDistance.showAsDropDown(view, startOffset, 0);
        }
    }

    /**
     * Follows the same build-once pattern as the distance popup, but writes the return-rate order
     * values and anchors on the clicked label.
     */
    protected void showRatePopWindow(View view) {
        if (null == popWindowRate) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_distance_choice, null);
            ListView filterList = popupView.findViewById(R.id.lv_popup_filter_shop);
            final ShopFilterAdapter rateAdapter = new ShopFilterAdapter(this);
            filterList.setAdapter(rateAdapter);
            rateAdapter.addMore(getRateData());
            filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    rateAdapter.checkSelectedItem(position);
                    ShopFilterItem item = rateAdapter.getItem(position);
                    rateTv.setText(item.getFilterName());
                    // Position 0 clears the sort, and positions 1 and 2 pick the two rate orders,
                    // replacing any distance order.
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
            popWindowRate = new PopupWindow(popupView, 500, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindowRate.setFocusable(true);
            popWindowRate.setOutsideTouchable(true);
            popWindowRate.setBackgroundDrawable(new BitmapDrawable());
            popWindowRate.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    final WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.alpha = 1.0f;
                    getWindow().setAttributes(params);
                }
            });
        }
        // The offset drops the popup from the label's bottom to the row's bottom when the label is
        // vertically centered: a 120-pixel row with an 80-pixel label gives (120 - 80) / 2 = 20
        // pixels.
        int viewHeight = view.getMeasuredHeight();
        // The cast requires the label's parent to be a LinearLayout.
        LinearLayout parent = (LinearLayout) view.getParent();
        int parentHeight = parent.getMeasuredHeight();
        int paddingTop = (parentHeight - viewHeight) / 2;
        if (!popWindowRate.isShowing()) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.8f;
            getWindow().setAttributes(params);
            popWindowRate.showAsDropDown(view, 0, paddingTop);
        }
    }

    /**
     * Builds the sub-category popup on first use, so its list reflects the stored config at that
     * moment and is never reloaded afterwards.
     */
    public void showIndustryPopupWindow(View view) {
        if (null == popWindowIndustry) {
            initSortPopup();
        }
        //判断是否已经弹出
        if (!popWindowIndustry.isShowing()) {
            //弹出时设置透明度
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 0.8f;
            getWindow().setAttributes(params);
            int viewHeight = view.getMeasuredHeight();
            LinearLayout parent = (LinearLayout) view.getParent();
            int parentHeight = parent.getMeasuredHeight();
            // Uses the same centering offset as the rate popup.
            int paddingTop = (parentHeight - viewHeight) / 2;
            popWindowIndustry.showAsDropDown(view, 0, paddingTop);
        }
    }

    /**
     * Reads the seller config, stored as a JSON string under the "sellerConfig" key of an XML
     * properties file in app-private storage; any failure, including a missing file, is printed
     * and returns null.
     */
    private SellerStationConfigInfo getIndustry() {
        FileInputStream in = null;
        SellerStationConfigInfo info = null;
        try {
            in = this.openFileInput("sellerConfig.prop");
            Properties pro = new Properties();
            pro.loadFromXML(in);
            // A missing key gives the JSON parser an empty string.
            String sellerConfig = pro.getProperty("sellerConfig", "");
            info = (SellerStationConfigInfo) GsonUtils.getObject(sellerConfig, new TypeToken<SellerStationConfigInfo>() {
            }.getType());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return info;
    }

    /**
     * Returns the child categories of the parent industry whose id matches the one from the
     * intent; returns null when the config can't be read or no parent matches.
     */
    private List<IndustryChildInfo> getPopupSortData() {
        SellerStationConfigInfo storeInfo = getIndustry();
        if (null != storeInfo) {
            List<IndustryParentInfo> parentList = storeInfo.getIndustry();
            for (IndustryParentInfo info : parentList) {
                String id = info.getId();
                if (TextUtils.equals(id, homeIndustry.getId())) {
                    return info.getChild();
                }
            }
        }
        return null;
    }

    /**
     * Builds the sub-category popup; picking an entry sets category to the child's id and
     * refreshes, while industry stays unchanged.
     */
    private void initSortPopup() {
        View popupView = View.inflate(this, R.layout.popup_sort_filter_single, null);
        ListView filterList = popupView.findViewById(R.id.lv_popup_sort_filter_single);
        final IndustryLittleSortAdapter littleSortAdapter = new IndustryLittleSortAdapter();
        filterList.setAdapter(littleSortAdapter);
        littleSortAdapter.addMore(getPopupSortData());
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                IndustryChildInfo item = littleSortAdapter.getItem(position);
                category = item.getId();
                industryTv.setText(item.getName());
                //改变显示的按钮图片为选中
                littleSortAdapter.toggleSelected(position);
                popWindowIndustry.dismiss();
                refreshLayout.autoRefresh();
            }
        });
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        popWindowIndustry = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindowIndustry.setOutsideTouchable(true);
        popWindowIndustry.setFocusable(true);
        // A background holding a null bitmap is still needed for touches outside the popup to
        // dismiss it.
        popWindowIndustry.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popWindowIndustry.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                final WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Requests the seller config with the app token; an error shows the network toast, and a
     * status other than "0000" shows the server's message.
     */
    private void getConfigArgs() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        configSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).sellerConfig(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerStationConfigData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(IndustryStoresActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SellerStationConfigData stationConfigData) {
                        String status = stationConfigData.getStatus();
                        if ("0000".equals(status)) {
                            stationConfigData.getInfo();
                        } else {
                            Toast.makeText(IndustryStoresActivity.this, stationConfigData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * A grant for code 122 starts location; when the annotated locationTask also runs after the
     * grant, initLocation's null check keeps a single client.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (122 == requestCode) {
            initLocation();
            startLocation();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (122 == requestCode) {
            Toast.makeText(this, "请允许获取您的位置的权限", Toast.LENGTH_SHORT).show();
        }
        // Once the user has blocked the prompt permanently, only the app settings screen can grant
        // the permission, so that dialog is offered.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermissions, which calls the two callbacks above and the
        // method annotated with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private boolean hasLocationPermission() {
        return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * initLocation must run first, because locationClient is null before it does.
     */
    private void startLocation() {
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    // 初始化定位
    private void initLocation() {
        // 初始化client
        if (null == locationClient) {
            // The client is built with the application context so it doesn't hold this activity;
            // the option and the listener are attached only once.
            locationClient = new AMapLocationClient(getApplicationContext());
            locationOption = getDefaultOption();
            // 设置定位参数
            locationClient.setLocationOption(locationOption);
            // 设置定位监听
            locationClient.setLocationListener(locationListener);
        }
    }

    /**
     * Runs on each fix; error code 0 marks success, and only then are the coordinates stored.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                if (aMapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    double lng = aMapLocation.getLongitude();
                    double lat = aMapLocation.getLatitude();
                    mLongitude = String.valueOf(lng);
                    mLatitude = String.valueOf(lat);
                    String address = aMapLocation.getAddress();
                    LatLng latLng = new LatLng(lat, lng);
                    // mFirstFix limits the automatic list load to once per activity, so later
                    // fixes only update the stored coordinates.
                    if (!mFirstFix) {
                        mFirstFix = true;
                        refreshLayout.autoRefresh();
                    }
                }
            }
        }
    };
    private AMapLocationClientOption locationOption = null;
    private AMapLocationClient locationClient = null;
    /**
     * Set by the first successful fix and never cleared.
     */
    private boolean mFirstFix = false;
    /**
     * Builds the client options: high accuracy, address lookup and a single fix per start, so each
     * startLocation call yields one result.
     */
    private AMapLocationClientOption getDefaultOption(){
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(5000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(true);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // setLocationProtocol is static and applies to every location client in the process.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//设置逆地理信息的语言
        return mOption;
    }
    private void stopLocation(){
        // 停止定位
        if (null != locationClient) {
            locationClient.stopLocation();
        }
    }
    /**
     * Releases the client and clears both fields, so a later initLocation would build new ones.
     */
    private void destroyLocation(){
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

    private void initMyLocation() {
        locationTask();
    }

    /**
     * Annotated with code 122, so EasyPermissions calls it again once that permission is granted;
     * without the permission it requests fine location with the perm_location rationale.
     */
    @AfterPermissionGranted(122)
    public void locationTask() {
        if (hasLocationPermission()) {
            initLocation();
            // 开始定位
            startLocation();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.perm_location), 122, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    /**
     * 检查系统定位服务是否开启
     *
     * @return true 表示开启
     */
    public boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;
        // LOCATION_MODE exists from KitKat on, and a missing setting counts as off; older versions
        // count as enabled when any provider name is allowed.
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
        // 16061 is the code used to open location settings in onCreate; location starts here only
        // if the permission is already held, and otherwise the permission path takes over.
        if (requestCode == 16061) {
            if (hasLocationPermission()) {
                initLocation();
                startLocation();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the location client, then cancels the last list request so its callbacks
        // don't reach this finished activity's views.
        destroyLocation();
        if (null != listSubscribe && !listSubscribe.isUnsubscribed()) {
            listSubscribe.unsubscribe();
        }
    }
}
