/*
 * Shows the signed-in user's bill records as a paged list with pull-to-refresh and load-more, plus
 * a drop-down filter for bill type and date range. onCreate builds the views, and iniWidgets ends
 * with autoRefresh, which fires the refresh listener and loads page 1. The filter popup is built
 * on first use and fetches the type list once; its confirm button stores the type and dates in
 * fields and calls autoRefresh again. Both request paths read those filter fields and share
 * curPageIndex and pageCounts to decide when the footer reports no more data.
 */
package com.galretec.buckle.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.galretec.buckle.GalreTecApplication;
import com.galretec.buckle.R;
import com.galretec.buckle.adapters.BillSortTypeAdapter;
import com.galretec.buckle.adapters.MyBillListAdapter;
import com.galretec.buckle.beans.BillListData;
import com.galretec.buckle.beans.BillListInfo;
import com.galretec.buckle.beans.BillListItem;
import com.galretec.buckle.beans.ConfigTypeData;
import com.galretec.buckle.beans.ConfigTypeItem;
import com.galretec.buckle.interfaces.OnMyBillItemClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.DatesUtil;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.FooterRreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements View.OnClickListener only for the two toolbar buttons; every other click target gets
 * its own anonymous listener.
 */
public class MyBillRecordActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout toolbarLayout;
    private SmartRefreshLayout refreshLayout;
    private MyBillListAdapter billListAdapter;
    /**
     * Refresh and load-more both overwrite this field, so only the most recent bill-list request
     * can be cancelled in onDestroy.
     */
    private Subscription subscribe;
    /**
     * The three filter values start as empty strings and are sent unchanged in every bill request
     * until the popup's confirm button replaces them. The "全部" item built in transformData carries
     * an empty key, so picking it sets filterType back to "".
     */
    private String filterType = "";
    private String filterStartDate = "";
    private String filterEndDate = "";
    private TextView filterStartDateTv, filterEndDateTv;

    private BillSortTypeAdapter typeAdapter;
    private Subscription typeSubscribe;
    private PopupWindow popWindow;
    /**
     * Stays null until the type config request succeeds, and showPopWindow uses that null to
     * decide whether to fetch it again.
     */
    private List<ConfigTypeItem> configType;

    private TimePickerView pvTime1, pvTime2;

    private String noOrderHint = "暂无更多账单";
    /**
     * Total page count parsed from the last successful response, or -1 before any. With -1,
     * refresh completion takes the no-more-data branch.
     */
    private int pageCounts = -1;
    /**
     * One-based index of the last page requested. Refresh resets it to 1, and load-more moves it
     * up by one.
     */
    private int curPageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: iniWidgets calls autoRefresh, and the pickers are built only
        // afterwards. The pickers are shown only from the popup's date fields, which null-check
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bill_record);
        initStatusBar();
        iniWidgets();
        initTimePicker1();
        initTimePicker2();
    }

    @Override
    protected void onDestroy() {
        // Cancels in-flight requests so their callbacks do not touch the refresh layout or
        // adapters after the activity is gone.
        if (subscribe != null && !subscribe.isUnsubscribed()) {
            subscribe.unsubscribe();
        }
        if (typeSubscribe != null && !typeSubscribe.isUnsubscribed()) {
            typeSubscribe.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void iniWidgets() {
        toolbarLayout = (RelativeLayout) findViewById(R.id.rlt_toolbar_layout);
        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText("账单明细");
        TextView toolbarBtnBack = (TextView) findViewById(R.id.btn_toolbar_back);
        toolbarBtnBack.setOnClickListener(this);

        TextView toolbarBtnHandle = (TextView) findViewById(R.id.btn_toolbar_handle);
        toolbarBtnHandle.setText("筛选");
        toolbarBtnHandle.setTextColor(Color.parseColor("#1C1C1C"));
        // setCompoundDrawables draws a drawable using its existing bounds. The bounds are set to
        // the minimum size first; without them the arrow icon would have no size and would not
        // show.
        Drawable drawable = getResources().getDrawable(R.drawable.hyxz);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        toolbarBtnHandle.setCompoundDrawables(null, null, drawable, null);
        toolbarBtnHandle.setCompoundDrawablePadding(8);
        toolbarBtnHandle.setOnClickListener(this);

        //recycler view
        RecyclerView billDetailsList = (RecyclerView) findViewById(R.id.recycler_billDetails_list);
        // The click listener is a field initializer at the end of the class. It is already
        // assigned when the instance is constructed, so it is non-null here.
        billListAdapter = new MyBillListAdapter(onMyBillItemClickListener);

        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(RecyclerView.VERTICAL);
        billDetailsList.setLayoutManager(manager1);
        DividerItemDecoration decoration1 = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        billDetailsList.addItemDecoration(decoration1);
        billDetailsList.setAdapter(billListAdapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout_billDetails_list);
        ClassicsHeader header = new ClassicsHeader(this);
        header.setEnableLastTime(false);
        header.setAccentColor(getColor(R.color.refresh_header_accent));
        header.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off while the list is shorter than the screen, so a single short page
        // does not trigger a request for page 2.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        ClassicsFooter footer = new ClassicsFooter(this);
        // The footer is built with noOrderHint, the text shown once the list reports no more data.
        FooterRreshLayout footRefresh = new FooterRreshLayout(this,noOrderHint);
        refreshLayout.setRefreshFooter(footRefresh);
        // REFRESH_FOOTER_NOTHING is a static field, so this text applies to every ClassicsFooter
        // in the process, not only to this screen.
        ClassicsFooter.REFRESH_FOOTER_NOTHING = "暂无更多数据了";
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getBillListRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getBillListLoadMore();
            }
        });

        //自动刷新
        refreshLayout.autoRefresh();

    }

    /**
     * 包裹 状态栏
     */
    private void initStatusBar() {
        // Makes the placeholder view exactly as tall as the system status bar, so the toolbar sits
        // below it.
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBar = (LinearLayout) findViewById(R.id.status_bar);
        statusBar.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_toolbar_handle:
                showPopWindow(toolbarLayout);
                break;
        }
    }

    /**
     * Always requests page 1 with the current filters and replaces the list. It is reached through
     * the refresh listener, both on pull-down and from autoRefresh.
     */
    private void getBillListRefresh() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        curPageIndex = 1;
        String page = String.valueOf(curPageIndex);
        params.put("page", page);
        params.put("type", filterType);
        params.put("startDate", filterStartDate);
        params.put("endDate", filterEndDate);
        // The request runs on the io scheduler and delivers its callbacks on the main thread, so
        // the callbacks can update the refresh layout, the adapter and toasts directly.
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .homeBillList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BillListData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // More than one page means load-more stays available. For example,
                        // pageCounts 3 calls finishRefresh, while pageCounts 1 marks no more data.
                        // If onNext saw a non-"0000" status, pageCounts still holds its previous
                        // value here.
                        if (pageCounts > 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Stops the header animation on network failure and leaves pageCounts and
                        // the list unchanged.
                        Toast.makeText(MyBillRecordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(BillListData billListData) {
                        if ("0000".equals(billListData.getStatus())) {//记录成功
                            BillListInfo info = billListData.getInfo();
                            pageCounts = Integer.parseInt(info.getPage());
                            // Page 1 goes through the adapter's refresh path. Later pages use
                            // loadMoreAddData instead.
                            billListAdapter.refreshAddData(info.getList());
                        } else if (TextUtils.equals(billListData.getStatus(), "0002")) {//token过期
                            showLoginExpireDialog();
                        } else {//其它异常
                            Toast.makeText(MyBillRecordActivity.this, billListData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Increments curPageIndex before sending, so the page parameter is the next page. Every
     * failure path decrements it again, so the next load-more retries the same page. For example,
     * at index 2 this requests page 3, and on error the index returns to 2.
     */
    private void getBillListLoadMore() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        ++curPageIndex;
        String page = String.valueOf(curPageIndex);
        params.put("page", page);
        params.put("type", filterType);
        params.put("startDate", filterStartDate);
        params.put("endDate", filterEndDate);
        subscribe = RetrofitUtils.getInstance().create(RetrofitService.class)
                .homeBillList(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BillListData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // Ends normally while pages remain, or locks the footer to no-more-data.
                        // For example, with pageCounts 3, loading page 2 gives 2 < 3 and finishes
                        // normally, while loading page 3 gives 3 < 3 false and shows noOrderHint.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        // Rolls back the increment; unlike refresh, a network failure here shows
                        // no toast.
                        --curPageIndex;
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(BillListData billListData) {
                        if ("0000".equals(billListData.getStatus())) {//记录成功
                            BillListInfo info = billListData.getInfo();
                            pageCounts = Integer.parseInt(info.getPage());
                            billListAdapter.loadMoreAddData(info.getList());
                        } else if (TextUtils.equals(billListData.getStatus(), "0002")) {//token过期
                            // Rolls back before onCompleted runs, so the comparison in onCompleted
                            // uses the last page that actually loaded.
                            --curPageIndex;
                            showLoginExpireDialog();
                        } else {//其它异常
                            --curPageIndex;
                            Toast.makeText(MyBillRecordActivity.this, billListData.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the grid's items: a preselected "全部" entry with an empty key, then one item per map
     * entry in the map's iteration order. For example, the map {a=X, b=Y} gives ["全部"(""), X(a),
     * Y(b)], and an empty map gives only "全部".
     */
    private List<ConfigTypeItem> transformData(Map<String, String> configType) {
        List<ConfigTypeItem> items = new ArrayList<>();

        ConfigTypeItem item0 = new ConfigTypeItem();
        item0.setKeyName("");
        item0.setValueName("全部");
        item0.setSelected(true);
        items.add(item0);

        Set<Map.Entry<String, String>> entries = configType.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            ConfigTypeItem item = new ConfigTypeItem();
            item.setKeyName(entry.getKey());
            item.setValueName(entry.getValue());
            items.add(item);
        }
        return items;
    }

    /**
     * Inflates and wires the popup once and reuses it on later opens. Only the show step and the
     * config check run on every call.
     */
    protected void showPopWindow(View anchor) {
        if (popWindow == null) {
            //加载布局文件
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView = layoutInflater.inflate(R.layout.popup_bill_sort, null);
            GridView gvBill = (GridView) popView.findViewById(R.id.gv_popup_bill);
            typeAdapter = new BillSortTypeAdapter();
            gvBill.setAdapter(typeAdapter);
            gvBill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    typeAdapter.checkSelectedItem(position);
                }
            });

            // These TextViews become fields because the picker callbacks write the chosen dates
            // into them. They are set only here, before either picker can be opened.
            filterStartDateTv = (TextView) popView.findViewById(R.id.tv_popup_billStartDate);
            filterEndDateTv = (TextView) popView.findViewById(R.id.tv_popup_billEndDate);
            TextView cancel = (TextView) popView.findViewById(R.id.tv_popup_billCancel);
            TextView certain = (TextView) popView.findViewById(R.id.tv_popup_billCertain);
            filterStartDateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pvTime1 != null) {
                        pvTime1.show();
                    }
                }
            });
            filterEndDateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pvTime2 != null) {
                        pvTime2.show();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popWindow.dismiss();
                }
            });
            certain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing selected, filterType keeps its previous value rather than being
                    // cleared.
                    ConfigTypeItem selectedOne = typeAdapter.getSelectedOne();
                    if (selectedOne != null) {
                        filterType = selectedOne.getKeyName();
                    }
                    // The dates are read back from the TextViews. They hold the yyyy-MM-dd text
                    // written by the pickers, or the layout's initial text if no date was picked.
                    filterStartDate = filterStartDateTv.getText().toString();
                    filterEndDate = filterEndDateTv.getText().toString();
                    try {
                        // A false result keeps the popup open and shows a message. A
                        // ParseException is only printed, and execution falls through to
                        // dismissing the popup and refreshing.
                        boolean timeComp = DatesUtil.compare2Time(filterStartDate, filterEndDate);
                        if (!timeComp) {
                            showMsgDialog("起始日期不能晚于结束日期");
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    popWindow.dismiss();
                    // Reloads from page 1 through the refresh listener, so the new filters take
                    // effect and the load-more state is reset.
                    refreshLayout.autoRefresh();
                }
            });
            //创建弹窗
            popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popWindow.setFocusable(true);
            //点击外面是否消失
            popWindow.setOutsideTouchable(false);
            //设置背景颜色
            popWindow.setBackgroundDrawable(new BitmapDrawable());
            // Restores the activity window's alpha to 1.0, undoing the 0.8 dimming applied when
            // the popup was shown.
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                }
            });

        }
        //判断该pop显示与否
        if (!popWindow.isShowing()) {
            // Dims the activity window while the popup is open; the dismiss listener restores it.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.8f;
            getWindow().setAttributes(lp);
            //显示在指定控件下
            popWindow.showAsDropDown(anchor, 0, 0);
        }

        // Fetches types only when none are loaded and no request is in flight. A finished RxJava
        // subscription reports isUnsubscribed, so reopening the popup after a failed request tries
        // again.
        if (configType == null && (typeSubscribe == null || typeSubscribe.isUnsubscribed())) {
            getConfig();
        }
    }

    /**
     * Sends an empty parameter map. It is only called from showPopWindow after typeAdapter exists,
     * which onNext relies on.
     */
    private void getConfig() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        typeSubscribe = RetrofitUtils.getInstance().create(RetrofitService.class).configType(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ConfigTypeData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ConfigTypeData configTypeData) {
                        if ("0000".equals(configTypeData.getStatus())) {
                            // Only money_type is used. It is converted with transformData and
                            // cached in configType, which also stops showPopWindow from fetching
                            // again.
                            Map<String, String> moneyType = configTypeData.getInfo().getMoney_type();
                            configType = transformData(moneyType);
                            typeAdapter.addMore(configType);
                        } else if (TextUtils.equals(configTypeData.getStatus(), "0002")) {
                            showLoginExpireDialog();
                        }
                    }
                });
    }

    /**
     * Builds the start-date picker as a dialog. The type flags enable year, month and day only.
     * The range runs from the fixed startDate to now, and the initial selection is now.
     */
    private void initTimePicker1() {//Dialog 模式

        Calendar selectedDate = Calendar.getInstance();//系统当前时间

        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 is January. Hour, minute and second keep the
        // current time's values.
        startDate.set(2018, 0, 1);

        pvTime1 = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = getTime(date);
                filterStartDateTv.setText(time);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.3f)
                .setDate(selectedDate)
                .setRangDate(startDate, selectedDate)
                .isAlphaGradient(true)
                .build();

        // When the picker is in dialog mode, its content is stretched to full width and pinned to
        // the bottom. The window then gets a slide animation, bottom gravity and a 0.3 dim.
        Dialog mDialog = pvTime1.getDialog();

        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime1.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Same configuration as initTimePicker1, except the chosen date goes into the end-date
     * TextView. The confirm handler compares the two dates with compare2Time.
     */
    private void initTimePicker2() {//Dialog 模式

        Calendar selectedDate = Calendar.getInstance();//系统当前时间

        Calendar startDate = Calendar.getInstance();
        startDate.set(2018, 0, 1);

        pvTime2 = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String time = getTime(date);
                filterEndDateTv.setText(time);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.3f)
                .setDate(selectedDate)
                .setRangDate(startDate, selectedDate)
                .isAlphaGradient(true)
                .build();

        Dialog mDialog = pvTime2.getDialog();

        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime2.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Formats with yyyy-MM-dd in the default locale, the same form the confirm handler passes to
     * compare2Time and sends as startDate/endDate. A new formatter is created on each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Opens the details screen and passes the item's id under the "my-bill-item-id" extra.
     */
    private OnMyBillItemClickListener onMyBillItemClickListener = new OnMyBillItemClickListener() {
        @Override
        public void onItemClick(BillListItem billListItem) {
            Intent intent = new Intent(MyBillRecordActivity.this, MyBillRecordDetailsActivity.class);
            intent.putExtra("my-bill-item-id",billListItem.getId());
            startActivity(intent);
        }
    };

}
