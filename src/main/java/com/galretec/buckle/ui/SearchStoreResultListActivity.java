/*
 * Shows a paged list of stores matching a search keyword that arrives as an intent extra, fetched
 * from the nearby-shops endpoint with pull-to-refresh and load-more. onCreate builds the views and
 * starts the first refresh, then asks for location permission and requests a single AMap location
 * fix. The fix is stored in mLongitude and mLatitude, which every page request sends and which are
 * passed on to the store detail screen. Until a fix arrives, they are sent as empty strings. The
 * refresh and load-more callbacks share curPageIndex and pageCounts to decide whether the footer
 * still offers more pages, and onDestroy cancels the latest request and releases the location
 * client.
 */
package com.galretec.buckle.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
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
import com.galretec.buckle.adapters.StoreListAdapter;
import com.galretec.buckle.beans.ShopInfo;
import com.galretec.buckle.beans.ShopListData;
import com.galretec.buckle.beans.ShopListInfo;
import com.galretec.buckle.interfaces.OnStoreItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SearchStoreResultListActivity extends BaseActivity implements View.OnClickListener {

  private SmartRefreshLayout refreshLayout;
  private StoreListAdapter storesAdapter;
  /**
   * Stays -1 until a successful response stores the server's page count; the refresh callback
   * compares it with 1 and the load-more callback with curPageIndex.
   */
  private int pageCounts = -1; //总页数
  /**
   * Reset to 1 by each refresh, pre-incremented before each load-more request, and decremented
   * again when that request fails, so a retry asks for the same page.
   */
  private int curPageIndex = 1; //当前页数
  /**
   * Replaced in iniWidgets by the intent extra, which is null if the caller put none, and sent as
   * the "search" parameter.
   */
  private String keyWords = "";
  /**
   * Reassigned by every request, so it only ever holds the most recent one.
   */
  private Subscription listSubscribe;
  /**
   * Created lazily in initLocation once permission is held, and set back to null in onDestroy.
   */
  private AMapLocationClient locationClient = null;
  private AMapLocationClientOption locationOption = null;
  /**
   * Empty until the listener receives a successful fix; a failed fix leaves the previous values.
   */
  private String mLongitude = "";
  private String mLatitude = "";

  /**
   * 携带搜索词语
   */
  public static final String Key_SearchStores_Words = "search-stores-word";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initStatusBar and iniWidgets look up their views.
    setContentView(R.layout.activity_search_store_result_list);
    initStatusBar();
    iniWidgets();
    /**初始化地址*/
    initMyLocation();
  }

  private void iniWidgets() {
    Intent intent = getIntent();
    // Keyword supplied by the caller under Key_SearchStores_Words.
    keyWords = intent.getStringExtra(Key_SearchStores_Words);
    TextView backView = findViewById(R.id.btn_searchStores_back);
    backView.setOnClickListener(this);
    TextView searchKeyView = findViewById(R.id.tv_searchStores_content);
    searchKeyView.setText(keyWords);
    searchKeyView.setOnClickListener(this);

    RecyclerView storeListRecycleView = findViewById(R.id.recycler_searchStores_list_result);
    // The adapter reports row taps to onStoreItemClickListener, which opens the detail screen.
    storesAdapter = new StoreListAdapter(onStoreItemClickListener);
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    mLayoutManager.setOrientation(RecyclerView.VERTICAL);
    storeListRecycleView.setLayoutManager(mLayoutManager);
    storeListRecycleView.setAdapter(storesAdapter);
    refreshLayout = findViewById(R.id.refreshLayout_searchStores_list_result);
    ClassicsHeader classicsHeaderNormal = new ClassicsHeader(this);
    classicsHeaderNormal.setEnableLastTime(false);
    classicsHeaderNormal.setAccentColor(getColor(R.color.refresh_header_accent));
    classicsHeaderNormal.setPrimaryColor(getColor(R.color.refresh_header));
    refreshLayout.setRefreshHeader(classicsHeaderNormal);
    refreshLayout.setEnableRefresh(true);
    // With this set to false, load-more is not offered while the list is shorter than the screen.
    refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
    ClassicsFooter classicsFooterNormal = new ClassicsFooter(this);
    refreshLayout.setRefreshFooter(classicsFooterNormal);
    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        /**刷新 最新数据*/
        getNearByDataRefresh();
      }
    });
    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
      @Override
      public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        /**加载 第N页*/
        getNearByDataLoadMore();
      }
    });
    // Triggers the refresh listener, so the first page is requested here, before location lookup
    // has even started.
    refreshLayout.autoRefresh();
  }


  /**
   * 沉浸式状态栏
   */
  private void initStatusBar() {
    /**默认白色背景，保证状态栏背景图片为深色字体*/
    StatusUtils.setStatusTextColor(true, this);
    LinearLayout statusBarLayout = findViewById(R.id.status_bar);
    statusBarLayout.setVisibility(View.VISIBLE);
    // The spacer view is given the system status bar height, so content starts below the bar.
    int statusBarHeight = StatusUtils.getStatusBarHeight(this);
    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) statusBarLayout.getLayoutParams();
    linearParams.height = statusBarHeight;
    statusBarLayout.setLayoutParams(linearParams);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_searchStores_back:
      // Tapping either the back button or the keyword text ends this screen with RESULT_OK and an
      // empty intent.
      case R.id.tv_searchStores_content:
        Intent backIntent = new Intent();
        setResult(RESULT_OK, backIntent);
        this.finish();
        break;
    }
  }

  /**
   * 跳转到店铺详情
   */
  private OnStoreItemClickListener onStoreItemClickListener = new OnStoreItemClickListener() {
    @Override
    public void onItemClick(ShopInfo shopInfo) {
      Intent storeDetailsIntent = new Intent(SearchStoreResultListActivity.this, StoreDetailsActivity.class);
      Bundle bundle = new Bundle();
      // The coordinates may still be empty strings if no location fix has arrived yet.
      bundle.putString("key-store-item-id", shopInfo.getShoper_id());
      bundle.putString("key-store-item-longitude", mLongitude);
      bundle.putString("key-store-item-latitude", mLatitude);
      storeDetailsIntent.putExtra("key-store-item-bundle", bundle);
      startActivity(storeDetailsIntent);
    }
  };


  /**
   * 切换开启定位
   */
  private void startLocation() {
    // Precondition: initLocation must have created locationClient first, or this throws a
    // NullPointerException; the option is re-applied before each start.
    locationClient.setLocationOption(locationOption);
    // 启动定位
    locationClient.startLocation();
  }

  /**
   * 初始化定位
   */
  private void initMyLocation() {
    locationTask();
  }

  /**
   * 定位请求
   */
  @AfterPermissionGranted(122)
  public void locationTask() {
    // Code 122 matches the @AfterPermissionGranted value, so EasyPermissions re-runs this method
    // once the user grants the permission.
    if (hasLocationPermission()) {
      // Have permission, do the thing!
      initLocation();
      // 开始定位
      startLocation();
    } else {
      // Ask for one permission
      EasyPermissions.requestPermissions(this, getString(R.string.perm_location),
          122, Manifest.permission.ACCESS_FINE_LOCATION);
    }
  }

  /**
   * 初始化定位
   */
  private void initLocation() {
    // The null check keeps one client, with one listener, across repeated calls.
    if (null == locationClient) {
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
   * 是否有定位权限
   */
  private boolean hasLocationPermission() {
    return EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
  }

  /**
   * 默认定位参数
   */
  private AMapLocationClientOption getDefaultOption() {
    AMapLocationClientOption mOption = new AMapLocationClientOption();
    mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
    mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
    mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
    mOption.setInterval(5000);//可选，设置定位间隔。默认为5秒
    mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
    // With single-shot mode on, the listener receives one fix per startLocation call, so the
    // interval below has no effect.
    mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
    mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
    // This is a static setter, so it changes the protocol for every client in the process, not
    // just mOption.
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
  AMapLocationListener locationListener = new AMapLocationListener() {
    @Override
    public void onLocationChanged(AMapLocation location) {
      //errCode等于0代表定位成功，其他的为定位失败
      if (null != location && location.getErrorCode() == 0) {
        double longitude = location.getLongitude();//获取经度
        double latitude = location.getLatitude();//获取纬度
        mLongitude = String.valueOf(longitude);
        mLatitude = String.valueOf(latitude);
        location.getAddress();
        LatLng locationPoi = new LatLng(latitude, longitude);
      }
    }
  };

  /**
   * 获取并刷新周边店铺
   */
  private void getNearByDataRefresh() {
    // The city ID is expected as three comma-separated parts, for example "11,1101,110101", giving
    // province 11, city 1101 and country 110101. An empty ID sends all three as empty strings,
    // while fewer than three parts fails on the array index.
    String cityCode = GalreTecApplication.getCurrentCityID(SearchStoreResultListActivity.this);
    String[] cityCodeArray = null;
    if (!TextUtils.isEmpty(cityCode)) {
      cityCodeArray = TextUtils.split(cityCode, ",");
    }
    Map<String, String> nearByShopMap = new LinkedHashMap<>();
    nearByShopMap.put("industry", "");
    nearByShopMap.put("category", "");
    // A refresh always restarts paging from page 1.
    curPageIndex = 1;
    nearByShopMap.put("page", String.valueOf(curPageIndex));
    nearByShopMap.put("longitude", mLongitude);
    nearByShopMap.put("latitude", mLatitude);

    nearByShopMap.put("province_id", cityCodeArray != null ? cityCodeArray[0] : "");
    nearByShopMap.put("city_id", cityCodeArray != null ? cityCodeArray[1] : "");
    nearByShopMap.put("country_id", cityCodeArray != null ? cityCodeArray[2] : "");
    nearByShopMap.put("order", "");
    nearByShopMap.put("search", keyWords);


    listSubscribe = RetrofitUtils.getInstance()
        .create(RetrofitService.class)
        .homeShopNear(nearByShopMap)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ShopListData>() {
          @Override
          public void onStart() {
            super.onStart();
          }

          @Override
          public void onCompleted() {
            // onCompleted runs after onNext, so pageCounts already reflects this response when it
            // succeeded. For example, a value of 3 keeps load-more open, while 1 marks no more
            // data. A non-success status leaves the previous count in place.
            if (pageCounts > 1) {
              refreshLayout.finishRefresh();
              /**重新设置loadmore*/
            } else {
              refreshLayout.finishRefreshWithNoMoreData();
              /**没有更多数据，取消loadmore*/
            }

          }

          @Override
          public void onError(Throwable e) {
            // The list is left unchanged on a network error; only the header is closed.
            Toast.makeText(SearchStoreResultListActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
            refreshLayout.finishRefresh();
            /**网络出错，类似于loadmore失败*/
          }

          @Override
          public void onNext(ShopListData shopListData) {
            /**获取数据成功*/
            if ("0000".equals(shopListData.getStatus())) {
              ShopListInfo shopListInfo = shopListData.getInfo();
              /**保存总页数*/
              pageCounts = Integer.parseInt(shopListInfo.getPage());
              List<ShopInfo> shopDataList = shopListInfo.getList();
              // The first page goes through refreshAddData, while later pages go through
              // loadMoreAddData.
              storesAdapter.refreshAddData(shopDataList);
            } else if (TextUtils.equals("0002", shopListData.getStatus())) {
              showLoginExpireDialog();
            } else {
              Toast.makeText(SearchStoreResultListActivity.this, shopListData.getMessage(), Toast.LENGTH_SHORT).show();
            }
          }
        });
  }


  private void getNearByDataLoadMore() {
    Map<String, String> nearByShopMap = new LinkedHashMap<>();
    nearByShopMap.put("industry", "");
    nearByShopMap.put("category", "");
    // The index is pre-incremented before the request, so with curPageIndex at 1 this asks for
    // page 2.
    nearByShopMap.put("page", String.valueOf(++curPageIndex));
    nearByShopMap.put("longitude", mLongitude);
    nearByShopMap.put("latitude", mLatitude);

    String cityCode = GalreTecApplication.getCurrentCityID(SearchStoreResultListActivity.this);
    String[] cityCodeArray = TextUtils.isEmpty(cityCode) ? null : TextUtils.split(cityCode, ",");
    nearByShopMap.put("province_id", cityCodeArray != null ? cityCodeArray[0] : "");
    nearByShopMap.put("city_id", cityCodeArray != null ? cityCodeArray[1] : "");
    nearByShopMap.put("country_id", cityCodeArray != null ? cityCodeArray[2] : "");
    nearByShopMap.put("order", "");
    nearByShopMap.put("search", keyWords);

    listSubscribe = RetrofitUtils.getInstance()
        .create(RetrofitService.class)
        .homeShopNear(nearByShopMap)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<ShopListData>() {
          @Override
          public void onStart() {
            super.onStart();
          }

          @Override
          public void onCompleted() {
            // On page 2 of 3 the footer stays active; on page 3 of 3 it switches to no-more-data.
            // After a rollback this compares the restored index.
            if (curPageIndex < pageCounts) {
              refreshLayout.finishLoadMore();
              /**重新设置loadmore*/
            } else {
              refreshLayout.finishLoadMoreWithNoMoreData();
              /**没有更多数据，取消loadmore*/
            }
          }

          @Override
          public void onError(Throwable e) {
            // Undo the increment so the next pull requests the same page again.
            --curPageIndex;
            refreshLayout.finishLoadMore();
            /**网络出错，类似于loadmore失败*/
          }

          @Override
          public void onNext(ShopListData shopListData) {
            /**获取数据成功*/
            if ("0000".equals(shopListData.getStatus())) {
              ShopListInfo shopListInfo = shopListData.getInfo();
              /**更新总页数*/
              pageCounts = Integer.parseInt(shopListInfo.getPage());
              List<ShopInfo> shopDataList = shopListInfo.getList();
              storesAdapter.loadMoreAddData(shopDataList);
            } else if (TextUtils.equals("0002", shopListData.getStatus())) {
              // These rollbacks mirror the error path, so a rejected page is retried on the next
              // pull.
              --curPageIndex;
              showLoginExpireDialog();
            } else {
              --curPageIndex;
              Toast.makeText(SearchStoreResultListActivity.this, shopListData.getMessage(), Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Only the latest request is cancelled, which stops its callbacks from touching views after
    // the activity is destroyed.
    if (null != listSubscribe && !listSubscribe.isUnsubscribed())
      listSubscribe.unsubscribe();
    if (null != locationClient) {
      locationClient.stopLocation();
      locationClient.onDestroy();
      // Nulling both fields makes initLocation build a fresh client if it runs again.
      locationClient = null;
      locationOption = null;
    }
  }


}
