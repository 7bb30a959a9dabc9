/*
 * Shows the seller's payment records as a paged list grouped under sticky month headers, filtered
 * to one month picked from a year-month wheel. Pull to refresh loads page 1 through
 * getRecordListRefresh, and pulling up appends later pages through getRecordListLoadMore. Both
 * requests send the same token, page and date-range parameters and share curPageIndex and
 * pageCounts to decide when no more data remains. Choosing a month in the picker, opened from a
 * header or from the empty-state panel, calls reset2Origin, which resets paging, sets the date
 * range to that month and triggers a refresh. Before records reach the adapter, transformData tags
 * each one with a month title and a group index.
 */
package com.galretec.buckle.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.CollectMoneyRecordAdapter2;
import com.galretec.buckle.beans.CollectMoneyData;
import com.galretec.buckle.beans.CollectMoneyInfo;
import com.galretec.buckle.beans.CollectMoneyItem;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.DatesUtil;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SellerCentreProfitRecordActivity extends BaseActivity implements View.OnClickListener, StickyListHeadersListView.OnHeaderClickListener {

    private CollectMoneyRecordAdapter2 recordAdapter2;
    /**
     * Only the latest request is held; each refresh or load-more overwrites it, and onDestroy
     * cancels whichever one is current.
     */
    private Subscription subscribe;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout noDataLnr;
    private TextView noDataMonthTv;
    /**
     * Built in initTimePicker, after autoRefresh has been requested; the click handlers check for
     * null before showing it.
     */
    private TimePickerView pvTime;
    /**
     * Distinct month titles in first-seen order; a title's index here is the group ID given to its
     * records. Nothing in this class clears it, so titles from earlier loads keep their indexes
     * across refreshes and month changes.
     */
    private List<String> groupNode = new ArrayList<>();

    /**
     * Total page count from the last successful response, or -1 before any response and after
     * reset2Origin.
     */
    private int pageCounts = -1;
    /**
     * Page most recently requested, starting at 1.
     */
    private int curPageIndex = 1;
    /**
     * Date range sent with every request in yyyy-MM-dd form; both values stay empty strings until
     * a month is picked.
     */
    private String startDateStr = "";
    private String endDateStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_profit_record);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        TextView titleTv = findViewById(R.id.tv_toolbar_title);
        titleTv.setText("收款记录");

        TextView backBtn = findViewById(R.id.btn_toolbar_back);
        backBtn.setOnClickListener(this);

        TextView handleBtn = findViewById(R.id.btn_toolbar_handle);
        handleBtn.setText("收入统计");
        handleBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
        handleBtn.setOnClickListener(this);

        noDataLnr = findViewById(R.id.lnr_profit_record_month);
        noDataMonthTv = findViewById(R.id.tv_profit_record_month);
        noDataLnr.setOnClickListener(this);

        StickyListHeadersListView listView = findViewById(R.id.recycler_sellerCentre_profitMoney);
        recordAdapter2 = new CollectMoneyRecordAdapter2(this);
        listView.setAdapter(recordAdapter2);
        listView.setOnHeaderClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CollectMoneyItem existClickItem = recordAdapter2.getItem(position);
                Intent intent = new Intent(SellerCentreProfitRecordActivity.this, SellerCentreProfitRecordDetailsActivity.class);
                // The details screen receives only the record's id, under "collect-money-item-id".
                intent.putExtra("collect-money-item-id", existClickItem.getId());
                startActivity(intent);
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout_sellerCentre_profitMoney);
        ClassicsHeader refreshHeader = new ClassicsHeader(this);
        // The header hides the last-refresh time and uses the theme's refresh colours; load-more
        // stays off while the content does not fill the screen.
        refreshHeader.setEnableLastTime(false);
        refreshHeader.setAccentColor(getColor(R.color.refresh_header_accent));
        refreshHeader.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(refreshHeader);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        ClassicsFooter footer = new ClassicsFooter(this);
        refreshLayout.setRefreshFooter(footer);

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

        // Triggers onRefresh, which performs the first load.
        refreshLayout.autoRefresh();

        initTimePicker();
    }

    private void getRecordListRefresh() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);

        // A refresh always restarts at page 1, which also resets the counter that load-more
        // increments.
        curPageIndex = 1;
        params.put("page", String.valueOf(curPageIndex));
        params.put("start_date", startDateStr);
        params.put("end_date", endDateStr);

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCollectMoneyRecord(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectMoneyData>() {
                    @Override
                    public void onCompleted() {
                        // onCompleted runs after onNext, so pageCounts is already updated. With 3
                        // pages the refresh ends normally and load-more stays possible; with 1
                        // page, or -1 when no successful response has set it since reset2Origin,
                        // it ends with no more data.
                        if (pageCounts > 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error only the refresh animation stops; pageCounts and the list keep
                        // their previous values.
                        Toast.makeText(SellerCentreProfitRecordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(CollectMoneyData collectMoneyData) {
                        String status = collectMoneyData.getStatus();

                        if ("0000".equals(status)) {
                            CollectMoneyInfo info = collectMoneyData.getInfo();
                            // info.getPage() is parsed as the total page count; a non-numeric
                            // value makes parseInt throw.
                            pageCounts = Integer.parseInt(info.getPage());
                            List<CollectMoneyItem> list = info.getList();

                            // An empty page swaps the list for the no-data panel, which shows the
                            // month queried and opens the picker when tapped.
                            if (list.isEmpty()) {
                                refreshLayout.setVisibility(View.GONE);
                                noDataLnr.setVisibility(View.VISIBLE);

                                // Without a picked month, the label is the current year and month.
                                // Calendar.MONTH is zero-based, so index 2 (March) becomes 3, and
                                // a month below 10 gets a leading zero, giving "03".
                                if (TextUtils.isEmpty(startDateStr)) {
                                    Calendar calendar = Calendar.getInstance();
                                    String year = String.valueOf(calendar.get(Calendar.YEAR));
                                    int monthInt = calendar.get(Calendar.MONTH) + 1;
                                    String month = "";
                                    if (monthInt < 10) {
                                        month = TextUtils.concat("0", String.valueOf(monthInt)).toString();
                                    } else {
                                        month = String.valueOf(monthInt);
                                    }
                                    noDataMonthTv.setText(TextUtils.concat(year, "-", month));
                                } else {
                                    // With a month picked, the first seven characters of
                                    // yyyy-MM-dd give yyyy-MM.
                                    noDataMonthTv.setText(TextUtils.substring(startDateStr, 0, 7));
                                }
                            } else {
                                // Visibility is restored only when the empty state had hidden the
                                // list.
                                if (refreshLayout.getVisibility() == View.GONE) {
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    noDataLnr.setVisibility(View.GONE);
                                }

                                List<CollectMoneyItem> modifyData = transformData(list);
                                recordAdapter2.refreshAddData(modifyData);
                            }
                        } else if (TextUtils.equals("0002", status)) {
                            // Status "0002" goes to showLoginExpireDialog; any other status shows
                            // the server message and leaves the list unchanged.
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(SellerCentreProfitRecordActivity.this, collectMoneyData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    private void getRecordListLoadMore() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);

        // Pre-increment requests the next page. onError and a non-success status step it back so a
        // retry asks for the same page again.
        params.put("page", String.valueOf(++curPageIndex));
        params.put("start_date", startDateStr);
        params.put("end_date", endDateStr);

        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .sellerCollectMoneyRecord(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CollectMoneyData>() {
                    @Override
                    public void onCompleted() {
                        // The comparison sees any decrement made in onNext. With pageCounts 3,
                        // loading page 2 leaves 2 < 3 and keeps load-more open, while page 3 ends
                        // it with no more data.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(SellerCentreProfitRecordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        // onError ends the stream without onCompleted, so the page counter is
                        // stepped back and the footer is stopped here.
                        curPageIndex--;
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(CollectMoneyData collectMoneyData) {
                        String status = collectMoneyData.getStatus();

                        if ("0000".equals(status)) {
                            CollectMoneyInfo info = collectMoneyData.getInfo();
                            // Each page updates pageCounts, so a change in the server's total is
                            // picked up.
                            pageCounts = Integer.parseInt(info.getPage());
                            List<CollectMoneyItem> list = info.getList();
                            // Grouping runs per page against the shared groupNode, so a month
                            // continuing from the previous page keeps the same group ID.
                            List<CollectMoneyItem> modifyData = transformData(list);
                            recordAdapter2.loadMoreAddData(modifyData);
                        } else if (TextUtils.equals("0002", status)) {
                            curPageIndex--;
                            showLoginExpireDialog();
                        } else {
                            curPageIndex--;
                            Toast.makeText(SellerCentreProfitRecordActivity.this, collectMoneyData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                });
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        params.height = statusBarHeight;
        statusBar.setLayoutParams(params);
    }

    @Override
    public void onClick(View view) {
        // The back button closes the screen, the handle button opens ProfitStatisticActivity, and
        // the empty-state panel opens the month picker, which is null until initTimePicker has
        // run.
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;

            case R.id.btn_toolbar_handle:
                Intent intent = new Intent(this, ProfitStatisticActivity.class);
                startActivity(intent);
                break;

            case R.id.lnr_profit_record_month:
                if (null != pvTime) {
                    pvTime.show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Tags records in place and returns the same list: each gets a month title from the first
     * seven characters of its add_time (yyyy-MM), and a group ID equal to that title's index in
     * groupNode, where unseen titles are appended. For example, with groupNode empty, records in
     * two months get 0 and 1; a later page starting with the second month reuses 1, and its next
     * month gets 2. Null or empty input is returned as is.
     */
    private List<CollectMoneyItem> transformData(List<CollectMoneyItem> data) {
        if (data == null || data.isEmpty()) {
            return data;
        }

        ListIterator<CollectMoneyItem> iterator = data.listIterator();
        while (iterator.hasNext()) {
            CollectMoneyItem item = iterator.next();
            item.setGroupTitle(TextUtils.substring(item.getAdd_time(), 0, 7));
        }

        // Adds titles in the order the records arrive, skipping ones already known.
        for (CollectMoneyItem item : data) {
            String groupTitle = item.getGroupTitle();
            if (groupNode.contains(groupTitle)) {
                continue;
            }
            groupNode.add(groupTitle);
        }

        // count is read after the additions, so it covers every title on this page.
        for (int i = 0, count = groupNode.size(); i < count; i++) {
            String item = groupNode.get(i);
            for (CollectMoneyItem recordItem : data) {
                if (TextUtils.equals(item, recordItem.getGroupTitle())) {
                    recordItem.setGroupID(i);
                }
            }
        }
        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the current request so its callbacks do not touch views after destruction.
        if (null != subscribe && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
        if (null != pvTime) {
            pvTime.show();
        }
    }

    /**
     * Starts over for the picked month. Paging is reset, so onCompleted judges the result afresh.
     * The range becomes the first through the last day of that month as computed by DatesUtil,
     * formatted yyyy-MM-dd, and autoRefresh runs getRecordListRefresh with the new range.
     */
    private void reset2Origin(Date date) {
        pageCounts = -1;
        curPageIndex = 1;

        Date firstDayDateOfMonth = DatesUtil.getFirstDayDateOfMonth(date);
        Date lastDayOfMonth = DatesUtil.getLastDayOfMonth(date);
        startDateStr = getTime(firstDayDateOfMonth);
        endDateStr = getTime(lastDayOfMonth);

        refreshLayout.autoRefresh();
    }

    private void initTimePicker() {
        // The wheel shows year and month only. It opens on the current month and ranges from the
        // first day of its start year (month index 0 is January) up to now, so future months
        // cannot be picked.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2018, 0, 1);

        // onTimeSelect is the only listener with an effect; the change and cancel listeners only
        // log.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                reset2Origin(date);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, false, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.5f)
                .setDate(selectedDate)
                .setRangDate(startDate, selectedDate)
                .isAlphaGradient(true)
                .build();

        // In dialog mode, the picker's container is stretched to full width and pinned to the
        // bottom of its dialog.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);//设置灰度
            }
        }
    }

    /**
     * Formats as yyyy-MM-dd in the default locale; the first seven characters of this value form
     * the empty-state month label.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }
}
