/*
 * Loads one system notice by id and shows its description. onCreate sizes the status-bar spacer,
 * then iniWidgets reads the notice id from the intent and starts the request, so loading begins as
 * soon as the screen is created. The request runs on an IO thread and delivers on the main thread,
 * where the response status decides between showing the text and showing the login-expired dialog.
 * The subscription is stored so onDestroy can cancel a request that is still running.
 */
package com.galretec.buckle.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galretec.buckle.R;
import com.galretec.buckle.adapters.MyBillListAdapter;
import com.galretec.buckle.beans.SystemNoticeDetailsData;
import com.galretec.buckle.beans.SystemNoticeItem;
import com.galretec.buckle.interfaces.RetrofitService;
import com.galretec.buckle.utils.RetrofitUtils;
import com.galretec.buckle.utils.StatusUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 系统通知详情
 */
public class SystemNoticeDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key holding the notice id as a String; getNoticeInfo sends it as the "id"
     * parameter.
     */
    public static final String Key_Notice_Item = "system-notice-item";
    private MyBillListAdapter billListAdapter;
    private TextView desTv;
    /**
     * Kept so onDestroy can unsubscribe from a request that has not finished.
     */
    private Subscription getDetailsSubscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice_details);
        initStatusBar();
        iniWidgets();
    }

    private void iniWidgets() {
        final TextView toolbarTitleTv = findViewById(R.id.tv_toolbar_title);
        toolbarTitleTv.setText("公告详情");
        final TextView toolbarBack = findViewById(R.id.btn_toolbar_back);
        toolbarBack.setOnClickListener(this);
        // desTv must be found before getNoticeInfo runs, because the response handler writes into
        // it.
        desTv = findViewById(R.id.tv_systemNotice_details_des);

        final String noticeId = getIntent().getStringExtra(Key_Notice_Item);
        getNoticeInfo(noticeId);
    }

    private void initStatusBar() {
        StatusUtils.setStatusTextColor(true, this);
        LinearLayout statusBarView = findViewById(R.id.status_bar);
        statusBarView.setVisibility(View.VISIBLE);
        int statusBarHeight = StatusUtils.getStatusBarHeight(this);
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) statusBarView.getLayoutParams(); //取状态栏当前的布局参数
        linearParams.height = statusBarHeight;// 高度设为系统状态栏高度
        statusBarView.setLayoutParams(linearParams); //应用设置好的布局参数
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing before super.onDestroy keeps a late response from updating the views of a
        // closed screen.
        if (getDetailsSubscribe != null && !getDetailsSubscribe.isUnsubscribed()) {
            getDetailsSubscribe.unsubscribe();
        }
        super.onDestroy();
    }

    private void getNoticeInfo(final String noticeId) {
        // A LinkedHashMap keeps the parameters in insertion order; "id" is the only one sent.
        Map<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("id", noticeId);

        RetrofitUtils retrofitUtils = RetrofitUtils.getInstance();
        RetrofitService retrofitService = retrofitUtils.create(RetrofitService.class);
        // The network call is subscribed on the IO scheduler and its results are observed on the
        // main thread, so onNext can update views directly.
        getDetailsSubscribe = retrofitService.systemNewsInfo(paramMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SystemNoticeDetailsData>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network or parsing failure shows the network_crash toast and leaves
                        // the description unchanged.
                        Toast.makeText(SystemNoticeDetailsActivity.this, R.string.network_crash, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(SystemNoticeDetailsData systemNoticeDetailsData) {
                        // Status "0000" shows the notice description, "0002" opens the
                        // login-expired dialog, and any other status is ignored without telling
                        // the user.
                        if (TextUtils.equals("0000", systemNoticeDetailsData.getStatus())) {
                            SystemNoticeItem noticeItem = systemNoticeDetailsData.getInfo();
                            desTv.setText(noticeItem.getDescription());
                        } else if (TextUtils.equals("0002", systemNoticeDetailsData.getStatus())) {
                            showLoginExpireDialog();
                        }
                    }
                });
    }
}
