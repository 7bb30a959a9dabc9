/*
 * Shows a pageable list of withdrawal records fetched from the server, with an optional start and
 * end date filter. Pull-to-refresh asks for page 1 and load-more asks for the next page. Both go
 * through the same withdrawRecord call with token, page, startDate and endDate, and they share
 * curPageIndex, pageCounts and the two filter strings. The filter popup gets its dates from two
 * date-picker dialogs that write into the popup's TextViews. Confirming copies those dates into
 * the filter fields and triggers a refresh. Tapping a row opens the details screen with that
 * record's id.
 */
package com.galretec.buckle.ui;

import android.app.Dialog;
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
import android.widget.FrameLayout;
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
import com.galretec.buckle.adapters.WithdrawListAdapter;
import com.galretec.buckle.beans.WithdrawRecord;
import com.galretec.buckle.beans.WithdrawRecordData;
import com.galretec.buckle.beans.WithdrawRecordInfo;
import com.galretec.buckle.interfaces.OnWithdrawRecordClickListener;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.DatesUtil;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;
import com.galretec.buckle.widgets.FooterRreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WithdrawRecordActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout toolbarLayout;
    private SmartRefreshLayout refreshLayout;
    private WithdrawListAdapter adapter;
    private PopupWindow popWindow;
    private TimePickerView pvTime1;
    private TimePickerView pvTime2;
    private TextView filterStartDateTv;
    private TextView filterEndDateTv;

    /**
     * Total page count from the last successful reply, -1 until one arrives. Refresh completion
     * compares it with 1, and load-more completion compares it with curPageIndex, to decide
     * whether the footer switches to its no-more-data state.
     */
    private int pageCounts = -1;
    /**
     * 1-based index of the page last requested. A successful refresh resets it to 1. Load more
     * advances it before sending and steps it back on error or a non-success status.
     */
    private int curPageIndex = 1;
    /**
     * Filter dates sent with every request. They stay empty until the popup's confirm button
     * copies them from its TextViews, and nothing in this class clears them afterwards.
     */
    private String filterStartDate = "";
    private String filterEndDate = "";
    /**
     * Holds only the most recent request. Starting a refresh or a load more replaces it, and
     * onDestroy cancels whichever one it holds.
     */
    private Subscription withdrawRecordSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initStatusBar and iniWidgets look up their views. The
        // pickers are built last, which is fine because they are only shown from the popup.
        setContentView(R.layout.activity_withdraw_record);
        initStatusBar();
        iniWidgets();
        initTimePicker1();
        initTimePicker2();
    }

    private void iniWidgets() {
        toolbarLayout = (RelativeLayout) findViewById(R.id.rlt_toolbar_layout);

        TextView toolbarTitleTv = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitleTv.setText("提现记录");

        findViewById(R.id.btn_toolbar_back).setOnClickListener(this);
        TextView handleTv = (TextView) findViewById(R.id.btn_toolbar_handle);
        handleTv.setText("筛选");
        handleTv.setTextColor(Color.parseColor("#1C1C1C"));
        // The bounds are set explicitly because setCompoundDrawables draws using the drawable's
        // existing bounds.
        Drawable wx = getResources().getDrawable(R.drawable.hyxz);
        wx.setBounds(0, 0, wx.getMinimumWidth(), wx.getMinimumHeight());
        handleTv.setCompoundDrawables(null, null, wx, null);
        handleTv.setCompoundDrawablePadding(8);
        handleTv.setOnClickListener(this);

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler_withdraw_record_list);
        // recordClickListener is a field initializer, so it already exists when onCreate reaches
        // this line.
        adapter = new WithdrawListAdapter(recordClickListener);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(manager);
        recycler.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recycler.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout_withdraw_record);

        ClassicsHeader classicsHeader = new ClassicsHeader(this);
        classicsHeader.setEnableLastTime(false);
        classicsHeader.setAccentColor(getColor(R.color.refresh_header_accent));
        classicsHeader.setPrimaryColor(getColor(R.color.refresh_header));
        refreshLayout.setRefreshHeader(classicsHeader);

        refreshLayout.setEnableRefresh(true);
        // While the content is shorter than the screen, load more stays off, so a single short
        // page never triggers a request for page 2.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);

        FooterRreshLayout footRreshLayout = new FooterRreshLayout(this, "没有更多提现记录了");
        refreshLayout.setRefreshFooter(footRreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getWithdrawRecordRefresh();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getWithdrawRecordLoadMore();
            }
        });
        // Starts the first load. The header animates and the OnRefreshListener above calls
        // getWithdrawRecordRefresh.
        refreshLayout.autoRefresh();
    }

    /**
     * Switches the status bar to dark text, then makes the status_bar placeholder visible and
     * sizes it to the status bar's pixel height so the content starts below it.
     */
    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout barLayout = (LinearLayout) findViewById(R.id.status_bar);
        barLayout.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) barLayout.getLayoutParams();
        Params.height = statusBarHeight;
        barLayout.setLayoutParams(Params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
            case R.id.btn_toolbar_handle:
                showPopWindow(toolbarLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the filter popup on first use and reuses it afterwards, so filterStartDateTv and
     * filterEndDateTv stay null until the first call. The picker callbacks write into those
     * TextViews, and the pickers can only be opened from this popup. Each show dims the activity
     * window to 0.8 alpha, and the dismiss listener restores it to 1.
     */
    protected void showPopWindow(View parent) {
        if (popWindow == null) {
            // 一个自定义的布局，作为显示的内容
            LayoutInflater layoutInflater
                    = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View contentView = layoutInflater.inflate(R.layout.popuwindow_layout, null);
            filterStartDateTv = (TextView) contentView.findViewById(R.id.tv_popup_cashStartDate);
            filterEndDateTv = (TextView) contentView.findViewById(R.id.tv_popup_cashEndDate);
            TextView cashCancelTv = (TextView) contentView.findViewById(R.id.tv_popup_cashCancel);
            TextView popupCertainTv = (TextView) contentView.findViewById(R.id.tv_popup_cashCertain);

            filterStartDateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pvTime1 != null) {
                        pvTime1.show();
                    }
                }
            });
            filterEndDateTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (pvTime2 != null) {
                        pvTime2.show();
                    }
                }
            });
            cashCancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popWindow.dismiss();
                }
            });
            popupCertainTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shown texts are copied into the filter fields before they are checked.
                    // If DatesUtil.compare2Time returns false, a message appears and the popup
                    // stays open. If parsing throws, the exception is printed and the filter is
                    // applied anyway.
                    filterStartDate = filterStartDateTv.getText().toString();
                    filterEndDate = filterEndDateTv.getText().toString();
                    try {
                        boolean compare2Time = DatesUtil.compare2Time(filterStartDate, filterEndDate);
                        if (!compare2Time) {
                            showMsgDialog("起始日期不能晚于结束日期");
                            return;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    popWindow.dismiss();
                    // autoRefresh runs getWithdrawRecordRefresh again, which starts over at page 1
                    // with the new dates.
                    refreshLayout.autoRefresh();
                }
            });

            // 创建一个PopuWidow对象
            popWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // 使其聚集
            popWindow.setFocusable(true);

            // 不允许在外点击消失
            popWindow.setOutsideTouchable(false);

            popWindow.setBackgroundDrawable(new BitmapDrawable());

            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // 恢复窗口背景透明度
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }

        // The popup is shown only while it is hidden. The dim set here is undone by the dismiss
        // listener registered above.
        if (!popWindow.isShowing()) {
            // 弹窗背景变暗
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.8f;
            getWindow().setAttributes(lp);
            // 显示弹窗
            popWindow.showAsDropDown(parent, 0, 0);
        }
    }

    /**
     * Builds the start-date picker as a dialog anchored to the bottom. It opens on the current day
     * and offers days from a fixed lower bound up to now. A chosen date is written into
     * filterStartDateTv in getTime's format.
     */
    private void initTimePicker1() {//Dialog 模式
        //控制时间范围
        //因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        Calendar currentsDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2018, 0, 1);

        pvTime1 = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String dataTime = getTime(date);
                filterStartDateTv.setText(dataTime);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.3f)
                .setDate(currentsDate)
                .setRangDate(startDate, currentsDate)
                .isAlphaGradient(true)
                .build();

        Dialog mDialog = pvTime1.getDialog();
        if (mDialog != null) {

            // The container is stretched to full width with zero side margins and pinned to the
            // bottom. This runs only when getDialog returned a dialog.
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
                // The dialog window slides in from the bottom and dims what lies behind it to 0.3.
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Same configuration as initTimePicker1 except that it writes into filterEndDateTv. A change
     * to the range or style must be made in both methods.
     */
    private void initTimePicker2() {//Dialog 模式
        //控制时间范围
        //因为系统Calendar的月份是从0-11的,所以如果是调用Calendar的set方法来设置时间,月份的范围也要是从0-11
        Calendar currentsDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(2018, 0, 1);

        pvTime2 = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                String dataTime = getTime(date);
                filterEndDateTv.setText(dataTime);
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})// 只显示年月日
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.3f)
                .setDate(currentsDate)
                .setRangDate(startDate, currentsDate)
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
     * Formats as a four-digit year, two-digit month and two-digit day joined by hyphens. This is
     * the string that lands in the popup's TextViews and, after confirm, in the startDate and
     * endDate request params.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * In this method only the success branch of onNext updates pageCounts and curPageIndex. Any
     * other status, and any network error, leaves both as they were.
     */
    private void getWithdrawRecordRefresh() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        // Always asks for page 1. The index is reset on a successful reply, so the next load
        // more asks for page 2.
        params.put("page", "1");
        params.put("startDate", filterStartDate);
        params.put("endDate", filterEndDate);

        withdrawRecordSubscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .withdrawRecord(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawRecordData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // onCompleted runs after onNext on a normal reply. pageCounts is therefore
                        // the value just parsed, or the earlier value (-1 at first) when the
                        // status was not success. For example, a page count of 1 ends with
                        // finishRefreshWithNoMoreData, while 4 ends with finishRefresh and load
                        // more stays possible.
                        if (pageCounts > 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishRefreshWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error does not reach onCompleted, so the refresh header has to be
                        // closed here.
                        Toast.makeText(WithdrawRecordActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onNext(WithdrawRecordData data) {
                        if ("0000".equals(data.getStatus())) {
                            WithdrawRecordInfo info = data.getInfo();
                            if (info != null) {
                                // The reply's page value is stored as the total page count that
                                // both completion handlers compare against.
                                pageCounts = Integer.parseInt(info.getPage());
                                curPageIndex = 1;
                                adapter.refreshAddData(info.getList());
                            }
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            // Status "0002" opens the login-expiry dialog. Any other non-success
                            // status shows the server's message.
                            showLoginExpireDialog();
                        } else {
                            Toast.makeText(WithdrawRecordActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Advances curPageIndex before building the params, so the request asks for the next page.
     * Every failure path steps the index back, so the next attempt repeats the same page.
     */
    private void getWithdrawRecordLoadMore() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", GalreTecApplication.token);
        curPageIndex += 1;
        params.put("page", String.valueOf(curPageIndex));
        params.put("startDate", filterStartDate);
        params.put("endDate", filterEndDate);

        withdrawRecordSubscribe = RetrofitUtils.getInstance()
                .create(RetrofitService.class)
                .withdrawRecord(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WithdrawRecordData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                        // Compares the already-advanced index. Example: with pageCounts 3, the
                        // index is 1 after a refresh. The first load more asks for page 2, and 2 <
                        // 3 keeps loading enabled. The next asks for page 3, and 3 < 3 fails, so
                        // the footer switches to no more data. On a non-success status, onNext has
                        // already stepped the index back before this runs.
                        if (curPageIndex < pageCounts) {
                            refreshLayout.finishLoadMore();
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the advance. The footer is closed without the no-more-data state,
                        // so the user can pull again to retry.
                        curPageIndex -= 1;
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onNext(WithdrawRecordData data) {
                        if ("0000".equals(data.getStatus())) {
                            WithdrawRecordInfo info = data.getInfo();
                            if (info != null) {
                                // The total is refreshed from every page, so the completion check
                                // uses the latest value.
                                pageCounts = Integer.parseInt(info.getPage());
                                adapter.loadMoreAddData(info.getList());
                            }
                        } else if (TextUtils.equals("0002", data.getStatus())) {
                            curPageIndex -= 1;
                            showLoginExpireDialog();
                        } else {
                            curPageIndex -= 1;
                            Toast.makeText(WithdrawRecordActivity.this, data.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * The record id travels under WithdrawRecordDetailsActivity.Key_Withdraw_Item, the same key
     * that activity reads back.
     */
    private OnWithdrawRecordClickListener recordClickListener=new OnWithdrawRecordClickListener() {
        @Override
        public void onItemClick(WithdrawRecord item) {
            Intent intent = new Intent(WithdrawRecordActivity.this, WithdrawRecordDetailsActivity.class);
            intent.putExtra(WithdrawRecordDetailsActivity.Key_Withdraw_Item,item.getId());
            startActivity(intent);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the request currently held in withdrawRecordSubscribe, so a late reply on
        // it does not update views of a destroyed activity.
        if (withdrawRecordSubscribe != null && !withdrawRecordSubscribe.isUnsubscribed()) {
            withdrawRecordSubscribe.unsubscribe();
        }
    }

}
