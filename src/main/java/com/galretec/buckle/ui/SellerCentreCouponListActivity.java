/*
 * Lists the merchant's coupons page by page and lets each be put on or taken off sale. Refresh and
 * load-more follow the same flow as the balance record list: page 1 replaces the rows, later pages
 * are appended, and pageCounts and curPageIndex decide the refresh layout's no-more-data state. A
 * row's main click opens SellerCentreCouponDetailsActivity with the coupon id; its transform click
 * sends the opposite status through editCouponStatus and, once the server accepts, asks the
 * adapter to update that row by id. The activity is on the default EventBus from onCreate to
 * onDestroy, and a CouponListRefreshEvent reloads from page 1 unless a refresh is already running.
 */
package com.galretec.buckle.ui;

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

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.SellerCentreCouponListAdapter;
import com.galretec.buckle.beans.CouponListRefreshEvent;
import com.galretec.buckle.beans.SellerCentreCouponEditStatusData;
import com.galretec.buckle.beans.SellerCentreCouponItem;
import com.galretec.buckle.beans.SellerCentreCouponListData;
import com.galretec.buckle.interfaces.OnSellerCentreCouponItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商家中心 - 优惠券管理: the coupons the merchant sells, paged. A row opens its details, its button
 * puts it on or off sale, and the toolbar publishes a new one (the list reloads on
 * CouponListRefreshEvent).
 */
public class SellerCentreCouponListActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private SellerCentreCouponListAdapter adapter;
    private TextView noDataTv;
    /**
     * The list and the status change each keep their own subscription, so a toggle does not
     * overwrite the reference to a running list request and both can be cancelled in onDestroy.
     */
    private Subscription listSubscribe;
    private Subscription editSubscribe;
    /**
     * Total pages from the last successful list answer (-1 before the first) and the last page
     * loaded; load-more asks for curPageIndex + 1.
     */
    private int pageCounts = -1, curPageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_coupon_list);
        // Paired with unregister in onDestroy; while registered, the bus keeps a reference to this
        // activity.
        EventBus.getDefault().register(this);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("优惠券");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        TextView handleBtn = findViewById(R.id.btn_toolbar_handle);
        handleBtn.setText("发布");
        handleBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        handleBtn.setOnClickListener(this);
        noDataTv = findViewById(R.id.tv_sellerCentreCoupon_noData);

        RecyclerView recyclerView = findViewById(R.id.recycler_sellerCentreCoupon_list);
        adapter = new SellerCentreCouponListAdapter(itemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout_sellerCentreCoupon_list);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);
        header.setAccentColor(getColor(R.color.refresh_header_accent));
        header.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(header);
        // Load-more is not offered while the coupons do not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getCouponList(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getCouponList(curPageIndex + 1);
            }
        });
        // Fires onRefresh, which loads page 1; this is the first list request.
        refreshLayout.autoRefresh();
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = StatusUtils.getStatusBarHeight(this);
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_toolbar_back) {
            finish();
        } else if (v.getId() == R.id.btn_toolbar_handle) {
            // The publish screen is started without asking for a result; this list reloads only
            // when a CouponListRefreshEvent arrives.
            startActivity(new Intent(this, SellerCentreCouponPublishActivity.class));
        }
    }

    private OnSellerCentreCouponItemClickListener itemClickListener = new OnSellerCentreCouponItemClickListener() {
        @Override
        public void onItemMainClick(SellerCentreCouponItem item) {
            Intent intent = new Intent(SellerCentreCouponListActivity.this, SellerCentreCouponDetailsActivity.class);
            intent.putExtra(SellerCentreCouponDetailsActivity.Key_SellerCentre_CouponItem, item.getId());
            startActivity(intent);
        }

        @Override
        public void onItemTransformClick(SellerCentreCouponItem item) {
            // Status "1" asks for "0", and anything else, including null, asks for "1"; e.g. an
            // on-sale coupon ("1") is sent "0".
            editCouponStatus(item.getId(), TextUtils.equals("1", item.getStatus()) ? "0" : "1");
        }
    };

    /**
     * Page 1 replaces the rows, a later page is appended.
     */
    private void getCouponList(final int page) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("page", String.valueOf(page));
        // Each call overwrites listSubscribe, so onDestroy cancels only the latest list request.
        listSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCouponList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreCouponListData>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext has stored this page's numbers; with pageCounts 2,
                        // page 1 finishes the refresh with more to load and page 2 (not < 2)
                        // finishes load-more with no more data. A page-1 answer with one page or
                        // none ends the list at once.
                        if (page == 1) {
                            if (pageCounts > 1) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishRefreshWithNoMoreData();
                            }
                        } else if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SellerCentreCouponListActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        // Both are finished because the failed request may have been either a
                        // refresh or a load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(SellerCentreCouponListData data) {
                        if ("0000".equals(data.getStatus())) {
                            SellerCentreCouponListData.InfoBean info = data.getInfo();
                            // curPageIndex moves only on a "0000" answer, so a failed load-more
                            // asks for the same page next time.
                            curPageIndex = page;
                            // The server's page field is the total page count; a non-numeric value
                            // makes Integer.parseInt throw NumberFormatException.
                            pageCounts = Integer.parseInt(info.getPage());
                            if (page == 1) {
                                adapter.refreshAddData(info.getList());
                                // The empty-state text is decided on page 1 only; appended pages
                                // never change it.
                                noDataTv.setVisibility(info.getList().isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                adapter.loadMoreAddData(info.getList());
                            }
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerCentreCouponListActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * status is the state asked for: "1" on sale, "0" off sale. The row flips once the server
     * accepts.
     */
    private void editCouponStatus(final String couponId, String status) {
        // Each toggle is its own request; two quick toggles send two, and editSubscribe keeps only
        // the later one for onDestroy.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("id", couponId);
        params.put("status", status);
        editSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCouponCouponEdit(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SellerCentreCouponEditStatusData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast appears, and the row keeps the status it showed
                        // before.
                        Toast.makeText(SellerCentreCouponListActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SellerCentreCouponEditStatusData data) {
                        if ("0000".equals(data.getStatus())) {
                            // The row changes only after a "0000" answer, and the adapter gets the
                            // same id that was sent.
                            adapter.updateItemById(couponId);
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerCentreCouponListActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Subscribe
    public void onEventMainThread(CouponListRefreshEvent event) {
        // Skipped while a refresh runs, so an event does not start a second page-1 request on top
        // of the current one.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here so events stop reaching the destroyed activity.
        EventBus.getDefault().unregister(this);
        if (listSubscribe != null && !listSubscribe.isUnsubscribed()) {
            listSubscribe.unsubscribe();
        }
        if (editSubscribe != null && !editSubscribe.isUnsubscribed()) {
            editSubscribe.unsubscribe();
        }
    }
}
