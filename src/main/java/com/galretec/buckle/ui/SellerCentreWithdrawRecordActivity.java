/*
 * Shows a seller's withdrawal records as a paged, pull-to-refresh list and opens a details screen
 * when a record is tapped. onCreate builds the list and the refresh layout, and autoRefresh fires
 * the first request, so every load goes through either the refresh listener or the load-more
 * listener. Both loaders post the same token, page and date-range form to
 * uniPayShopperWithdrawRecord on an IO thread and handle the result on the main thread. They share
 * curPageIndex and pageCounts: a refresh resets to page 1 and hands the result to the adapter's
 * refresh method, while a load-more advances one page and hands it to the load-more method. The
 * latest subscription is kept so that onDestroy can unsubscribe it.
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
import com.galretec.buckle.adapters.WithdrawListAdapter;
import com.galretec.buckle.beans.WithdrawRecord;
import com.galretec.buckle.beans.WithdrawRecordData;
import com.galretec.buckle.beans.WithdrawRecordInfo;
import com.galretec.buckle.interfaces.OnWithdrawRecordClickListener;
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

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SellerCentreWithdrawRecordActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;//刷新view
    private WithdrawListAdapter adapter;//提现记录列表显示适配器
    private Subscription withdrawRecordSubscribe;//商家提现记录RxJava订阅
    private String startDateStr = "";//开始日期
    private String endDateStr = "";//结束日期
    /**
     * Total page count reported by the server, and -1 until a successful response sets it; because
     * -1 is not above 1, a refresh that brings no info ends in the no-more-data state.
     */
    private int pageCounts = -1;
    /**
     * 1-based index of the last requested page. A refresh resets it to 1. A load-more raises it
     * before the request and lowers it again when the request fails or returns a non-success
     * status, so a retry asks for the same page.
     */
    private int curPageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_centre_withdraw_record);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("提现记录");//设置标题栏标题
        TextView btnBack = (TextView) findViewById(R.id.btn_toolbar_back);//返回按钮
        btnBack.setOnClickListener(this);
        //提现记录内容列表
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_withdraw_record_list);
        // recordClickListener is a field initializer, so it is already set when onCreate runs and
        // the adapter receives a non-null listener.
        adapter = new WithdrawListAdapter(recordClickListener);//设置适配器
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));//设置分割线
        mRecyclerView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout_withdraw_record);//刷新加载
        ClassicsHeader refreshHeader = new ClassicsHeader(this);//下拉刷新头部
        refreshHeader.setEnableLastTime(false);
        refreshHeader.setAccentColor(getColor(R.color.refresh_header_accent));
        refreshHeader.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(refreshHeader);
        refreshLayout.setEnableRefresh(true);
        // Load-more stays disabled while the list does not fill the screen, so a short first page
        // cannot trigger a request for page 2.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        ClassicsFooter refreshFooter = new ClassicsFooter(this);//上拉加载尾部
        refreshLayout.setRefreshFooter(refreshFooter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getWithdrawRecordRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getWithdrawRecordLoadMore();
            }
        });
        // Starts the refresh animation and fires the OnRefreshListener above, which performs the
        // first page-1 load; nothing else in this class issues the initial request.
        refreshLayout.autoRefresh();
    }

    /**
     * 沉浸式状态栏
     */
    private void initStatusBar() {
        //修改状态栏文字颜色，修改状态栏高度
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout status_bar = (LinearLayout) this.findViewById(R.id.status_bar);
        status_bar.setVisibility(View.VISIBLE);
        int status_bar_height = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) status_bar.getLayoutParams();
        lp.height = status_bar_height;
        status_bar.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    //响应提现记录列表某一项的点击
    private OnWithdrawRecordClickListener recordClickListener = new OnWithdrawRecordClickListener() {
        @Override
        public void onItemClick(WithdrawRecord data) {
            Intent intent = new Intent(SellerCentreWithdrawRecordActivity.this, SellerCentreWithdrawRecordDetailsActivity.class);
            // Only the record id is passed to the details screen, under the key that screen reads,
            // and that screen fetches the full record itself.
            intent.putExtra(SellerCentreWithdrawRecordDetailsActivity.Key_Withdraw_Item, data.getId());
            startActivity(intent);
        }
    };

    //提现记录刷新获取数据
    private void getWithdrawRecordRefresh() {
        // LinkedHashMap keeps the form fields in insertion order: token, page, startDate, endDate.
        Map<String, String> keyStr = new LinkedHashMap<>();
        keyStr.put("token", GalreTecApplication.token);
        // Resetting to page 1 before the form is built is what makes a pull-down restart paging; a
        // later load-more counts up from here.
        curPageIndex = 1;
        keyStr.put("page", String.valueOf(curPageIndex));
        keyStr.put("startDate", startDateStr);//开始日期
        keyStr.put("endDate", endDateStr);//结束日期
        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        // The returned Subscription replaces any earlier one in the field, so onDestroy only sees
        // the most recent request.
        withdrawRecordSubscribe = service.uniPayShopperWithdrawRecord(keyStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawRecordData>() {
                    @Override
                    public void onCompleted() {
                        // Example: if the server reports 3 pages, finishRefresh leaves load-more
                        // available. With 1 page, or -1 when no info arrived, the footer switches
                        // to no-more-data at once.
                        if (pageCounts > 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SellerCentreWithdrawRecordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        // Only the refresh animation is stopped here; pageCounts and the adapter
                        // keep what they held before.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(WithdrawRecordData withdrawData) {
                        // "0000" is the success status. "0002" opens the inherited login-expiry
                        // dialog, and any other status shows the server's message.
                        if ("0000".equals(withdrawData.getStatus())) {
                            WithdrawRecordInfo withdrawInfo = withdrawData.getInfo();
                            if (withdrawInfo != null) {
                                //设置提现记录总页数
                                pageCounts = Integer.parseInt(withdrawInfo.getPage());
                                List<WithdrawRecord> itemList = withdrawInfo.getList();
                                adapter.refreshAddData(itemList);//渲染数据
                            }
                        } else {
                            if (TextUtils.equals("0002", withdrawData.getStatus())) {
                                showLoginExpireDialog();
                            } else {
                                Toast.makeText(SellerCentreWithdrawRecordActivity.this, withdrawData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    //获取提现记录加载更多数据
    private void getWithdrawRecordLoadMore() {
        Map<String, String> keyStr = new LinkedHashMap<>();
        keyStr.put("token", GalreTecApplication.token);
        // Incremented before the form is built so that it carries the next page; for example,
        // after a refresh curPageIndex is 1, so this requests page 2.
        curPageIndex++;
        keyStr.put("page", String.valueOf(curPageIndex));
        keyStr.put("startDate", startDateStr);//开始日期
        keyStr.put("endDate", endDateStr);//结束日期
        RetrofitService service = RetrofitUtils.getInstance().create(RetrofitService.class);
        withdrawRecordSubscribe = service.uniPayShopperWithdrawRecord(keyStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawRecordData>() {
                    @Override
                    public void onCompleted() {
                        // Example with pageCounts 3: loading page 2 gives 2 < 3 and keeps
                        // load-more enabled, while page 3 gives 3 < 3 false and switches the
                        // footer to no-more-data.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();//完成加载更多
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolls back the increment so the next pull-up retries the failed page
                        // instead of skipping it.
                        curPageIndex--;
                        Toast.makeText(SellerCentreWithdrawRecordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(WithdrawRecordData withdrawData) {
                        if ("0000".equals(withdrawData.getStatus())) {
                            WithdrawRecordInfo withdrawInfo = withdrawData.getInfo();
                            if (withdrawInfo != null) {
                                //设置提现总页数
                                pageCounts = Integer.parseInt(withdrawInfo.getPage());
                                List<WithdrawRecord> itemList = withdrawInfo.getList();
                                adapter.loadMoreAddData(itemList);//渲染数据
                            }
                        } else {
                            // A non-success status rolls the page back the same way onError does.
                            curPageIndex--;
                            if (TextUtils.equals("0002", withdrawData.getStatus())) {
                                showLoginExpireDialog();
                            } else {
                                Toast.makeText(SellerCentreWithdrawRecordActivity.this, withdrawData.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解绑RxJava subscription资源
        if (withdrawRecordSubscribe != null && !withdrawRecordSubscribe.isUnsubscribed()) {
            withdrawRecordSubscribe.unsubscribe();
        }
    }
}
