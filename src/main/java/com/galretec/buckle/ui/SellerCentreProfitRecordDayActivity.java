/*
 * Shows one day's seller payment records as a paged list, fetched from the server with Retrofit
 * and RxJava and shown in a RecyclerView inside a SmartRefreshLayout. Setup builds the widgets and
 * calls autoRefresh, which runs getRecordListRefresh to load page 1. Pulling up runs
 * getRecordListLoadMore to append the next page. The two loaders share curPageIndex and
 * pageCounts, and these decide whether the footer still offers more data. An item click from the
 * adapter opens the details screen with that record's id, and the toolbar handle button opens the
 * income statistics screen.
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
import com.galretec.buckle.adapters.CollectMoneyRecordAdapter;
import com.galretec.buckle.beans.CollectMoneyData;
import com.galretec.buckle.beans.CollectMoneyInfo;
import com.galretec.buckle.beans.CollectMoneyItem;
import com.galretec.buckle.interfaces.OnCollectMoneyItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SellerCentreProfitRecordDayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Total page count from the latest "0000" response. It starts at -1, so a refresh that never
     * gets a successful response ends in the no-more-data state.
     */
    private int pageCounts = -1;
    /**
     * Page most recently requested. Refresh resets it to 1. Load-more increments it before the
     * request and steps it back when the request fails.
     */
    private int curPageIndex = 1;
    /**
     * Both dates are set to today in iniWidgets, so every request covers a single day.
     */
    private String startDate = "";
    private String endDate = "";

    private SmartRefreshLayout refreshLayout;
    /**
     * Holds only the latest request. Each refresh or load-more overwrites it, so onDestroy can
     * cancel only the most recent call.
     */
    private Subscription subscribe;
    private CollectMoneyRecordAdapter recordAdapter2;

    /**
     * Passes the clicked record's id under the details screen's extra key; that screen reads the
     * extra to request the record.
     */
    private OnCollectMoneyItemClickListener itemClickListener = new OnCollectMoneyItemClickListener() {
        @Override
        public void onItemClick(CollectMoneyItem item) {
            Intent itemDetailsIntent = new Intent(SellerCentreProfitRecordDayActivity.this,SellerCentreProfitRecordDetailsActivity.class);
            itemDetailsIntent.putExtra(SellerCentreProfitRecordDetailsActivity.Key_CollectMoney_Item_ID,item.getId());
            startActivity(itemDetailsIntent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_centre_profit_record_day);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets(){
        // Uses the device's default locale and time zone, so "today" follows the phone's clock,
        // zero-padded as year-month-day.
        startDate = endDate =  new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        ((TextView)findViewById(R.id.tv_toolbar_title)).setText("收款记录");
        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        TextView tv_toolBar_handle = findViewById(R.id.btn_toolbar_handle);
        tv_toolBar_handle.setText("收入统计");
        tv_toolBar_handle.setTextColor(getResources().getColor(R.color.colorPrimary));   //设置收入统计字体颜色
        tv_toolBar_handle.setOnClickListener(this);

        RecyclerView recordRv = findViewById(R.id.recycler_profitRecord_day);
        // Stops the list from sending nested scroll events to its parents.
        recordRv.setNestedScrollingEnabled(false);
        //Set up adapter
        recordAdapter2 = new CollectMoneyRecordAdapter(itemClickListener);
        //Set up layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recordRv.setLayoutManager(layoutManager);
        //Set up divider decorator
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        recordRv.addItemDecoration(dividerItemDecoration);

        recordRv.setAdapter(recordAdapter2);

        refreshLayout = findViewById(R.id.refreshLayout_profitRecord_day);
        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setAccentColor(getColor(R.color.refresh_header_accent));
        classicsHeader.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setEnableRefresh(true);

        // The load-more footer stays inactive until the list is taller than the screen, so a short
        // first page cannot trigger a page-2 request.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        ClassicsFooter classicsFooter = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(classicsFooter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getRecordListRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getRecordListLoadMore();
            }
        });
        // Must come after both listeners are set: autoRefresh fires the refresh listener, and that
        // is how the first page gets loaded.
        refreshLayout.autoRefresh();
    }

    /**
     * Reloads from page 1 and replaces the adapter's contents rather than appending.
     */
    private void getRecordListRefresh(){

        //Assemble parameters of HTTP request
        Map<String,String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("token", GalreTecApplication.token);
        // Reset before the request so the next load-more asks for page 2, even when this refresh
        // fails.
        curPageIndex = 1;
        paramsMap.put("page",String.valueOf(1));
        paramsMap.put("start_date",startDate);
        paramsMap.put("end_date",endDate);

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class).sellerCollectMoneyRecord(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectMoneyData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // A result of 3 finishes normally and keeps load-more available, while 1
                        // marks no more data. A non-"0000" reply leaves pageCounts at its previous
                        // value, which then decides this branch.
                        if (pageCounts > 1){
                            refreshLayout.finishRefresh();
                        }else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SellerCentreProfitRecordDayActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        // Ends the spinner without touching pageCounts or the list, so the rows
                        // already shown stay visible.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(CollectMoneyData collectMoneyData) {
                        if ("0000".equals(collectMoneyData.getStatus())) {
                            CollectMoneyInfo tmpInfo = collectMoneyData.getInfo();
                            // The server sends the page count as a string, so it is parsed here on
                            // every successful reply.
                            pageCounts = Integer.parseInt(tmpInfo.getPage());
                            //Refresh data from beginning
                            recordAdapter2.refreshAddData(tmpInfo.getList());
                        } else if (TextUtils.equals("0002",collectMoneyData.getStatus())) {
                        //Token expire
                        showLoginExpireDialog();
                        } else {
                            //Other failed status
                            String message = collectMoneyData.getMessage();
                            Toast.makeText(SellerCentreProfitRecordDayActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Requests the page after curPageIndex and appends it to the list.
     */
    private void getRecordListLoadMore(){

        //Assemble the parameters of HTTP request
        Map<String,String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("token", GalreTecApplication.token);
        // Pre-increment: right after a refresh (index 1) this asks for page 2.
        paramsMap.put("page",String.valueOf(++curPageIndex));
        paramsMap.put("start_date",startDate);
        paramsMap.put("end_date",endDate);

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class).sellerCollectMoneyRecord(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectMoneyData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // With pageCounts 3, loading page 2 leaves load-more enabled. Loading page
                        // 3 reaches the last page and marks no more data.
                        if (curPageIndex < pageCounts){
                            refreshLayout.finishLoadMore();
                        }else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SellerCentreProfitRecordDayActivity.this,R.string.network_crash,Toast.LENGTH_SHORT).show();
                        // Stepping back lets the next pull-up request the same failed page again.
                        --curPageIndex;
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(CollectMoneyData collectMoneyData) {
                        // Any status other than "0000" also steps curPageIndex back, so a failed
                        // page is not skipped on the next pull-up.
                        if ("0000".equals(collectMoneyData.getStatus())) {
                            CollectMoneyInfo tmpInfo = collectMoneyData.getInfo();
                            pageCounts = Integer.parseInt(tmpInfo.getPage());
                            //Append the next page of data
                            recordAdapter2.loadMoreAddData(tmpInfo.getList());
                        } else if (TextUtils.equals("0002",collectMoneyData.getStatus())) {
                        //Token expire
                        --curPageIndex;
                        showLoginExpireDialog();
                        } else {
                            //Other failed status
                            --curPageIndex;
                            String message = collectMoneyData.getMessage();
                            Toast.makeText(SellerCentreProfitRecordDayActivity.this,message,Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    //Size the status bar placeholder to the system status bar height
    private void initStatusBar(){
        // Ordered after setContentView because it looks up the placeholder view in the inflated
        // layout.
        StatusUtils.setStatusTextColor(true,this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // Only the back and handle buttons register this listener, both in iniWidgets.
        switch (v.getId()){
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_toolbar_handle:
                startActivity(new Intent(this,ProfitStatisticActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Unsubscribe observable
        if (subscribe !=null && !subscribe.isUnsubscribed()){
            subscribe.unsubscribe();
        }
    }
}
