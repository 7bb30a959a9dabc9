/*
 * Shows the merchant's balance records as a paged list in a RecyclerView inside a
 * SmartRefreshLayout. Pull-to-refresh and the automatic refresh at start load page 1, load-more
 * asks for curPageIndex + 1, and getRecordList runs the request off the main thread, replaces or
 * appends rows through MyBillListAdapter and then tells the refresh layout whether more pages
 * remain, based on the page total from the server. Tapping a row opens
 * SellerCentreBalanceRecordDetailsActivity with that row's id. The latest request's subscription
 * is kept and cancelled in onDestroy.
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
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyBillListAdapter;
import com.galretec.buckle.beans.BillListData;
import com.galretec.buckle.beans.BillListInfo;
import com.galretec.buckle.beans.BillListItem;
import com.galretec.buckle.interfaces.OnMyBillItemClickListener;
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
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 商户余额 - 账单明细: the merchant's balance records, paged; a row opens its details.
 */
public class SellerCentreBalanceRecordActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private MyBillListAdapter billListAdapter;
    private TextView noDataTv;
    private Subscription subscribe;
    /**
     * pageCounts is the total page count from the last successful answer (-1 until then) and
     * curPageIndex the last page loaded; load-more reads curPageIndex, and onCompleted compares
     * the two to decide whether to offer more.
     */
    private int pageCounts = -1, curPageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_balance_record);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("账单明细");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        noDataTv = findViewById(R.id.tv_balanceRecord_noData);

        RecyclerView recyclerView = findViewById(R.id.recycler_balanceRecord_list);
        billListAdapter = new MyBillListAdapter(onMyBillItemClickListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(billListAdapter);

        refreshLayout = findViewById(R.id.refreshLayout_balanceRecord_list);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);
        header.setAccentColor(getColor(R.color.refresh_header_accent));
        header.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(header);
        // Load-more is not offered while the rows do not fill the screen, so a short first page
        // can only be refreshed.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts from page 1, and its answer replaces every row.
                getRecordList(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Asks for the page after the last one that loaded successfully.
                getRecordList(curPageIndex + 1);
            }
        });
        // autoRefresh shows the header and fires onRefresh, which makes the first request; no
        // separate initial call is needed.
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
        }
    }

    /**
     * As a field initializer it exists before onCreate runs, so iniWidgets can pass it to the
     * adapter.
     */
    private OnMyBillItemClickListener onMyBillItemClickListener = new OnMyBillItemClickListener() {
        @Override
        public void onItemClick(BillListItem billListItem) {
            Intent intent = new Intent(SellerCentreBalanceRecordActivity.this, SellerCentreBalanceRecordDetailsActivity.class);
            // Only the record's id is passed, under the details activity's own key.
            intent.putExtra(SellerCentreBalanceRecordDetailsActivity.KEY_MY_BILL_ITEM_ID, billListItem.getId());
            startActivity(intent);
        }
    };

    /**
     * Page 1 replaces the rows, a later page is appended.
     */
    private void getRecordList(final int page) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        params.put("page", String.valueOf(page));
        // Each call overwrites subscribe, so onDestroy cancels only the latest request.
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .uniPayMoneyLogList(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BillListData>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, so curPageIndex and pageCounts already hold this
                        // page's values; with pageCounts 3, page 1 ends the refresh with more to
                        // load, page 2 (2 < 3) ends load-more normally, and page 3 ends it with no
                        // more data. A page-1 answer with pageCounts 1 or 0 marks the list
                        // finished at once.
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
                        Toast.makeText(SellerCentreBalanceRecordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        // Both are finished because the failed request may have been either a
                        // refresh or a load-more.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(BillListData billListData) {
                        if ("0000".equals(billListData.getStatus())) {
                            BillListInfo info = billListData.getInfo();
                            // curPageIndex moves only on a "0000" answer, so after a failed
                            // load-more the next attempt asks for the same page again.
                            curPageIndex = page;
                            // The server's page field is the total page count; a non-numeric value
                            // makes Integer.parseInt throw NumberFormatException here.
                            pageCounts = Integer.parseInt(info.getPage());
                            if (page == 1) {
                                billListAdapter.refreshAddData(info.getList());
                                // The empty-state text is decided on page 1 only; appended pages
                                // never change it.
                                noDataTv.setVisibility(info.getList().isEmpty() ? View.VISIBLE : View.GONE);
                            } else {
                                billListAdapter.loadMoreAddData(info.getList());
                            }
                        } else if (TextUtils.equals("0002", billListData.getStatus())) {
                            // Status "0002" hands over to the login-expired dialog and leaves the
                            // list as it was.
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerCentreBalanceRecordActivity.this, billListData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check skips the case where no request was ever made or the last one has already
        // finished.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }
}
