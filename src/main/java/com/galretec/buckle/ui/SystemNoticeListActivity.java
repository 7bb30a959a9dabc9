/*
 * Shows a paged list of system notices fetched from the server: pull-to-refresh reloads page 1 and
 * load-more appends the next page. getNewsListRefresh and getNewsListLoadMore both call
 * systemNewsList with a page parameter. They share curPageIndex, the page requested, and
 * pageCounts, the total page count from the last successful response, which together decide
 * whether the footer reports that no notices are left. The autoRefresh call at the end of setup
 * triggers the first load, and tapping a notice opens SystemNoticeDetailsActivity with that
 * notice's id.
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

import com.galretec.buckle.R;
import com.galretec.buckle.adapters.SystemNoticeAdapter;
import com.galretec.buckle.beans.SystemNoticeData;
import com.galretec.buckle.beans.SystemNoticeInfo;
import com.galretec.buckle.beans.SystemNoticeItem;
import com.galretec.buckle.interfaces.OnSystemNoticeItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.FooterRreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SystemNoticeListActivity extends BaseActivity implements View.OnClickListener{

    private SmartRefreshLayout              refreshLayout;
    /**
     * Holds the subscription of the most recent list request, whether refresh or load-more started
     * it; each new request replaces it, and onDestroy unsubscribes it.
     */
    private Subscription                    myMainInfoSubscribe;
    private SystemNoticeAdapter             noticeAdapter;
    /**
     * Total page count parsed from the last successful response; stays -1 until a page has been
     * parsed.
     */
    private int                             pageCounts=-1;
    /**
     * Page number last requested, counted from 1; refresh resets it to 1 and load-more advances it
     * before sending.
     */
    private int                             curPageIndex =1;

    /**
     * Opens the detail screen for the tapped notice, passing only its id under the key
     * "system-notice-item".
     */
    private OnSystemNoticeItemClickListener onMyBillItemClickListener =new OnSystemNoticeItemClickListener() {
        @Override
        public void onItemClick(SystemNoticeItem item) {
            Intent intent = new Intent(SystemNoticeListActivity.this,SystemNoticeDetailsActivity.class);
            intent.putExtra("system-notice-item",item.getId());
            startActivity(intent);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice_list);
        initStatusBar();
        iniWidgets();
    }

    /**
     * Wires the toolbar, the recycler with its adapter, and the refresh layout; both listeners are
     * set before autoRefresh so the automatic refresh reaches getNewsListRefresh.
     */
    private void iniWidgets(){
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("系统公告");
        TextView tvBack = findViewById(R.id.btn_toolbar_back);
        tvBack.setOnClickListener(this);

        RecyclerView recycler = findViewById(R.id.recycler_systemNotice_list);
        noticeAdapter = new SystemNoticeAdapter(onMyBillItemClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.setAdapter(noticeAdapter);
        refreshLayout = findViewById(R.id.refreshLayout_systemNotice_list);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);
        header.setAccentColor(getColor(R.color.refresh_header_accent));
        header.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableRefresh(true);
        // Load-more is not offered while the loaded notices do not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        // The footer text tells the user there are no more notices once loading ends with the
        // no-more-data state.
        refreshLayout.setRefreshFooter(new FooterRreshLayout(this, "没有更多公告了"));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getNewsListRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                getNewsListLoadMore();
            }
        });
        // Starts the refresh animation and fires the refresh listener, so the first page loads as
        // soon as the screen opens.
        refreshLayout.autoRefresh();
    }

    /**
     * Makes the status_bar placeholder exactly as tall as the system status bar, after setting the
     * status text color through StatusUtils.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout view = findViewById(R.id.status_bar);
        view.setVisibility(View.VISIBLE);
        int height = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_toolbar_back) {
            finish();
        }
    }

    /**
     * Reloads from page 1 and hands the list to the adapter's refreshAddData; onCompleted then
     * sets the footer state from the reported page count.
     */
    private void getNewsListRefresh(){
        Map<String,String> params = new LinkedHashMap<>();
        curPageIndex = 1;
        params.put("page",String.valueOf(curPageIndex));
        Observable<SystemNoticeData> observable =  RetrofitUtils.getInstance().create(RetrofitService.class).systemNewsList(params);
        myMainInfoSubscribe = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SystemNoticeData>() {
                    @Override
                    public void onCompleted() {
                        // More pages exist only if the total exceeds one; e.g. pageCounts 1 ends
                        // the refresh with no more data, so load-more stays off. If this response
                        // was not a success, the count from an earlier response is used.
                        if (pageCounts > 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SystemNoticeListActivity.this, R.string.network_crash,Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(SystemNoticeData noticeData) {
                        // "0000" is handled as success and "0002" as an expired login; any other
                        // status shows the server's message.
                        if ("0000".equals(noticeData.getStatus())){
                            SystemNoticeInfo info = noticeData.getInfo();
                            if (info != null) {
                                // The page count arrives as a string and is parsed here; both
                                // onCompleted checks depend on it.
                                pageCounts = Integer.parseInt(info.getPage());
                                noticeAdapter.refreshAddData(info.getList());
                            }
                        } else if (TextUtils.equals("0002", noticeData.getStatus())){
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SystemNoticeListActivity.this, noticeData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Requests the page after curPageIndex and appends it through loadMoreAddData. The index
     * advances before the request so the parameter and the later onCompleted check see the same
     * page; every failure path steps it back so the next load-more asks for that page again.
     */
    private void getNewsListLoadMore(){
        Map<String,String> params = new LinkedHashMap<>();
        curPageIndex ++;
        params.put("page",String.valueOf(curPageIndex));
        Observable<SystemNoticeData> observable =  RetrofitUtils.getInstance().create(RetrofitService.class).systemNewsList(params);
        myMainInfoSubscribe = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SystemNoticeData>() {
                    @Override
                    public void onCompleted() {
                        // Example: with pageCounts 3, loading page 2 leaves load-more open, while
                        // loading page 3 finishes with no more data.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SystemNoticeListActivity.this, R.string.network_crash,Toast.LENGTH_SHORT).show();
                        // Undoes the advance so the failed page is requested again next time.
                        curPageIndex --;
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(SystemNoticeData noticeData) {
                        if ("0000".equals(noticeData.getStatus())){
                            SystemNoticeInfo info = noticeData.getInfo();
                            if (info != null) {
                                pageCounts = Integer.parseInt(info.getPage());
                                noticeAdapter.loadMoreAddData(info.getList());
                            }
                        } else if (TextUtils.equals("0002", noticeData.getStatus())){
                            curPageIndex --;
                            showLoginExpireDialog();
                        } else {
                            curPageIndex --;
                            Toast.makeText(SystemNoticeListActivity.this, noticeData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    /**
     * Cancels the last list request so its callbacks no longer reach the views of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myMainInfoSubscribe != null && !myMainInfoSubscribe.isUnsubscribed()){
            myMainInfoSubscribe.unsubscribe();
        }
    }
}
