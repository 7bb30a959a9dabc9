/*
 * Shows the signed-in user's delivery addresses in a paged list with pull-to-refresh and
 * load-more, fetched through the Retrofit service with RxJava. Refresh resets to page 1 and
 * replaces the adapter contents. Load-more advances curPageIndex, appends the results, and rolls
 * the index back when the request fails, using the server's page count to decide when to stop.
 * When the starting intent carries Key_MyGoodsAddress_From equal to 1, tapping an address returns
 * it to the caller as a result; the edit and add buttons open AddGoodsAddressActivity. A
 * GoodsAddressRefreshEvent on EventBus reloads the list from page 1.
 */
package com.galretec.buckle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyGoodsAddressListAdapter;
import com.galretec.buckle.beans.GoodsAddressRefreshEvent;
import com.galretec.buckle.beans.MyGoodsAddressInfo;
import com.galretec.buckle.beans.MyGoodsAddressItem;
import com.galretec.buckle.beans.MyGoodsAddressListData;
import com.galretec.buckle.interfaces.OnMyGoodsAddressItemClickListener;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * description：我的收货地址
 */
public class MyGoodsAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key read on each item tap. Only the value 1 makes a tap return the address;
     * when the extra is absent it reads as -1 and taps do nothing.
     */
    public static final String Key_MyGoodsAddress_From = "my-goods-address-from";
    private SmartRefreshLayout refreshLayout;
    private TextView noDataTv;
    private MyGoodsAddressListAdapter addressListAdapter;
    /**
     * Total page count from the last successful response. It stays -1 until one arrives, so a
     * load-more before then ends with no more data, because any page index exceeds it.
     */
    private int pageCounts = -1;
    /**
     * Page last requested, counted from 1. Refresh resets it to 1, and load-more raises it before
     * sending and undoes the raise on any failure, so the next attempt asks for the same page.
     */
    private int curPageIndex = 1;
    /**
     * Holds only the most recent list request, whether refresh or load-more started it, so
     * onDestroy can cancel it.
     */
    private Subscription listSubscribe;

    private OnMyGoodsAddressItemClickListener onMyGoodsAddressItemClickListener = new OnMyGoodsAddressItemClickListener() {
        @Override
        public void onItemClick(MyGoodsAddressItem goodsAddressItem) {
            // The extra is read on every tap rather than cached, so the launching intent decides
            // the mode.
            int addressFrom = getIntent().getIntExtra(Key_MyGoodsAddress_From, -1);
            if (addressFrom == 1) {
                /*返回值给调用方Activity*/
                Intent intent = new Intent();
                // Same extra key as the edit path below.
                intent.putExtra("goods-address-item",goodsAddressItem);
                // RESULT_OK plus finish hands the chosen address back to the activity that started
                // this one for a result.
                setResult(RESULT_OK,intent);
                finish();
            }
        }

        @Override
        public void onItemEditClick(MyGoodsAddressItem goodsAddressItem) {
            Intent intent = new Intent(MyGoodsAddressActivity.this,AddGoodsAddressActivity.class);
            intent.putExtra("goods-address-item",goodsAddressItem);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_goods_address);
        // Registered here and unregistered in onDestroy, so GoodsAddressRefreshEvent reaches this
        // screen only while it exists.
        EventBus.getDefault().register(this);
        initStatusBar();
        iniWidgets();
    }


    private void iniWidgets() {
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText("我的收货地址");

        TextView backBtn = (TextView) findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        TextView addBtn = (TextView) findViewById(R.id.btn_toolbar_handle);
        addBtn.setText("添加新地址");
        addBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        addBtn.setOnClickListener(this);

        noDataTv = (TextView) findViewById(R.id.tv_myGood_noData);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_myGood_address);
        // The adapter receives the listener above, so item and edit taps come back to this
        // activity.
        addressListAdapter = new MyGoodsAddressListAdapter(onMyGoodsAddressItemClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        //分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(addressListAdapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout_myGood_address);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setAccentColor(getColor(R.color.refresh_header_accent));
        classicsHeader.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off while the list does not fill the screen, so a short first page
        // cannot trigger page 2 on its own.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getMyGoodsAddressRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getMyGoodsAddressLoadMore();
            }
        });
        // Starts the first load. autoRefresh plays the header animation and fires the refresh
        // listener, which calls getMyGoodsAddressRefresh.
        refreshLayout.autoRefresh();
    }

    /**
     * description:下拉刷新,获取地址列表
     */
    private void getMyGoodsAddressRefresh() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // Refresh always restarts from page 1, however far load-more has gone.
        curPageIndex = 1;
        params.put("page", String.valueOf(curPageIndex));
        // The network call runs on the io scheduler and the callbacks run on the main thread
        // because they touch views. The subscription is kept so onDestroy can cancel it.
        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).myGoodsAddressList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyGoodsAddressListData>() {
                    @Override
                    public void onCompleted() {
                        // In RxJava, onCompleted and onError are mutually exclusive, so whichever
                        // one ends the stream also ends the header animation.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyGoodsAddressActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(MyGoodsAddressListData myGoodsAddressListData) {
                        // Status "0000" is the only branch that applies data. "0002" shows the
                        // login-expired dialog, and any other status shows the server message,
                        // leaving the list as it was.
                        if ("0000".equals(myGoodsAddressListData.getStatus())) {
                            MyGoodsAddressInfo myGoodsAddressInfo = myGoodsAddressListData.getInfo();
                            if (null != myGoodsAddressInfo) {
                                List<MyGoodsAddressItem> addrItems = myGoodsAddressInfo.getList();
                                // The page count is parsed from a string field on every response,
                                // so the load-more limit follows the latest server figure.
                                pageCounts = Integer.parseInt(myGoodsAddressInfo.getPage());
                                // An empty first page hides the whole refresh layout and shows the
                                // empty-state text. A non-empty page swaps them back and replaces
                                // the adapter data.
                                if (addrItems.isEmpty()) {
                                    refreshLayout.setVisibility(View.GONE);
                                    noDataTv.setVisibility(View.VISIBLE);
                                } else {
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    noDataTv.setVisibility(View.GONE);
                                    addressListAdapter.refreshAddData(addrItems);
                                }
                            }

                        } else if (TextUtils.equals("0002", myGoodsAddressListData.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(MyGoodsAddressActivity.this, myGoodsAddressListData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();

                    }
                });
    }

    /**
     * description:上拉获取更多地址列表
     */
    private void getMyGoodsAddressLoadMore() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // The index is raised before the request, so the response belongs to the new page. For
        // example, after a refresh that reports 3 pages, the first load-more asks for page 2.
        curPageIndex += 1;
        params.put("page", String.valueOf(curPageIndex));
        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).myGoodsAddressList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MyGoodsAddressListData>() {
                    @Override
                    public void onCompleted() {
                        // Compares the page just loaded with the total. With pageCounts 3, page 2
                        // gives 2 < 3 and leaves load-more open, while page 3 gives 3 < 3, which
                        // is false, and marks no more data, blocking further pulls.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MyGoodsAddressActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        // A failed request gives back the page number it claimed, so the next pull
                        // retries the same page. onCompleted does not run after onError, so
                        // finishLoadMore here closes the footer.
                        curPageIndex -= 1;
                        refreshLayout.finishLoadMore();

                    }

                    @Override
                    public void onNext(MyGoodsAddressListData myGoodsAddressListData) {
                        if ("0000".equals(myGoodsAddressListData.getStatus())) {
                            MyGoodsAddressInfo myGoodsAddressInfo = myGoodsAddressListData.getInfo();
                            if (null != myGoodsAddressInfo) {
                                pageCounts = Integer.parseInt(myGoodsAddressInfo.getPage());
                                List<MyGoodsAddressItem> addrItems = myGoodsAddressInfo.getList();
                                // Appends to the existing items rather than replacing them, unlike
                                // refreshAddData in the refresh path.
                                addressListAdapter.loadMoreAddData(addrItems);
                            }
                        } else if (TextUtils.equals("0002", myGoodsAddressListData.getStatus())) {
                            // Both non-success statuses roll the page back before onCompleted
                            // runs, so the no-more-data check uses the last page actually loaded.
                            curPageIndex -= 1;
                            showLoginExpireDialog();
                        } else {
                            curPageIndex -= 1;
                            Toast.makeText(MyGoodsAddressActivity.this, myGoodsAddressListData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }


    /**
     * Makes the status_bar placeholder visible and sets its height to the system status bar height
     * from StatusUtils, so the toolbar below it clears the status bar.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusHeight;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_toolbar_handle:
                Intent addIntent = new Intent(this,AddGoodsAddressActivity.class);
                // Passes the adapter's default phone as a hint for the new-address form.
                addIntent.putExtra("phonehint",addressListAdapter.getDefaultPhone());
                startActivity(addIntent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling the pending list request stops its callbacks from touching views or showing
        // toasts after the activity is gone.
        if (null != listSubscribe && !listSubscribe.isUnsubscribed()) {
            listSubscribe.unsubscribe();
        }
    }

     /*接收地址刷新*/
     @Subscribe
     public void onEventMainThread(GoodsAddressRefreshEvent event) {
         // Reuses the pull-to-refresh path, so the list goes back to page 1 and is replaced rather
         // than appended.
         refreshLayout.autoRefresh();
     }
}
